/*
 * Drives AdCacher on the Robolectric main looper with a fake loader that only records requests.
 * Each test decides when and how a load ends by answering through the recorded callback. Price
 * discovery always picks the first free call at 1.234. The cacher's output is observed in four
 * places: loader and observer events, price-discovery updates, answers to load requests, and the
 * last onConsumed hook. Every helper that delivers a result idles the looper afterwards, because
 * the cacher posts its work to Dispatchers.Main.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import android.app.Activity
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.common.AdSelectorResults
import com.elvelin.inventory.navidad.core.common.AdSelectorResults.AD_LOADED
import com.elvelin.inventory.navidad.core.common.AdSelectorResults.FINISHED_INTERRUPTED
import com.elvelin.inventory.navidad.core.common.AdSelectorResults.NO_FILL
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.events.types.AdInfo
import com.elvelin.inventory.navidad.core.events.types.AdInfoEventData
import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallResult
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallType
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryContext
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever.SimpleRetriever
import java.lang.reflect.Proxy
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The cacher on the main looper, driving a fake loader whose results the tests deliver. */
@RunWith(RobolectricTestRunner::class)
class AdCacherTest {
    /**
     * One loader request with its arguments; fill and fail later answer through its callback.
     */
    private class Load(val adapter: AdAdapter, val adCall: AdCall, val floor: BigDecimal?, val callback: AdLoaderCallback, val external: BigDecimal?)

    private val loads = mutableListOf<Load>()
    /**
     * Loader cleanup and timeout calls, plus cached and purged observer calls, in the order they
     * happened.
     */
    private val events = mutableListOf<String>()
    private val updates = mutableListOf<String>()
    /**
     * Answers delivered to load-request callbacks; tests check that each request gets exactly one.
     */
    private val results = mutableListOf<AdSelectorResults>()
    /**
     * The onConsumed hook of the most recently cached ad. Calling it hands the ad to storage,
     * which frees cache room.
     */
    private var consume: () -> Unit = {}

    /**
     * Never finishes a load by itself, so a load stays pending until a test answers it.
     */
    private val loader = object : AdLoader {
        override fun bind(activity: Activity?, requestContextProvider: DefaultAdLoader.RequestContextProvider?) = Unit
        override fun load(adapter: AdAdapter, adCall: AdCall, floorPrice: BigDecimal?, callback: AdLoaderCallback, floorPriceEventData: Map<String, Any?>?, externalFloorPrice: BigDecimal?) {
            loads += Load(adapter, adCall, floorPrice, callback, externalFloorPrice)
        }
        override fun cleanup(adapter: AdAdapter) { events += "cleanup ${adapter.adProviderId}" }
        override fun notifyLoadTimeout(adapter: AdAdapter) { events += "timeout ${adapter.adProviderId}" }
    }

    /** Requests the first free call at 1.234. */
    private val pd = object : PriceDiscovery {
        // The loader sees 1.23 when the caller passes a positive floor and 1.20 when it passes
        // none, the rounding AdPriceRounding applies.
        override fun next(context: PriceDiscoveryContext, floorPrice: BigDecimal) = context.availableAdCalls().firstOrNull()?.let { it to BigDecimal("1.234") }
        // Records the rounded price and the result. Fills of 0.002 and revenue of 0.003 show up
        // here as 2.000 and 3.000, a factor of 1000.
        override fun update(adCallId: String, requestedPrice: BigDecimal, result: AdCallResult) { updates += "$adCallId $requestedPrice $result" }
        override fun clearState() = Unit
        override fun makeEventData(): Map<String, Any?>? = null
    }

