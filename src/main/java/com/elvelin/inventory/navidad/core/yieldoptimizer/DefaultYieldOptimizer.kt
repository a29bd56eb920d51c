/*
 * Runs ad selection for one ad unit by building one set of cacher components from the yield
 * optimizer config, then one ad loader and one ad cacher that later selections reuse.
 * startSelection initializes or reconfigures these under a lock. It then binds the loader to the
 * activity with a request-context builder and suspends until the cacher reports a result through
 * its load callback. Components, cacher, loader and the last config are shared volatile fields,
 * written only inside the lock, and shutdown clears them all. The notify methods forward show,
 * close and revenue events to whichever cacher exists at call time, and companion factories wire
 * production cachers to ad storage and lifecycle telemetry.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer

import android.app.Activity
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry
import com.elvelin.inventory.navidad.core.adapters.dispatcher.adapterLifecycleEvent
import com.elvelin.inventory.navidad.core.common.AdSelectorResults
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallOutputExt
import com.elvelin.inventory.navidad.core.selection.PublisherAdConfig
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.AdCacher
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.AdLoadCallback
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.AdLoader
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.CachedAdObserver
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.DefaultAdLoader
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.PurgedAdObserver
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.YieldOptimizerConfig
import com.elvelin.inventory.navidad.o7.config.AdUnit
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import com.elvelin.inventory.api.core.AdUnits
import java.math.BigDecimal
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Holds at most one cacher and one loader at a time, and builds them through the four injected
 * factories instead of constructing them directly.
 */
