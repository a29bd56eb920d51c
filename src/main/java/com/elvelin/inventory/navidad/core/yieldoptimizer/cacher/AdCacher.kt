package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.common.AdSelectorResults
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.events.types.AdInfo
import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallResult
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryContext
import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever.AdCacheRetriever
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever.RetrievableAd
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever.byPrice
import com.elvelin.inventory.navidad.core.yieldoptimizer.toLogString
import java.math.BigDecimal
import java.util.Random
import java.util.concurrent.atomic.AtomicLong
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps up to `adCacheCapacity` loaded ads of one ad unit ready, running up to `maxConcurrentAdCalls`
 * loads at once, each ad call holding at most one load or cached ad.
 *
 * Every entry point may be called on any thread; the work runs on [mainDispatcher] (which must be
 * single-threaded), so state is confined to it. Rules:
 * - a load times out after the call's `loadTimeout` plus the grace ([TimeoutGraceEma.graceBase], jittered
 *   by `timeoutGraceSigma`); a result after that is ignored (the adapter is already cleaned up);
 * - fills and revenue are seen as per-impression revenue and fed to price discovery as CPM (x1000);
 * - consecutive no-fills put an ad call to sleep (see [NoFillConfig]) until the next [load];
 * - each [load] callback is answered exactly once: with the best cached ad, the first fill, NO_FILL when
 *   every candidate failed or nothing can load, at `notificationTimeout`, or FINISHED_INTERRUPTED at [shutdown];
 * - background refills wait for the app to be started unless a [load] is waiting.
 */
