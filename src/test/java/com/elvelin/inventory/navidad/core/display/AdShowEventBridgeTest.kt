/*
 * Feeds show events into an AdShowEventBridge wired to proxy fakes. It checks the order in which
 * the bridge forwards them to the lifecycle listener (L.) and the publisher callback (C.), and
 * when it calls its end action (gone).
 */
package com.elvelin.inventory.navidad.core.display

import com.elvelin.inventory.api.O7AdsShowCallback
import com.elvelin.inventory.api.adapter.errors.AdAdapterShowErrors
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.sirius.api.AdImpressionValue
import com.elvelin.sirius.api.AdInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import java.lang.reflect.Proxy
import java.math.BigDecimal

class AdShowEventBridgeTest {
    private val events = mutableListOf<String>()

    /**
     * Answers each interface call by method name alone; any call left unanswered returns null.
     */
    private inline fun <reified T> fake(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

    /**
     * Records the prefix plus the method name, followed by the code of each SiriusError argument.
     */
    private inline fun <reified T> recorder(prefix: String): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a ->
            events += prefix + m.name + a.orEmpty().filterIsInstance<SiriusError>().joinToString("") { " " + it.code }
            null
        } as T

    private fun bridge(value: AdImpressionValue?): AdShowEventBridge {
        // Only getAdInfo is answered; the impression value inside it decides whether revenue is
        // reported.
        val adapter = fake<AdAdapter> { if (it == "getAdInfo") AdInfo("call", "Adapter", "Net", value) else null }
        return AdShowEventBridge(adapter, recorder<O7AdsShowCallback>("C."), recorder<AdShowLifecycleListener>("L.")) {
            events += "gone"
        }
    }

    @Test
    fun shownReportsRevenueOnlyWithAnImpressionValue() {
        bridge(null).onAdShown()
        // The lifecycle listener hears each event before the callback does.
        assertEquals(listOf("L.onAdShown", "C.onAdShown"), events)
        events.clear()
        bridge(AdImpressionValue(BigDecimal.ONE, null)).onAdShown()
        assertEquals(listOf("L.onAdShown", "C.onAdShown", "L.onAdRevenue", "C.onAdRevenue"), events)
    }

    @Test
    fun showFailureAndDismissEndTheAdAndOnlyAdNotReadyIsNotReady() {
        bridge(null).run {
            // AD_NOT_READY reaches the callback as code NOT_READY, while SHOW_FAILED keeps its
            // name.
            onAdShowFailed(AdShowError(AdAdapterShowErrors.AD_NOT_READY, ""))
            onAdShowFailed(AdShowError(AdAdapterShowErrors.SHOW_FAILED, ""))
            onAdDismissed()
        }
        // After the callback, each of the three events ends the ad with L.onAdClosed and then the
        // end action.
        val end = listOf("L.onAdClosed", "gone")
        assertEquals(
            listOf("C.onAdShowFailed NOT_READY") + end + "C.onAdShowFailed SHOW_FAILED" + end + "C.onAdDismissed" + end,
            events,
        )
    }
}
