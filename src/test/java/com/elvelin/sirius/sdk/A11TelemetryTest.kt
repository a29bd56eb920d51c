/*
 * Starts a BackendStandIn whose config for app key "tele" carries an extra "v" field and saves
 * that config to storage before init. It then sets a user id, loads a banner, and reads the
 * telemetry lines the backend appended. Events are keyed by eventName, so a later post with the
 * same name replaces an earlier one in these checks.
 */
package com.elvelin.sirius.sdk

import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.inventory.navidad.a11.config.storage.A11ConfigPersistence
import com.elvelin.inventory.navidad.core.json.Json
import com.elvelin.inventory.navidad.o7.config.InventoryConfig
import com.elvelin.inventory.navidad.o7.services.PersistenceServiceImpl
import com.elvelin.sirius.api.BannerAdListener
import com.elvelin.sirius.sdk.CoreJobKit.app
import com.elvelin.sirius.sdk.CoreJobKit.idleUntil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J13: with telemetry on in the backend's config, init and a banner load post their lifecycle payloads. */
@RunWith(RobolectricTestRunner::class)
class A11TelemetryTest {
    @Test
    fun initAndBannerLoadPostPayloadsWithTheirIdentity() {
        // Inserts "v":"blue" just after the opening brace, and the payloads are then expected to
        // report blue as a11Variant.
        val config = CoreJobKit.config.replaceFirst("{", """{"v":"blue",""")
        BackendStandIn(mapOf("tele" to config)).use { backend ->
            // A previous run cached the backend's config, so telemetry is on from init.
            A11ConfigPersistence(PersistenceServiceImpl(app)).save(Json.parser.fromJson(InventoryConfig::class.java, config)!!)
            A11.publisherProvidedSignals.setUserId("user-7")
            A11.init(app, "tele", listOf(backend.url))
            val calls = AdCalls()
            A11.getBannerAd("example-banner").run {
                listener = calls.probe(BannerAdListener::class.java)
                load(CoreJobKit.activity())
            }
            calls.await("onBannerAdLoaded")
            val names = listOf("sdk-init", "api-ad-load", "api-ad-loaded")
            val posted = { backend.telemetry().map(::JSONObject).associateBy { it.getString("eventName") } }
            // The posts may land after the load callback, so idleUntil keeps re-reading the
            // backend's file until all three names appear or about 10 s pass.
            assertTrue(idleUntil { posted().keys.containsAll(names) })
            val payloads = names.map(posted()::getValue)
            val sequence = payloads.map { it.getLong("sequenceNumber") }
            // Sorting and removing duplicates leaves the list unchanged only when the numbers rise
            // strictly in the order sdk-init, api-ad-load, api-ad-loaded; for example, 3, 5, 4
            // fails.
            assertEquals(sequence.sorted().distinct(), sequence)
            assertEquals(1, payloads.map { it.getString("a11InstanceId") }.toSet().size)
            for (payload in payloads) {
                assertEquals("tele", payload.getString("appKey"))
                assertEquals(EnvironmentInfo(app).getLibraryVersion(), payload.getString("a11SdkVersion"))
                assertEquals("blue", payload.getString("a11Variant"))
                assertEquals("user-7", payload.getString("pps"))
            }
            // payloads[1] is api-ad-load, following the order of names.
            assertEquals("BANNER", payloads[1].getJSONObject("eventData").getString("adType"))
        }
    }
}