internal class AdCacher(
    configuration: CacherConfiguration,
    priceDiscovery: PriceDiscovery,
    private val adLoader: AdLoader,
    private val appLifecycleProvider: AppLifecycleProvider,
    factories: Map<String, () -> AdAdapter>,
    private val adResultRetriever: AdCacheRetriever,
    private val cachedAdObserver: CachedAdObserver,
    private val purgedAdObserver: PurgedAdObserver,
    parentScope: CoroutineScope,
    mainDispatcher: CoroutineDispatcher,
    adUnit: AdUnits?,
    timeoutGraceEmaStore: TimeoutGraceEma.Store,
) : PriceDiscoveryContext {
    /** Unique per cacher instance; requests carry it as their cacher id. */
    val id: String = "${adUnit?.id ?: "cacher"}#${COUNTER.incrementAndGet()}"

    private val scope = CoroutineScope(
        parentScope.coroutineContext + SupervisorJob(parentScope.coroutineContext[Job]) + mainDispatcher,
    )
    private val timeoutGraceEma = TimeoutGraceEma(now = { System.currentTimeMillis() }, store = timeoutGraceEmaStore)
    private val random = Random()

    @Volatile
    private var closed = false
    private var configuration = configuration
    private var priceDiscovery = priceDiscovery
    private var factories = factories
    private var slots = slotsFor(configuration.adCalls, emptyMap())
    private val loads = HashMap<String, Load>()
    private val cache = ArrayList<Cached>()
    private val showing = HashMap<String, Cached>()
    private val waiters = ArrayList<Waiter>()
    private var floorLocalPrice: BigDecimal? = null
    private val floor: BigDecimal get() = floorLocalPrice ?: BigDecimal.ZERO
    private var refillJob: Job? = null

    private class Slot(var adCall: AdCall) {
        var noFills = 0
        var lowNoFills = 0
        var asleep = false
    }

    private class Load(val adCall: AdCall, val adapter: AdAdapter, val requestedPrice: BigDecimal) {
        var timeoutJob: Job? = null
    }

    private class Cached(
        val adCall: AdCall,
        override val adapter: AdAdapter,
        override val price: BigDecimal?,
        val requestedPrice: BigDecimal,
    ) : RetrievableAd {
        var delivered = false
        var purgeJob: Job? = null
    }

    private class Waiter(val callback: AdLoadCallback) {
        val failed = HashSet<String>()
        var timeoutJob: Job? = null
        var answered = false
    }

    // PriceDiscoveryContext

    override fun anyActiveCalls(): Boolean = loads.isNotEmpty() || cache.isNotEmpty()

    override val highestCachedPrice: BigDecimal?
        get() = cache.mapNotNull { it.price }.maxOrNull()

    override fun availableAdCalls(): List<AdCall> = slots.values
        .filter { slot -> !slot.asleep && isFree(slot.adCall.id) }
        .map { it.adCall }

    // A consumed (showing) ad no longer holds its call, so a single-call unit can load the next ad
    // while one is on screen.
    private fun isFree(adCallId: String) = adCallId !in loads && cache.none { it.adCall.id == adCallId }

    // Entry points

    /**
     * Answers [onLoadCallback] once: AD_LOADED after an ad went to storage through the cached-ad
     * observer, else NO_FILL or FINISHED_INTERRUPTED. [floorLocalPrice] (CPM) is the request floor.
     */
    fun load(floorLocalPrice: BigDecimal?, onLoadCallback: AdLoadCallback) = post {
        val waiter = Waiter(onLoadCallback)
        if (closed) return@post answer(waiter, AdSelectorResults.FINISHED_INTERRUPTED)
        slots.values.forEach { it.asleep = false; it.noFills = 0; it.lowNoFills = 0 }
        this.floorLocalPrice = floorLocalPrice
        // A delivered but unconsumed ad is still in storage, so it answers too.
        if (cache.isNotEmpty()) {
            deliverBest()
            return@post answer(waiter, AdSelectorResults.AD_LOADED)
        }
        waiters += waiter
        configuration.notificationTimeout?.let { timeout ->
            waiter.timeoutJob = scope.launch {
                delay(timeout)
                log("notification timeout ${timeout.toLogString()} passed")
                answer(waiter, AdSelectorResults.NO_FILL)
            }
        }
        fill()
        checkWaiters()
    }

    /** Swaps configuration, price discovery and factories; loads and cached ads are kept. */
    fun reconfigure(
        configuration: CacherConfiguration,
        priceDiscovery: PriceDiscovery,
        adapterFactories: Map<String, () -> AdAdapter>,
    ) = post {
        if (closed) return@post
        this.configuration = configuration
        this.priceDiscovery = priceDiscovery
        factories = adapterFactories
        slots = slotsFor(configuration.adCalls, slots)
        log("reconfigured: adCalls=${slots.keys}")
    }

    fun markShowRequested() = post { log("show requested, cached=${cache.size}") }

    /** Feeds the show-interval EMA behind the timeout grace. */
    fun markAdShown(adProviderId: String) = post {
        val sample = timeoutGraceEma.recordShow(configuration)
        log("shown: $adProviderId, sample=$sample")
    }

    /** Updates price discovery with the revenue (as CPM) when updateOn is REVENUE or BOTH. */
    fun markAdRevenue(adProviderId: String, revenue: BigDecimal) = post {
        if (closed || configuration.updateOn == PriceDiscoveryUpdateOn.LOAD) return@post
        val entry = showing[adProviderId] ?: cache.firstOrNull { it.adapter.adProviderId == adProviderId } ?: return@post
        priceDiscovery.update(entry.adCall.id, entry.requestedPrice, AdCallResult.Fill(toCpm(revenue)))
    }

    /**
     * Ends the tracking of the shown ad (the display cleans the adapter up); [onProcessed] always runs,
     * true when the ad was showing.
     */
    fun deactivateAdCall(adProviderId: String, onProcessed: (Boolean) -> Unit) = post {
        val entry = if (closed) null else showing.remove(adProviderId)
        onProcessed(entry != null)
        if (entry != null) refill()
    }

    /** Answers waiting loads with FINISHED_INTERRUPTED, cleans up running loads and undelivered ads, stops. */
    fun shutdown() {
        closed = true
        post {
            waiters.toList().forEach { answer(it, AdSelectorResults.FINISHED_INTERRUPTED) }
            loads.values.forEach { it.timeoutJob?.cancel(); adLoader.cleanup(it.adapter) }
            loads.clear()
            cache.filter { !it.delivered }.forEach { remove(it); adLoader.cleanup(it.adapter) }
            log("shut down")
            scope.cancel()
        }
    }

    // Loading

    private fun fill() {
        while (!closed && loads.size < configuration.maxConcurrentAdCalls && cache.size < configuration.adCacheCapacity) {
            if (!startOne()) break
        }
    }

    /** Refills now when a load waits or the app is started, else once the app is started. */
    private fun refill() {
        if (closed) return
        if (waiters.isNotEmpty() || appLifecycleProvider.isStarted) return fill()
        if (refillJob?.isActive == true) return
        refillJob = scope.launch {
            appLifecycleProvider.awaitStarted()
            fill()
        }
    }

    /** Starts one load; false when price discovery offers nothing to load. */
    private fun startOne(): Boolean {
        val (adCall, price) = priceDiscovery.next(this, floor) ?: return false
        val slot = slots[adCall.id]
        if (slot == null || !isFree(adCall.id)) {
            log("price discovery offered busy or unknown call ${adCall.id}")
            return false
        }
        val requestPrice = AdPriceRounding.resolveRequestPrice(price, floor, configuration.minSettingFloorPriceThreshold)
        val factory = factories[adCall.id]
        val adapter = factory?.let { runCatching(it).getOrNull() }
        if (adapter == null) {
            log("no adapter for ${adCall.id}, the call sleeps")
            slot.asleep = true
            return true
        }
        val load = Load(adCall, adapter, requestPrice.requestedPrice)
        loads[adCall.id] = load
        load.timeoutJob = scope.launch {
            delay(adCall.loadTimeout)
            adLoader.notifyLoadTimeout(adapter)
            delay(grace())
            if (loads[adCall.id] === load) {
                log("load of ${adCall.id} timed out")
                adLoader.cleanup(adapter)
                failed(load, AdLoaderError.Timeout)
            }
        }
        log("load ${adCall.id} at ${requestPrice.requestedPrice.toPlainString()} (floor ${requestPrice.floorForLoader})")
        adLoader.load(
            adapter = adapter,
            adCall = adCall,
            floorPrice = requestPrice.floorForLoader,
            callback = LoadCallback(load),
            floorPriceEventData = priceDiscovery.makeEventData(),
            externalFloorPrice = floorLocalPrice,
        )
        return true
    }

    private fun grace(): Duration {
        val base = timeoutGraceEma.graceBase(configuration)
        val sigma = configuration.timeoutGraceSigma ?: return base
        return base * (1 + sigma * random.nextGaussian()).coerceAtLeast(0.0)
    }

    private inner class LoadCallback(private val load: Load) : AdLoaderCallback {
        override fun adLoaded(
            adCallId: String,
            adInfo: AdInfo,
            floorPriceForActiveLoadPlaceholderCache: BigDecimal?,
            adAdapter: AdAdapter,
        ) = post { if (current(load)) loaded(load, floorPriceForActiveLoadPlaceholderCache?.let(::toCpm)) }

        override fun adLoadFailed(adCallId: String, error: AdLoaderError, adAdapter: AdAdapter) = post {
            if (current(load)) {
                adLoader.cleanup(adAdapter)
                failed(load, error)
            }
        }
    }

    /** False for a result of a load that timed out or was shut down: such a result is ignored. */
    private fun current(load: Load): Boolean = (!closed && loads[load.adCall.id] === load).also {
        if (!it) log("late result of ${load.adCall.id} ignored")
    }

    private fun loaded(load: Load, price: BigDecimal?) {
        loads.remove(load.adCall.id)
        load.timeoutJob?.cancel()
        slots[load.adCall.id]?.let { it.noFills = 0; it.lowNoFills = 0 }
        if (configuration.updateOn != PriceDiscoveryUpdateOn.REVENUE) {
            priceDiscovery.update(load.adCall.id, load.requestedPrice, AdCallResult.Fill(price))
        }
        val entry = Cached(load.adCall, load.adapter, price, load.requestedPrice)
        cache += entry
        entry.purgeJob = scope.launch {
            delay(load.adCall.maxAge)
            log("cached ad of ${load.adCall.id} reached max age")
            remove(entry)
            purgedAdObserver.onPurged(entry.adapter, PURGE_REASON_MAX_AGE)
            adLoader.cleanup(entry.adapter)
            refill()
        }
        log("filled ${load.adCall.id} at ${price?.toPlainString()}, cached=${cache.size}")
        // Over capacity (concurrent loads racing): the cheapest undelivered ad goes.
        while (cache.size > configuration.adCacheCapacity) {
            val worst = cache.filter { !it.delivered }.minWithOrNull(byPrice) ?: break
            remove(worst)
            adLoader.cleanup(worst.adapter)
        }
        if (waiters.isNotEmpty()) {
            deliverBest()
            waiters.toList().forEach { answer(it, AdSelectorResults.AD_LOADED) }
        }
        refill()
    }

    private fun failed(load: Load, error: AdLoaderError) {
        loads.remove(load.adCall.id)
        load.timeoutJob?.cancel()
        log("no fill for ${load.adCall.id}: $error")
        if (error !is AdLoaderError.Error) {
            priceDiscovery.update(load.adCall.id, load.requestedPrice, AdCallResult.NoFill)
        }
        slots[load.adCall.id]?.let { slot ->
            val noFill = configuration.noFill
            slot.noFills++
            if (load.requestedPrice <= noFill.starEpsilon) slot.lowNoFills++
            if (slot.lowNoFills >= noFill.epsilon || slot.noFills >= noFill.starGeneric) {
                log("ad call ${load.adCall.id} sleeps after ${slot.noFills} no-fills")
                slot.asleep = true
            }
        }
        waiters.forEach { it.failed += load.adCall.id }
        refill()
        checkWaiters()
    }

    /** NO_FILL for waiters that every call has failed, or when nothing is loading any more. */
    private fun checkWaiters() {
        waiters.toList().forEach { waiter ->
            val allFailed = slots.values.all { it.asleep || it.adCall.id in waiter.failed }
            if (allFailed || loads.isEmpty()) answer(waiter, AdSelectorResults.NO_FILL)
        }
    }

    /** Hands the retriever's pick of the undelivered ads, if any, to the cached-ad observer. */
    private fun deliverBest() {
        val entry = adResultRetriever.retrieve(cache.filter { !it.delivered }) ?: return
        entry.delivered = true
        cachedAdObserver.onCached(entry.adapter, entry.price) {
            post {
                if (entry in cache) {
                    remove(entry)
                    showing[entry.adapter.adProviderId] = entry
                    refill()
                }
            }
        }
    }

    private fun remove(entry: Cached) {
        cache.remove(entry)
        entry.purgeJob?.cancel()
    }

    private fun answer(waiter: Waiter, result: AdSelectorResults) {
        if (waiter.answered) return
        waiter.answered = true
        waiters.remove(waiter)
        waiter.timeoutJob?.cancel()
        log("load answered: $result")
        waiter.callback.onResult(result)
    }

    /** Runs [block] on the cacher's dispatcher; it runs even after [shutdown] cancelled the scope. */
    @OptIn(DelicateCoroutinesApi::class)
    private fun post(block: () -> Unit) {
        scope.launch(start = CoroutineStart.ATOMIC) { block() }
    }

    private fun slotsFor(adCalls: List<AdCall>, old: Map<String, Slot>): LinkedHashMap<String, Slot> =
        adCalls.associateTo(LinkedHashMap()) { call -> call.id to (old[call.id]?.also { it.adCall = call } ?: Slot(call)) }

    private fun toCpm(value: BigDecimal): BigDecimal = value.multiply(CPM_FACTOR)

    private fun log(message: String) = YoLog.d("AdCacher", "[$id] $message")

    private companion object {
        val COUNTER = AtomicLong()
        val CPM_FACTOR: BigDecimal = BigDecimal(1000)
        const val PURGE_REASON_MAX_AGE = "max-age"
    }
}
