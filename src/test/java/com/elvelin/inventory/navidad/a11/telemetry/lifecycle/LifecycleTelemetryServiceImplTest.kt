package com.elvelin.inventory.navidad.a11.telemetry.lifecycle

import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.networking.servicediscovery.HostProvider
import com.elvelin.inventory.navidad.a11.config.A11ConfigServiceImpl
import com.elvelin.inventory.navidad.a11.config.network.A11ConfigFetcher
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigPersistence
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigVariantStore
import com.elvelin.inventory.navidad.a11.config.work.A11ConfigWorkScheduler
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContextImpl
import com.elvelin.inventory.navidad.a11.telemetry.identity.A11TelemetryInstanceProvider
import com.elvelin.inventory.navidad.o7.config.InventoryConfig
import com.elvelin.inventory.navidad.o7.config.TelemetryConfig
import com.elvelin.inventory.navidad.o7.services.NetworkingServiceImpl
import com.elvelin.inventory.navidad.o7.services.PersistenceServiceImpl
import com.elvelin.sirius.sdk.BackendStandIn
import com.elvelin.sirius.sdk.CoreJobKit.idleUntil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** What the config's telemetry switches decide about the posts to the backend. */
@RunWith(RobolectricTestRunner::class)
class LifecycleTelemetryServiceImplTest {
    @Test
    fun disabledTelemetryPostsNothingAndDetailedDataDecidesEventData() = BackendStandIn(emptyMap()).use { backend ->
        HostProvider.setUrls(listOf(backend.url))
        val app = RuntimeEnvironment.getApplication()
        val store = PersistenceServiceImpl(app)
        // lateinit lets the scheduler lambda refer to the service built in the same statement.
        lateinit var config: A11ConfigServiceImpl
        config = A11ConfigServiceImpl(
            app, A11ConfigFetcher(NetworkingServiceImpl(), Dispatchers.IO), A11ConfigPersistence(store),
            A11ConfigVariantStore(store), A11ConfigWorkScheduler({ config }, MainScope(), Dispatchers.IO),
        )
        val builder = LifecyclePayloadBuilderImpl(
            EnvironmentInfo(app), config, A11PublisherProvidedSignalsContextImpl(), A11TelemetryInstanceProvider(store),
        )
        val telemetry = LifecycleTelemetryServiceImpl(builder, config, NetworkingServiceImpl(), MainScope(), Dispatchers.IO)
        // The same data map goes with every event, so only the config decides whether eventData
        // appears.
        val data = mapOf("k" to "v")
        // With e false under tC, the off event must not reach the backend.
        config.initialize("""{"tC":{"e":false,"dDE":true}}""")
        telemetry.emit(LifecycleEvent("off", data = data))
        // This override enables telemetry but leaves detailed data at its default, so plain is
        // posted without eventData.
        config.setConfigOverride(InventoryConfig(telemetryConfig = TelemetryConfig(enabled = true)))
        telemetry.emit(LifecycleEvent("plain", data = data))
        config.setConfigOverride(InventoryConfig(telemetryConfig = TelemetryConfig(enabled = true, detailedDataEnabled = true)))
        telemetry.emit(LifecycleEvent("detailed", data = data))

        // The lambda re-reads on each call because posts arrive asynchronously on the IO
        // dispatcher; duplicate event names would collapse to one entry.
        val posted = { backend.telemetry().map(::JSONObject).associateBy { it.getString("eventName") } }
        // Waits for exactly two posts; a posted off event would make the key check below fail.
        assertTrue(idleUntil { posted().size == 2 })
        assertEquals(setOf("plain", "detailed"), posted().keys)
        assertFalse(posted().getValue("plain").has("eventData"))
        assertEquals("v", posted().getValue("detailed").getJSONObject("eventData").getString("k"))
        // The instance id outlives the process: a provider of the next start reads the same one.
        assertEquals(A11TelemetryInstanceProvider(store).getInstanceId(), posted().getValue("plain").getString("a11InstanceId"))
    }
}