    /**
     * A proxy adapter whose provider id is the given id. Equality and hash are by identity, so
     * each factory call gives a distinct adapter. Every other method returns the id.
     */
    private fun adapter(id: String) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AdAdapter::class.java)) { p, m, args ->
        when (m.name) { "getAdProviderId" -> id; "hashCode" -> System.identityHashCode(p); "equals" -> p === args[0]; else -> id }
    } as AdAdapter

    /**
     * The 10 s load timeout and 60 s max age of these calls set the times the tests idle for.
     */
    private val calls = listOf("a", "b").map { AdCall(it, AdCallType.Dynamic, 10.seconds, 60.seconds) }
    /**
     * Sets a 3 s grace after the load timeout. notify sets the notification timeout in seconds;
     * there is none by default.
     */
    private fun config(n: Int = 1, capacity: Int = 1, noFill: NoFillConfig = NoFillConfig(), notify: Int? = null, updateOn: PriceDiscoveryUpdateOn = PriceDiscoveryUpdateOn.BOTH) =
        CacherConfiguration(calls.take(n), timeoutGrace = 3.seconds, notificationTimeout = notify?.seconds, adCacheCapacity = capacity, noFill = noFill, updateOn = updateOn)

    private val factories = mapOf("a" to { adapter("a") }, "b" to { adapter("b") })

    /**
     * The app always counts as started and no grace EMA is stored, so loads start at once.
     */
    private fun cacher(configuration: CacherConfiguration) = AdCacher(
        configuration = configuration, priceDiscovery = pd, adLoader = loader,
        appLifecycleProvider = object : AppLifecycleProvider {
            override val isStarted = true
            override suspend fun awaitStarted() = Unit
        },
        factories = factories, adResultRetriever = SimpleRetriever(),
        cachedAdObserver = { a, _, onConsumed -> events += "cached ${a.adProviderId}"; consume = onConsumed },
        purgedAdObserver = { a, reason -> events += "purged ${a.adProviderId} $reason" },
        parentScope = CoroutineScope(SupervisorJob()), mainDispatcher = Dispatchers.Main, adUnit = null,
        timeoutGraceEmaStore = object : TimeoutGraceEma.Store {
            override fun load(): Double? = null
            override fun save(value: Double) = Unit
        },
    )

    /**
     * Moves the clock ahead by ms, then runs the main-looper tasks that have become due.
     */
    private fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
    /**
     * Starts a load with an optional caller floor and records its answer. Then idles so the cacher
     * asks the loader.
     */
    private fun AdCacher.request(floor: String? = null) = load(floor?.let(::BigDecimal)) { results += it }.also { idle() }
    private val adInfo = AdInfo(AdUnits("u", AdTypes.INTERSTITIAL), "a", 0, "", 0, AdInfoEventData("", "", AdInfoEventData.Type.IMPRESSION_EVENT))
    /**
     * Answers recorded load i with a fill at the given price, using that load's own call id and
     * adapter.
     */
    private fun fill(i: Int, price: String = "0.002") = loads[i].run { callback.adLoaded(adCall.id, adInfo, BigDecimal(price), adapter) }.also { idle() }
    private fun fail(i: Int) = loads[i].run { callback.adLoadFailed(adCall.id, AdLoaderError.NoFill, adapter) }.also { idle() }

    @Test
    fun fillIsCachedOnceWithinCapacityAndKeptOverReconfigure() {
        val cacher = cacher(config(n = 2))
        // With a caller floor of 0.5, the 1.234 point rounds to the cent, and the caller's floor
        // is also passed on as the external floor.
        cacher.request("0.5")
        assertEquals(listOf("1.23" to "0.5"), loads.map { "${it.floor}" to "${it.external}" })
        fill(0)
        // A second fill on the same load is ignored: there is one cached event, one update and one
        // answer.
        fill(0)
        assertEquals(listOf("cached a"), events)
        assertEquals(listOf("a 1.23 Fill(price=2.000)"), updates)
        assertEquals(listOf(AD_LOADED), results)
        assertEquals(1, loads.size) // cache full
        // Reconfiguring with the same config keeps the cached ad, so the next request is answered
        // from cache without a new load.
        cacher.reconfigure(config(n = 2), pd, factories)
        cacher.request()
        assertEquals(listOf(AD_LOADED, AD_LOADED), results)
        assertEquals(1, loads.size)
        consume() // storage took it: the cache refills, and a showing ad does not hold its call
        idle()
        assertEquals(listOf("a", "a"), loads.map { it.adCall.id })
    }

    @Test
    fun noFillsPutTheCallToSleepUntilTheNextLoad() {
        val cacher = cacher(config(noFill = NoFillConfig(epsilon = 1, starGeneric = 2)))
        cacher.request()
        // The first no-fill answers NO_FILL, and the cacher retries at once, which is why loads[1]
        // exists.
        fail(0)
        assertEquals(listOf("a 1.20 NoFill"), updates)
        assertEquals(listOf(NO_FILL), results)
        fail(1) // second no-fill at 1.20 (above starEpsilon): starGeneric reached
        assertEquals(2, loads.size)
        // A new request wakes the sleeping call and starts a third load.
        cacher.request()
        assertEquals(3, loads.size)
    }

    @Test
    fun loadTimesOutAfterTheGraceAndLateResultIsIgnored() {
        val cacher = cacher(config())
        cacher.request()
        // At the 10 s load timeout the loader is told, but the caller is not yet answered.
        idle(10_000)
        assertEquals(listOf("timeout a"), events)
        assertEquals(emptyList<AdSelectorResults>(), results)
        // Only after the further 3 s grace is the adapter cleaned up, a no-fill recorded and
        // NO_FILL answered.
        idle(3_000)
        assertEquals(listOf("timeout a", "cleanup a"), events)
        assertEquals(listOf("a 1.20 NoFill"), updates)
        assertEquals(listOf(NO_FILL), results)
        // A fill arriving after the grace no longer counts: nothing is cached and no answer is
        // added.
        fill(0)
        cacher.request() // waits for the second load
        assertEquals(listOf("timeout a", "cleanup a"), events)
        assertEquals(listOf(NO_FILL), results)
        assertEquals(2, loads.size)
    }

    @Test
    fun cachedAdIsPurgedAtMaxAgeAndRefilled() {
        cacher(config()).request()
        fill(0)
        // After the 60 s max age, the cached ad is purged with reason max-age and cleaned up, and
        // a new load starts.
        idle(60_000)
        assertEquals(listOf("cached a", "purged a max-age", "cleanup a"), events)
        assertEquals(2, loads.size)
    }

    @Test
    fun eachLoadIsAnsweredExactlyOnce() {
        val cacher = cacher(config(notify = 3))
        // With a 3 s notification timeout, the first request is answered NO_FILL after 3 s even
        // though its load is still pending.
        cacher.request()
        idle(3_000)
        cacher.request()
        // Shutdown answers the pending second request with FINISHED_INTERRUPTED. The later fill
        // and the 10 s idle add no answer, no timeout and no cached event.
        cacher.shutdown()
        idle()
        fill(0)
        idle(10_000)
        assertEquals(listOf(NO_FILL, FINISHED_INTERRUPTED), results)
        assertEquals(listOf("cleanup a"), events)
    }

    @Test
    fun revenueUpdatesPriceDiscoveryWhenUpdateOnIsRevenue() {
        // With REVENUE, a fill alone does not update price discovery; the revenue marked after
        // consumption does.
        val cacher = cacher(config(updateOn = PriceDiscoveryUpdateOn.REVENUE))
        cacher.request()
        fill(0)
        consume()
        cacher.markAdRevenue("a", BigDecimal("0.003"))
        val processed = mutableListOf<Boolean>()
        // Only the first deactivation of a call reports it as processed.
        cacher.deactivateAdCall("a") { processed += it }
        cacher.deactivateAdCall("a") { processed += it }
        idle()
        assertEquals(listOf("a 1.20 Fill(price=3.000)"), updates)
        assertEquals(listOf(true, false), processed)
    }
}
