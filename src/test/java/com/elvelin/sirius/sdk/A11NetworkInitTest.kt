/*
 * Runs inside a BackendStandIn that serves the example config under app key "net", with log
 * capture on. Each step is checked through A11's log lines, through the callbacks CoreJobKit.load
 * records, and through the config that A11ConfigPersistence reads back from storage.
 */
package com.elvelin.sirius.sdk

import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigPersistence
import com.elvelin.inventory.navidad.o7.services.PersistenceServiceImpl
import com.elvelin.sirius.sdk.CoreJobKit.app
import com.elvelin.sirius.sdk.CoreJobKit.logs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J2: an empty host list is refused; then the config comes over HTTPS from the backend, is cached and its refresh scheduled. */
@RunWith(RobolectricTestRunner::class)
class A11NetworkInitTest {
    @Test
    fun emptyListRefusedThenConfigFetchedCachedAndRefreshScheduled() = BackendStandIn(mapOf("net" to CoreJobKit.config)).use {
        CoreJobKit.captureLogs()
        A11.init(app, "net", emptyList())
        assertTrue(logs.any { "hostUrls is empty" in it })
        // After the empty-list init, getting an ad is expected to throw rather than report a load
        // failure.
        assertThrows(IllegalStateException::class.java) { A11.getInterstitialAd("example-interstitial") }

        // The http URL on the backend's port comes first, but the GET log line asserted below
        // names only the https url.
        A11.init(app, "net", listOf("http://localhost:${it.port}", it.url))
        assertEquals(listOf("onInterstitialAdLoaded"), CoreJobKit.load("example-interstitial"))
        assertTrue(logs.any { line -> line == "[ConfigFetcher] GET ${it.url}/v1/config?appKey=net -> 200" })
        // A fresh persistence over the same app reads the config back, and a lastFetchedAt above
        // zero shows that the fetch was saved.
        assertTrue(A11ConfigPersistence(PersistenceServiceImpl(app)).load()!!.lastFetchedAt > 0)
        assertTrue(logs.any { line -> line.startsWith("[ConfigWork] periodic refresh every 1h") })
    }
}
