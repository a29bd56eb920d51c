/*
 * Checks how CacherConfigurationFactory turns a YieldOptimizerConfig into cacher components and
 * how CacherConfiguration validates itself. The factory's PriceDiscoveryStateStore writes into the
 * in-memory persisted map, so tests can watch price-discovery state appear and vanish. Every case
 * goes through create, which uses one unit id and has adapter factories only for "a" and "b".
 * Validation failures inside CacherConfiguration surface as IllegalArgumentException. Missing
 * strategy settings that the factory rejects surface as IllegalStateException.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallInputExt
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallResult
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallType
import com.elvelin.inventory.navidad.core.pricediscovery.AdMobDynamicPriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryContext
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryStateStore
import com.elvelin.inventory.navidad.core.pricediscovery.hybrid.HybridFixedPriceDiscovery
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.CacherConfiguration
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.NoFillConfig
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.PriceDiscoveryUpdateOn
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.AdCallConfig
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.CacherConfig
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.FixedHybridConfig
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.HybridDynamicConfig
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.PriceDiscoveryConfig
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.PriceDiscoveryStrategy.DYNAMIC_HYBRID
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.PriceDiscoveryStrategy.DYNAMIC_SEARCH_POINTS
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.PriceDiscoveryStrategy.FIXED_HYBRID
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.YieldOptimizerConfig
import com.elvelin.inventory.navidad.o7.services.PersistenceService
import java.math.BigDecimal
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class CacherConfigurationTest {
    /**
     * Backing map for the persistence service. The factory and its state store share this one
     * instance across every create call in a test, which lets later creates see or lose state
     * written by earlier ones.
     */
    private val persisted = HashMap<String, String>()
    private val factory = CacherConfigurationFactory(PriceDiscoveryStateStore(object : PersistenceService {
        override fun getString(key: String) = persisted[key]
        override fun putString(key: String, value: String) { persisted[key] = value }
        override fun remove(key: String) { persisted.remove(key) }
    }))
    /**
     * Adapter factories that throw if invoked. These tests pass only while the factory filters
     * calls by these keys and never builds an adapter.
     */
    private val factories: Map<String, () -> AdAdapter> = mapOf("a" to { error("unused") }, "b" to { error("unused") })
    /**
     * A dynamic call with a 10 s load timeout and a 60 s max age, enough to pass
     * CacherConfiguration's checks.
     */
    private fun call(id: String) = AdCall(id, AdCallType.Dynamic, 10.seconds, 60.seconds)
    /**
     * Defaults to one registered call "a" and a default CacherConfig. The vararg comes last, so
     * callers pass the cacher config positionally before listing calls.
     */
    private fun create(pdc: PriceDiscoveryConfig, cc: CacherConfig = CacherConfig(), vararg calls: AdCallConfig = arrayOf(AdCallConfig("a", "n"))) =
        factory.create("unit", YieldOptimizerConfig(calls.toList(), cc, pdc), factories)

    @Test
    fun configurationRejectsInvalidValuesAndClampsCapacity() {
        // Capacity is clamped to the number of ad calls: 3 requested with one call gives 1, and 5
        // requested with two calls gives 2 further down.
        assertEquals(1, CacherConfiguration(listOf(call("a")), adCacheCapacity = 3).adCacheCapacity)
        // Each of the remaining constructions must fail: no calls, zero concurrency, a zero load
        // timeout, or a negative floor threshold.
        assertThrows(IllegalArgumentException::class.java) { CacherConfiguration(emptyList()) }
        assertThrows(IllegalArgumentException::class.java) { CacherConfiguration(listOf(call("a")), maxConcurrentAdCalls = 0) }
        assertThrows(IllegalArgumentException::class.java) { CacherConfiguration(listOf(call("a").copy(loadTimeout = 0.seconds))) }
        assertThrows(IllegalArgumentException::class.java) {
            CacherConfiguration(listOf(call("a")), minSettingFloorPriceThreshold = BigDecimal("-0.01"))
        }
    }

    @Test
    fun factoryMapsConfigAndKeepsOnlyRegisteredAdCalls() {
        // Call "c" has a price point but no entry in factories, so the factory must drop it along
        // with its adapter.
        val components = create(
            PriceDiscoveryConfig(),
            CacherConfig(adCacheCapacity = 5, callbackTimeoutSeconds = 4, sleepAfterNoFillsEpsilon = 2, updateOn = "load"),
            AdCallConfig("a", "n", placement = mapOf("wCPs" to "[1, 2]"), pricePoint = BigDecimal("1.5"), adapterLoadTimeout = 7.seconds, maxAgeSeconds = 30),
            AdCallConfig("b", "n", placement = mapOf("wCPs" to "oops")),
            AdCallConfig("c", "n", pricePoint = BigDecimal.TEN),
        )
        val c = components.configuration
        // For "a", price point 1.5 makes the call Fixed, the wCPs string "[1, 2]" parses to AdMob
        // inputs 1.0 and 2.0, and 7 s and 30 s carry through. For "b", the unparsable "oops"
        // yields no input extension rather than an error, and with nothing else set it gets a 30 s
        // load timeout and a 1 h max age.
        assertEquals(
            listOf(
                AdCall("a", AdCallType.Fixed(BigDecimal("1.5")), 7.seconds, 30.seconds, AdCallInputExt.AdMob(listOf(BigDecimal("1.0"), BigDecimal("2.0")))),
                AdCall("b", AdCallType.Dynamic, 30.seconds, 1.hours),
            ),
            c.adCalls,
        )
        // Only the keys of calls that survived remain in the adapter factory map.
        assertEquals(setOf("a", "b"), components.adapterFactories.keys)
        // Capacity 5 clamps to the two surviving calls. The 5 s grace is not set here, so it comes
        // from a default. callbackTimeoutSeconds 4 becomes the 4 s notification timeout.
        assertEquals(listOf(2, 5.seconds, 4.seconds), listOf(c.adCacheCapacity, c.timeoutGrace, c.notificationTimeout))
        // sleepAfterNoFillsEpsilon maps only to epsilon; the other no-fill fields keep their
        // defaults.
        assertEquals(NoFillConfig(epsilon = 2), c.noFill)
        // The string "load" maps to the LOAD enum value.
        assertEquals(PriceDiscoveryUpdateOn.LOAD, c.updateOn)
    }

    @Test
    fun factoryRejectsIncompleteStrategyConfigs() {
        val hybrid = HybridDynamicConfig(price = 1.0, emaAlpha = 0.5, adjustment = 1.0, explorationFloors = emptyList(), safeFloorPercent = 0.5, learningRate = 0.1)
        // The factory rejects this hybrid config with an IllegalStateException, and the exact
        // message is checked.
        val e = assertThrows(IllegalStateException::class.java) { create(PriceDiscoveryConfig(DYNAMIC_HYBRID, hybridDynamicConfig = hybrid)) }
        assertEquals("hybrid price discovery requires hDC.pS", e.message)
        // FIXED_HYBRID without a fixedHybridConfig, and DYNAMIC_SEARCH_POINTS with a default price
        // but no search points, are rejected the same way. Zero concurrency instead reaches
        // CacherConfiguration's own check and fails with IllegalArgumentException.
        assertThrows(IllegalStateException::class.java) { create(PriceDiscoveryConfig(FIXED_HYBRID)) }
        assertThrows(IllegalStateException::class.java) { create(PriceDiscoveryConfig(DYNAMIC_SEARCH_POINTS, defaultPrice = BigDecimal.ONE)) }
        assertThrows(IllegalArgumentException::class.java) { create(PriceDiscoveryConfig(), CacherConfig(maxConcurrentAdCalls = 0)) }
    }

    @Test
    fun priceDiscoveryIsReusedWrappedAndWipedOnStateFamilyChange() {
        // A context offering only call "a", with nothing active or cached, so next has a single
        // candidate.
        val onlyA = object : PriceDiscoveryContext {
            override fun anyActiveCalls() = false
            override val highestCachedPrice: BigDecimal? = null
            override fun availableAdCalls() = listOf(call("a"))
            override fun getRandomAdCall() = call("a")
        }
        // Builds a default-strategy unit whose call "a" has the given price point. Returns the
        // price that next asks for against a zero floor.
        fun fixedPrice(pricePoint: String) = create(PriceDiscoveryConfig(), CacherConfig(), AdCallConfig("a", "n", pricePoint = BigDecimal(pricePoint)))
            .priceDiscovery.next(onlyA, BigDecimal.ZERO)!!.second
        // The default strategy requests the call's fixed price point unchanged.
        assertEquals(BigDecimal("1"), fixedPrice("1"))
        assertEquals(BigDecimal("2"), fixedPrice("2")) // a refreshed price point, same strategy config

        val dynamic = PriceDiscoveryConfig(DYNAMIC_SEARCH_POINTS, searchPoints = listOf(1.0), defaultPrice = BigDecimal.ONE, maxWaterfallCalls = 2)
        val pd = create(dynamic).priceDiscovery
        // DYNAMIC_SEARCH_POINTS with search points and a default price builds the AdMob dynamic
        // discovery.
        assertTrue(pd is AdMobDynamicPriceDiscovery)
        // An equal config yields the very same instance, so its in-memory state survives a
        // reconfigure.
        assertSame(pd, create(dynamic.copy()).priceDiscovery)
        // A fill at 3 after a request at 1 writes the unit's last known price into the store.
        pd.update("a", BigDecimal.ONE, AdCallResult.Fill(BigDecimal("3")))
        val key = PriceDiscoveryStateStore.dynamicLastKnownPriceKey("unit")
        create(dynamic.copy(defaultPrice = BigDecimal.TEN)) // same family: state kept
        assertNotNull(persisted[key])
        val fixedHybrid = FixedHybridConfig(price = 1.0, emaAlpha = 0.5, adjustment = 1.0, explorationFloors = emptyList(), safeFloorPercent = 0.5, learningRate = 0.1, priorStrength = 1.0)
        // Switching to a different strategy family builds a HybridFixedPriceDiscovery and removes
        // the persisted dynamic price.
        assertTrue(create(PriceDiscoveryConfig(FIXED_HYBRID, maxWaterfallCalls = 2, fixedHybridConfig = fixedHybrid)).priceDiscovery is HybridFixedPriceDiscovery)
        assertNull(persisted[key])
    }
}
