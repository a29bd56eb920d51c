package com.elvelin.inventory.navidad.core.yieldoptimizer

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.json.Json
import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallInputExt
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallType
import com.elvelin.inventory.navidad.core.pricediscovery.AdMobDynamicPriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.GenericDynamicPriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.GenericFixedPriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryStateStore
import com.elvelin.inventory.navidad.core.pricediscovery.hybrid.HybridDynamicPriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.hybrid.HybridFixedPriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.hybrid.HybridUniversalPriceDiscovery
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.CacherConfiguration
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.NoFillConfig
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.PriceDiscoveryUpdateOn
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.TimeoutGraceEma
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever.AdCacheRetriever
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever.QualityFirstRetriever
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever.SimpleRetriever
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.AdCallConfig
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.HybridDynamicConfig
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.PriceDiscoveryConfig
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.PriceDiscoveryStrategy
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.YieldOptimizerConfig
import com.squareup.moshi.Types

import java.lang.reflect.Type
import java.math.BigDecimal
import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.time.Duration.Companion.seconds

/**
 * The price-discovery cache lives as long as this singleton.
 */
@Singleton
class CacherConfigurationFactory @Inject constructor(
    private val stateStore: PriceDiscoveryStateStore,
) {
    /**
     * The hybrid keys only label error messages and tell apart the three hybrid configs.
     */
    private companion object {
        /** Key used when fixed hybrid config is stored in placement (internal). */
        const val FIXED_HYBRID_CONFIG_KEY = "fHC"

        /** Key used when hybrid dynamic config is stored in placement (internal). */
        const val HYBRID_DYNAMIC_CONFIG_KEY = "hDC"

        /** Key used when universal hybrid config is stored in placement (internal). */
        const val UNIVERSAL_HYBRID_CONFIG_KEY = "uHC"

        /** Wire `adUnitConfig.placement` key carrying the waterfall-floor price points for AdMob dynamic price discovery (`wCPs`). */
        const val WF_PRICE_POINTS_KEY = "wCPs"

        /** Moshi type for the wire `wCPs` value: a JSON array of numbers, mapped onto `List<Double>`. */
        val WF_PRICE_POINTS_TYPE: Type =
            Types.newParameterizedType(List::class.java, Double::class.javaObjectType)

        /** Strategies that are never wrapped in [AdMobDynamicPriceDiscovery]. */
        val FIXED_STRATEGIES = setOf(
            PriceDiscoveryStrategy.FIXED,
            PriceDiscoveryStrategy.FIXED_HYBRID,
        )
    }

    /**
     * One entry per ad unit id. Because the factory is a singleton, these instances are shared by
     * every caller in the process.
     */
    private val cachedByAdUnit = ConcurrentHashMap<String, CachedDiscovery>()
    private data class CachedDiscovery(val config: PriceDiscoveryConfig, val floorPrices: Map<String, BigDecimal>, val discovery: PriceDiscovery)

    /** Evicts the [PriceDiscovery] cached for [adUnitId], forcing a fresh build on the next [create]. */
    internal fun evict(adUnitId: String) {
        // Dropping the entry also drops the record of the previous strategy, so the next build
        // cannot detect a state-family change and clears nothing.
        cachedByAdUnit.remove(adUnitId)
        logInternal("evict: adUnit=$adUnitId")
    }

    /** Evicts every cached [PriceDiscovery]. */
    internal fun evictAll() {
        // As with evict, persisted state in stateStore is untouched, and the next builds clear
        // nothing.
        cachedByAdUnit.clear()
        logInternal("evictAll")
    }

    internal fun create(
        adUnitId: String,
        config: YieldOptimizerConfig,
        adapterFactories: Map<String, () -> AdAdapter>,
        priorityNetworks: List<String> = emptyList(),
    ): CacherComponents {
        // Filter to entries that have a registered factory and build their AdCalls
        val registeredAdCalls = config.adAdapterConfigs
            .filter { it.adCall in adapterFactories }
            .map { toAdCall(it) }

        // timeoutGraceSeconds is read as seconds, so 5 gives a 5s grace maximum. An absent EMA
        // alpha becomes 0.3, and an absent callback timeout stays null.
        val cacherConfig = CacherConfiguration(
            adCalls = registeredAdCalls,
            maxConcurrentAdCalls = config.cacherConfig.maxConcurrentAdCalls,
            timeoutGrace = config.cacherConfig.timeoutGraceSeconds.seconds,
            timeoutGraceSigma = config.cacherConfig.timeoutGraceSigma,
            timeoutGraceEmaFactor = config.cacherConfig.timeoutGraceEmaFactor,
            timeoutGraceEmaAlpha = config.cacherConfig.timeoutGraceEmaAlpha ?: TimeoutGraceEma.ALPHA_DEFAULT,
            notificationTimeout = config.cacherConfig.callbackTimeoutSeconds?.seconds,
            adCacheCapacity = config.cacherConfig.adCacheCapacity,
            noFill = NoFillConfig(
                epsilon = config.cacherConfig.sleepAfterNoFillsEpsilon,
                starEpsilon = config.cacherConfig.epsilon,
                starGeneric = config.cacherConfig.sleepAfterNoFillsGeneric,
            ),
            minSettingFloorPriceThreshold = config.cacherConfig.minSettingFloorPriceThreshold,
            updateOn = PriceDiscoveryUpdateOn.fromBackendValue(config.cacherConfig.updateOn),
        )
        // Floor prices come from every adapter config, including ones without a registered
        // factory. Duplicate adCall ids keep the last pricePoint, so [("a", 1.0), ("a", 2.0)]
        // gives {"a": 2.0}.
        val priceDiscovery = priceDiscoveryFor(adUnitId, config.priceDiscoveryConfig, config.adAdapterConfigs.mapNotNull { adCallConfig -> adCallConfig.pricePoint?.let { adCallConfig.adCall to it } }.toMap())

        // Keep only the factories whose ad call id matches a registered ad call
        val registeredFactories = adapterFactories.filterKeys { key ->
            registeredAdCalls.any { ac -> ac.id == key }
        }

        // An empty priorityNetworks list selects SimpleRetriever; any entries select
        // QualityFirstRetriever in the given order.
        val retriever = buildRetriever(priorityNetworks)

        // A new wrapper is made on every create, but the value lives in stateStore under a
        // per-ad-unit key, so it outlives this object and cache eviction.
        val timeoutGraceEmaStore = StoredShowIntervalEma(stateStore, adUnitId)

        return CacherComponents(
            configuration = cacherConfig,
            priceDiscovery = priceDiscovery,
            adapterFactories = registeredFactories,
            retriever = retriever,
            timeoutGraceEmaStore = timeoutGraceEmaStore,
        )
    }

    /**
     * Returns a [PriceDiscovery] for [adUnitId], reusing a cached instance when neither [pdConfig]
     * nor [floorPrices] has changed since the last build.
     *
     * Otherwise a new instance is built. When the strategy's state family changes as well, the
     * state of the previously cached instance is cleared before the new one is built.
     */
    private fun priceDiscoveryFor(
        adUnitId: String,
        pdConfig: PriceDiscoveryConfig,
        floorPrices: Map<String, BigDecimal>,
    ): PriceDiscovery {
        val cached = cachedByAdUnit[adUnitId]
        // While the cached instance is reused, its in-memory state carries over between create
        // calls.
        if (cached != null && cached.config == pdConfig && cached.floorPrices == floorPrices) return cached.discovery

        // A non-null cached entry here means its config or floor prices differ.
        if (cached != null) {
            logInternal("adUnit=$adUnitId priceDiscovery: config changed, rebuilding")
        }

        // State family changed — persisted state is no longer valid; wipe it before rebuilding.
        if (cached != null && cached.config.type.stateFamily != pdConfig.type.stateFamily) {
            val previousFamily = cached.config.type.stateFamily
            val newFamily = pdConfig.type.stateFamily
            logInternal(
                "adUnit=$adUnitId priceDiscovery: state family changed " +
                    "$previousFamily -> $newFamily, clearing state",
            )
            // This runs before the fresh instance is built. Within one state family, persisted
            // state is kept, so a rebuild with changed parameters continues from the stored
            // values.
            cached.discovery.clearState()
        }

        // If this throws because a required field is missing, the old entry stays cached, even
        // though its state may already have been cleared above.
        val fresh = buildPriceDiscovery(adUnitId, pdConfig, floorPrices)
        cachedByAdUnit[adUnitId] = CachedDiscovery(pdConfig, floorPrices, fresh)
        return fresh
    }

    private fun buildPriceDiscovery(
        adUnitId: String,
        pdConfig: PriceDiscoveryConfig,
        floorPrices: Map<String, BigDecimal>,
    ): PriceDiscovery = wrapWithAdMobIfNeeded(
        pdConfig,
        buildInnerPriceDiscovery(adUnitId, pdConfig, floorPrices),
    )

    private fun buildInnerPriceDiscovery(
        adUnitId: String,
        pdConfig: PriceDiscoveryConfig,
        floorPrices: Map<String, BigDecimal>,
    ): PriceDiscovery = when (pdConfig.type) {
        PriceDiscoveryStrategy.FIXED ->
            GenericFixedPriceDiscovery(
                adCallOrder = pdConfig.adCallOrder,
                floorPriceByNetwork = floorPrices,
            )
        // A missing searchPoints or defaultPrice throws, and the exception escapes create. A null
        // penaltyBoxForced counts as false.
        PriceDiscoveryStrategy.DYNAMIC_SEARCH_POINTS ->
            GenericDynamicPriceDiscovery(
                searchPoints = pdConfig.searchPoints
                    ?: error("DYNAMIC_SEARCH_POINTS strategy requires searchPoints"),
                defaultPrice = pdConfig.defaultPrice
                    ?: error("DYNAMIC_SEARCH_POINTS strategy requires defaultPrice"),
                adUnitId = adUnitId,
                stateStore = stateStore,
                penaltyBoxForced = pdConfig.penaltyBoxForced == true,
            )
        PriceDiscoveryStrategy.DYNAMIC_HYBRID -> {
            val hybrid = pdConfig.hybridDynamicConfig
                ?: error("DYNAMIC_HYBRID strategy requires hDC config")
            buildHybridDynamic(
                adUnitId = adUnitId,
                hybrid = hybrid,
                configKey = HYBRID_DYNAMIC_CONFIG_KEY,
            )
        }
        PriceDiscoveryStrategy.FIXED_HYBRID -> {
            val fixedHybrid = pdConfig.fixedHybridConfig
                ?: error("FIXED_HYBRID strategy requires fHC config")
            // A missing snapPercent becomes 0.0.
            HybridFixedPriceDiscovery(
                delegate = buildHybridDynamic(
                    adUnitId = adUnitId,
                    hybrid = fixedHybrid.toHybridDynamicConfig(),
                    configKey = FIXED_HYBRID_CONFIG_KEY,
                ),
                snapPercent = fixedHybrid.snapPercent ?: 0.0,
                floorPricesByNetwork = floorPrices,
            )
        }
        PriceDiscoveryStrategy.UNIVERSAL_HYBRID -> {
            val universal = pdConfig.universalHybridConfig
                ?: error("UNIVERSAL_HYBRID strategy requires uHC config")
            // snapThresholdWide falls back to snapPercent, then to 0.0. For example, snapPercent
            // 0.05 with no wide value gives 0.05 for both thresholds.
            HybridUniversalPriceDiscovery(
                delegate = buildHybridDynamic(
                    adUnitId = adUnitId,
                    hybrid = universal.toHybridDynamicConfig(),
                    configKey = UNIVERSAL_HYBRID_CONFIG_KEY,
                ),
                snapThreshold = universal.snapPercent ?: 0.0,
                snapThresholdWide = universal.snapPercentWide
                    ?: (universal.snapPercent ?: 0.0),
                fixedSearchDepthOnNoFill = universal.fixedSearchDepthOnNoFill ?: 0,
                floorPricesByNetwork = floorPrices,
            )
        }
    }

    /**
     * Each missing required field throws IllegalStateException naming the config key and field,
     * for example "hybrid price discovery requires hDC.p".
     */
    private fun buildHybridDynamic(
        adUnitId: String,
        hybrid: HybridDynamicConfig,
        configKey: String,
    ): HybridDynamicPriceDiscovery = HybridDynamicPriceDiscovery(
        coldModeBehavior = HybridDynamicPriceDiscovery.ColdModeBehavior.fromBackendValue(
            hybrid.coldModeBehavior,
        ),
        price = hybrid.price
            ?: error("hybrid price discovery requires $configKey.p"),
        emaAlpha = hybrid.emaAlpha
            ?: error("hybrid price discovery requires $configKey.eA"),
        adjustment = hybrid.adjustment
            ?: error("hybrid price discovery requires $configKey.a"),
        explorationFloors = hybrid.explorationFloors
            ?: error("hybrid price discovery requires $configKey.eF"),
        safeFloorPercent = hybrid.safeFloorPercent
            ?: error("hybrid price discovery requires $configKey.sFP"),
        fillsToSwitch = hybrid.fillsToSwitch,
        targetFillRates = hybrid.targetFillRates,
        learningRate = hybrid.learningRate
            ?: error("hybrid price discovery requires $configKey.lR"),
        priorStrength = hybrid.priorStrength
            ?: error("hybrid price discovery requires $configKey.pS"),
        outlierZThreshold = hybrid.outlierZThreshold,
        adUnitId = adUnitId,
        stateStore = stateStore,
    )

    /**
     * - If [PriceDiscoveryConfig.maxWaterfallCalls] is absent, [inner] is returned unchanged.
     * - If the strategy is FIXED or FIXED_HYBRID, [inner] is returned unchanged.
     * - For every other strategy, [inner] is wrapped in [AdMobDynamicPriceDiscovery].
     */
    private fun wrapWithAdMobIfNeeded(
        pdConfig: PriceDiscoveryConfig,
        inner: PriceDiscovery,
    ): PriceDiscovery {
        // Without maxWaterfallCalls, no strategy is wrapped.
        val maxWaterfallCalls = pdConfig.maxWaterfallCalls ?: return inner
        // UNIVERSAL_HYBRID and DYNAMIC_HYBRID are wrapped. FIXED_HYBRID is not, even though it
        // wraps a hybrid dynamic delegate.
        return if (pdConfig.type in FIXED_STRATEGIES) inner
        else AdMobDynamicPriceDiscovery(
            innerPD = inner,
            maxWFCalls = maxWaterfallCalls,
        )
    }

    /**
     * Converts an [AdCallConfig] to an [AdCall].
     *
     * Reads the optional AdMob waterfall-floor `pricePoints` from `placement["wCPs"]` and, when present,
     * wraps them into a [AdCallInputExt.AdMob] bound to this call.
     */
    private fun toAdCall(adCallConfig: AdCallConfig): AdCall {
        // The presence of pricePoint alone decides Fixed versus Dynamic.
        val type = resolveCallType(adCallConfig)
        // A missing adapterLoadTimeout or maxAgeSeconds falls back to the AdCall defaults.
        return AdCall(
            id = adCallConfig.adCall,
            callType = type,
            loadTimeout = adCallConfig.adapterLoadTimeout ?: AdCall.DEFAULT_AD_CALL_TIMEOUT,
            maxAge = adCallConfig.maxAgeSeconds?.seconds ?: AdCall.DEFAULT_MAX_AGE,
            inputExt = resolveInputExt(adCallConfig),
        )
    }

    /**
     * Fixed-price networks (have `pricePoint`) → [AdCallType.Fixed].
     * Dynamic-price networks (no `pricePoint`) → [AdCallType.Dynamic].
     */
    private fun resolveCallType(adCallConfig: AdCallConfig): AdCallType {
        val pricePoint = adCallConfig.pricePoint
        return if (pricePoint != null) AdCallType.Fixed(floorPrice = pricePoint) else AdCallType.Dynamic
    }

    /**
     * Builds the per-call [AdCallInputExt] from `placement["wCPs"]`, or `null` when the key is absent, blank,
     * unparseable, or empty. The value is a JSON array of numbers, parsed onto `List<Double>` and mapped via
     * [BigDecimal.valueOf].
     */
    private fun resolveInputExt(adCallConfig: AdCallConfig): AdCallInputExt? {
        // Blank or absent values yield no input extension.
        val raw = adCallConfig.placement[WF_PRICE_POINTS_KEY]?.takeIf { it.isNotBlank() } ?: return null
        // Parse failures are swallowed, and an empty array is treated like an absent key.
        // BigDecimal.valueOf uses the double's shortest string form, so 0.1 becomes 0.1 rather
        // than its full binary expansion.
        val points = runCatching { Json.parser.fromJson<List<Double>>(WF_PRICE_POINTS_TYPE, raw) }.getOrNull()
            ?.ifEmpty { null } ?: return null
        return AdCallInputExt.AdMob(wfPricePoints = points.map(BigDecimal::valueOf))
    }

    private fun buildRetriever(priorityNetworks: List<String>): AdCacheRetriever =
        if (priorityNetworks.isEmpty()) SimpleRetriever() else QualityFirstRetriever(priorityNetworks)

    /**
     * Every message is tagged with this class name.
     */
    private fun logInternal(log: String) = YoLog.d("CacherConfigurationFactory", log)

    /**
     * [TimeoutGraceEma.Store] that keeps the show-interval EMA in [stateStore] as a string under a
     * per-ad-unit key.
     */
    private class StoredShowIntervalEma(
        private val stateStore: PriceDiscoveryStateStore,
        adUnitId: String,
    ) : TimeoutGraceEma.Store {
        private val key = PriceDiscoveryStateStore.showIntervalEmaKey(adUnitId)

        // A stored string that does not parse reads as null, the same as no value.
        override fun load(): Double? = stateStore.getString(key)?.toDoubleOrNull()

        override fun save(value: Double) {
            stateStore.putString(key, value.toString())
        }
    }
}