internal class DefaultYieldOptimizer(
    private val adAdapterRegistry: AdAdapterRegistry,
    private val cacherConfigurationFactory: CacherConfigurationFactory,
    private val adLoaderFactory: AdLoaderFactory,
    private val cacherFactory: CacherFactory,
) : YieldOptimizer {
    /**
     * Guards every write to the four volatile fields below, so initialization, reconfiguration and
     * shutdown never interleave; reads outside the lock see the latest published reference.
     */
    private val initLock = Any()

    /**
     * Config the current components were built from; it is compared with equals, so a config equal
     * to the last one keeps the existing components untouched.
     */
    @Volatile
    private var lastConfig: YieldOptimizerConfig? = null

    /**
     * Set and cleared together with cacher and loader inside the lock, so it serves as the
     * initialized flag in ensureInitialized.
     */
    @Volatile
    private var components: CacherComponents? = null

    /**
     * Read without the lock by startSelection and the notify methods, so each reader takes one
     * snapshot and must tolerate null after shutdown.
     */
    @Volatile
    private var cacher: AdCacher? = null

    @Volatile
    private var loader: AdLoader? = null

    override suspend fun startSelection(
        activity: Activity,
        adUnit: AdUnit,
        config: YieldOptimizerConfig,
        adUnitConfig: NavidAdConfig.AdUnitConfig,
        publisherAdConfig: PublisherAdConfig,
        adStorageController: AdStorageController,
        appServices: AppServices,
        selectorControllerContext: SelectorControllerContext,
    ): AdSelectorResults {
        // An empty adapter config list returns before taking the lock or building anything.
        if (config.adAdapterConfigs.isEmpty()) return AdSelectorResults.NO_ADAPTERS
        // Only exceptions from a first build reach these handlers; failures during a refresh are
        // caught inside ensureInitialized, which keeps the current components.
        val components = try {
            ensureInitialized(adUnit, config, adUnitConfig, publisherAdConfig, adStorageController)
        } catch (e: IllegalArgumentException) {
            logInternal("startSelection: invalid YO config - ${e.message}")
            return AdSelectorResults.INVALID_CONFIG
        } catch (e: CancellationException) {
            throw e
        } catch (e: IllegalStateException) {
            logInternal("startSelection: invalid YO config - ${e::class.simpleName}: ${e.message}")
            return AdSelectorResults.INVALID_CONFIG
        }
        // Null means the config produced no usable adapter factories or ad calls, and this is
        // reported the same as having no adapters.
        if (components == null) return AdSelectorResults.NO_ADAPTERS
        // Whenever ensureInitialized returns non-null, it has also set cacher and loader in the
        // same locked block; a shutdown since then has nulled them, which ends the selection.
        val cacher = cacher ?: return AdSelectorResults.FINISHED_INTERRUPTED
        val loader = loader ?: return AdSelectorResults.FINISHED_INTERRUPTED

        // The cacher's requests carry the fixed CACHER_SELECTION_ID and no listener, so their
        // results belong to the shared cacher id rather than to this particular call.
        val selectionContext = SelectionContext(
            selectorControllerContext = selectorControllerContext,
            selectionListener = null,
            adStorageController = adStorageController,
            selectionAdUnitType = adUnit.adUnit.type,
            selectionId = CACHER_SELECTION_ID,
        )
        // Counter local to this call: requests built by the bound lambda get ids 0, 1, 2 and so
        // on, restarting at 0 on each startSelection.
        val networkRequestId = AtomicInteger(0)
        // The bound lambda builds one RequestContext per ad call and tags it with the cacher's id.
        // A given floorPrice becomes the network floor, and only AdMob output extensions supply a
        // bid ceiling, so other ad calls get a null ceiling.
        loader.bind(activity) { adCall, floorPrice ->
            RequestContext(
                selectionContext = selectionContext,
                networkRequestId = networkRequestId.getAndIncrement(),
                adUnit = adUnit.adUnit,
                rtbContext = listOf(RtbContext()),
                isCacherRequest = true,
                networkFloorLocalPrice = floorPrice?.toDouble(),
                bidCeilLocalPrice = (adCall.outputExt as? AdCallOutputExt.AdMob)?.ceil?.toDouble(),
            ).also { it.cacherId = cacher.id }
        }
        // Suspends until the cacher invokes the load callback with a result; if the coroutine is
        // cancelled while waiting, the CancellationException is caught and returned as
        // FINISHED_INTERRUPTED instead of propagating.
        return try {
            suspendCancellableCoroutine<AdSelectorResults> { cont ->
                cacher.load(
                    floorLocalPrice = selectorControllerContext.customParameters.getFloorPrice(),
                    onLoadCallback = AdLoadCallback { result -> cont.resume(result) },
                )
            }
        } catch (
            @Suppress("UNUSED_PARAMETER") e: CancellationException,
        ) {
            AdSelectorResults.FINISHED_INTERRUPTED
        }
    }

    /**
     * Builds components on the first call and rebuilds them when config differs from lastConfig.
     * On a refresh, an exception or a null build keeps the existing components and lastConfig, so
     * the same changed config is tried again on the next call. When config equals lastConfig, the
     * existing components come back without touching the registry.
     */
    private fun ensureInitialized(
        adUnit: AdUnit,
        config: YieldOptimizerConfig,
        adUnitConfig: NavidAdConfig.AdUnitConfig,
        publisherAdConfig: PublisherAdConfig,
        adStorageController: AdStorageController,
    ): CacherComponents? {
        synchronized(initLock) {
            val existingComponents = components
            if (existingComponents != null) {
                if (config != lastConfig) {
                    val refreshed = try {
                        buildComponents(adUnit, config, adUnitConfig, publisherAdConfig)
                    } catch (e: IllegalArgumentException) {
                        logInternal("ensureInitialized: invalid refreshed YO config, keeping current - ${e.message}")
                        null
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: IllegalStateException) {
                        logInternal(
                            "ensureInitialized: invalid refreshed YO config, keeping current - " +
                                "${e::class.simpleName}: ${e.message}",
                        )
                        null
                    }
                    if (refreshed != null) {
                        // The existing cacher is reconfigured in place, not recreated, and the
                        // loader stays as it is.
                        cacher?.reconfigure(
                            configuration = refreshed.configuration,
                            priceDiscovery = refreshed.priceDiscovery,
                            adapterFactories = refreshed.adapterFactories,
                        )
                        logInternal(
                            "ensureInitialized: reconfigured adUnit=${adUnit.adUnit.id}, " +
                                "adapterFactories=${refreshed.adapterFactories.size}",
                        )
                        components = refreshed
                        lastConfig = config
                        return refreshed
                    }
                }
                return existingComponents
            }
            // A null first build returns before any loader or cacher is created, so the next call
            // starts over from scratch.
            val newComp = buildComponents(adUnit, config, adUnitConfig, publisherAdConfig) ?: return null
            val newLoader = adLoaderFactory.create()
            val newCacher = cacherFactory.create(newComp, newLoader, adUnit.adUnit, adStorageController)
            logInternal("ensureInitialized: adUnit=${adUnit.adUnit.id}, adapterFactories=${newComp.adapterFactories.size}")
            // Fields are assigned only after both factories succeed, so an exception from either
            // one leaves the optimizer uninitialized.
            components = newComp
            loader = newLoader
            cacher = newCacher
            lastConfig = config
            return newComp
        }
    }

    /**
     * Asks the registry for adapter factories that match the unit and config, then builds the
     * cacher configuration using the unit's priority networks. Returns null when the registry
     * yields none, or when the built configuration has no adapter factories or no ad calls, even
     * if the registry returned some.
     */
    private fun buildComponents(
        adUnit: AdUnit,
        config: YieldOptimizerConfig,
        adUnitConfig: NavidAdConfig.AdUnitConfig,
        publisherAdConfig: PublisherAdConfig,
    ): CacherComponents? {
        val adapterFactories = adAdapterRegistry.getAdAdapterFactoriesForYo(
            adUnitConfig = adUnitConfig,
            publisherAdConfig = publisherAdConfig,
            adAdapterConfigs = config.adAdapterConfigs,
        )
        if (adapterFactories.isEmpty()) return null
        val cacherComp = cacherConfigurationFactory.create(
            adUnitId = adUnit.adUnit.id,
            config = config,
            adapterFactories = adapterFactories,
            priorityNetworks = adUnit.displayStrategy.priorityNetworks,
        )
        if (cacherComp.adapterFactories.isEmpty() || cacherComp.configuration.adCalls.isEmpty()) {
            return null
        }
        return cacherComp
    }

    /**
     * Each notify method reads the cacher once and does nothing when it is null, that is, before
     * initialization or after shutdown.
     */
    override fun notifyShowRequested() {
        cacher?.markShowRequested()
    }

    override fun notifyAdShown(adProviderId: String) {
        cacher?.markAdShown(adProviderId)
    }

    override fun notifyAdClosed(
        adProviderId: String,
        onProcessed: (Boolean) -> Unit,
    ) {
        // The snapshot makes the null check and the call use the same cacher; with no cacher the
        // callback still runs, with false, so a caller waiting on it is not left hanging.
        val cacherSnapshot = cacher
        if (cacherSnapshot == null) {
            onProcessed(false)
        } else {
            cacherSnapshot.deactivateAdCall(adProviderId, onProcessed)
        }
    }

    override fun notifyAdRevenue(
        adProviderId: String,
        revenue: BigDecimal,
    ) {
        cacher?.markAdRevenue(adProviderId, revenue)
    }

    /**
     * Shuts down the current cacher and clears all state under the lock, so a later startSelection
     * builds new components, loader and cacher even when the config is unchanged.
     */
    internal fun shutdown() {
        synchronized(initLock) {
            cacher?.shutdown()
            cacher = null
            loader = null
            components = null
            lastConfig = null
        }
    }

    private fun logInternal(message: String) {
        YoLog.d("DefaultYieldOptimizer", log = message)
    }

    /**
     * Called only after a first build yields non-null components, once per initialization.
     */
    internal fun interface AdLoaderFactory {
        fun create(): AdLoader
    }

    internal fun interface CacherFactory {
        fun create(
            components: CacherComponents,
            adLoader: AdLoader,
            adUnit: AdUnits?,
            adStorageController: AdStorageController,
        ): AdCacher
    }

    companion object {
        // Selection id used for the cacher's own requests and storage entries.
        const val CACHER_SELECTION_ID = 0L

        /**
         * Each AdCacher gets the components plus the shared scope, lifecycle provider and main
         * dispatcher; cached results go to storage, and purged ones are expired there and reported
         * to telemetry.
         */
        internal fun productionCacherFactory(
            parentScope: CoroutineScope,
            appLifecycleProvider: AppLifecycleProvider,
            lifecycleTelemetry: LifecycleTelemetryService,
            mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
        ): CacherFactory = CacherFactory { comp, loader, adUnit, adStorageController ->
            AdCacher(
                configuration = comp.configuration,
                priceDiscovery = comp.priceDiscovery,
                adLoader = loader,
                appLifecycleProvider = appLifecycleProvider,
                factories = comp.adapterFactories,
                adResultRetriever = comp.retriever,
                cachedAdObserver = cachedAdObserver(adStorageController),
                purgedAdObserver = purgedAdObserver(
                    adStorageController = adStorageController,
                    lifecycleTelemetry = lifecycleTelemetry,
                ),
                parentScope = parentScope,
                mainDispatcher = mainDispatcher,
                adUnit = adUnit,
                timeoutGraceEmaStore = comp.timeoutGraceEmaStore,
            )
        }

        /**
         * Forwards each cached adapter result to storage together with its consumption callback;
         * the middle argument is ignored.
         */
        internal fun cachedAdObserver(adStorageController: AdStorageController): CachedAdObserver =
            CachedAdObserver { adapter, _, onConsumed ->
                adStorageController.addAdCallResult(adapter, onConsumed)
            }

        /**
         * On a purge, first expires the adapter's stored result under CACHER_SELECTION_ID, then
         * emits a cache-purge lifecycle event carrying the purge reason and marked as a load
         * refill.
         */
        internal fun purgedAdObserver(
            adStorageController: AdStorageController,
            lifecycleTelemetry: LifecycleTelemetryService,
        ): PurgedAdObserver = PurgedAdObserver { adapter, reason ->
            adStorageController.expireAdResultForSelection(
                selectionHash = CACHER_SELECTION_ID,
                adProviderId = adapter.adProviderId,
            )
            lifecycleTelemetry.emit(
                adapterLifecycleEvent(
                    eventId = "int-ad-cache-purge",
                    adapter = adapter,
                    reason = reason,
                    isLoadRefill = true,
                ),
            )
        }

        /**
         * Each create call returns a new DefaultAdLoader sharing the given task executor.
         */
        internal fun productionAdLoaderFactory(taskExecutorService: TaskExecutorService): AdLoaderFactory =
            AdLoaderFactory { DefaultAdLoader(taskExecutorService) }
    }
}
