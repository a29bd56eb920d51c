/*
 * Reads the example config resource through Json.parser and checks a few parsed values. Then
 * checks that writing it back and parsing it again gives an equal InventoryConfig.
 */
package com.elvelin.inventory.navidad.o7.config

import com.elvelin.inventory.navidad.core.json.Json
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls
import java.math.BigDecimal
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Test

/** The example config read through Json.parser, written back and read again. */
class InventoryConfigJsonTest {
    /**
     * Fails with a NullPointerException if the parser returns null.
     */
    private fun parse(json: String) = Json.parser.fromJson<InventoryConfig>(InventoryConfig::class.java, json)!!

    @Test
    fun exampleConfigKeepsItsValuesThroughARoundTrip() {
        val config = parse(javaClass.getResource("/example-config.json")!!.readText())
        assertEquals(1.hours, config.configRefreshInterval)
        assertEquals(5.seconds, config.configRetryInterval)
        assertEquals(TelemetryConfig(enabled = true, detailedDataEnabled = true), config.telemetryConfig)
        assertEquals(5, config.serializedConfigAdUnits.size)
        // The third ad unit must have exactly one adapter config, or single fails.
        val call = config.serializedConfigAdUnits[2].yieldOptimizerConfig.adAdapterConfigs.single()
        assertEquals(AdAdapterType.REWARDED_INTERSTITIAL, call.adAdapterType)
        assertEquals(AdAdapterFactoryImpls.TM, call.factoryImpl)
        assertEquals(10.seconds, call.adapterLoadTimeout)
        // Uses compareTo because BigDecimal equals would also compare scale.
        assertEquals(0, BigDecimal.ONE.compareTo(call.pricePoint))
        // Relies on InventoryConfig equality, so every field must survive serialization.
        assertEquals(config, parse(Json.parser.toJson(InventoryConfig::class.java, config)))
    }
}
