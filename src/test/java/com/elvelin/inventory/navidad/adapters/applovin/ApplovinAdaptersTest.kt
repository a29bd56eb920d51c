package com.elvelin.inventory.navidad.adapters.applovin

import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.AdTypes.*
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.O7AdsNavidad
import com.elvelin.inventory.navidad.adapters.applovin.mediation.ApplovinMediationInterstitialAdapter
import com.elvelin.inventory.navidad.ads.banners.BannerBaseAdAdapter
import com.elvelin.inventory.navidad.ads.rewarded.RewardedBaseAdAdapter
import com.elvelin.inventory.navidad.core.adapters.*
import com.elvelin.inventory.navidad.core.display.AdShowEventListener
import com.elvelin.inventory.navidad.core.selection.PublisherAdConfig
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.AdCallConfig
import com.elvelin.inventory.navidad.di.AdAdapterFactoryModule
import com.elvelin.inventory.navidad.di.NavidadComponent
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls.*
import com.elvelin.inventory.navidad.o7.config.AdAdapterType
import com.elvelin.inventory.navidad.o7.config.AdUnit
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import com.elvelin.sirius.sdk.A11
import com.elvelin.sirius.sdk.CoreJobKit
import java.math.BigDecimal
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** §5.8: the four AppLovin adapters built by the real factories, driven against the AppLovin stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApplovinAdaptersTest {
    /**
     * Lazy so that A11.init runs once, before the component that supplies the app services is
     * created.
     */
    private val services by lazy {
        A11.init(CoreJobKit.app, "key", CoreJobKit.config)
        NavidadComponent.create(CoreJobKit.app, O7AdsNavidad()).appServices
    }
    /**
     * Index 0 builds DEFAULT adapters and index 1 builds TM ones, as the factory test checks.
     */
    private val factories by lazy { AdAdapterFactoryModule.provideAdAdapterFactories(services) }
    private val activity by lazy { CoreJobKit.activity() }

    /** Records the load result and the show events of [adapter]. */
    private inner class Probe(val adapter: AdAdapter) : AdAdapterProcessorLoadCallback, AdShowEventListener {
        val events = CopyOnWriteArrayList<String>()
        /**
         * Registers at construction, so show events fired before any load, such as AD_NOT_READY,
         * are already caught.
         */
        init { adapter.adAdapterCallbackDispatcher.showListener = this }
        override fun adLoaded(adAdapter: AdAdapter) { events += "loaded" }
        override fun adLoadFailed(adAdapter: AdAdapter, loadError: AdRequestError) {
            events += "failed ${loadError.adAdapterLoadError} ${loadError.errorCode}"
        }
        override fun onAdWillShow() { events += "willShow" }
        override fun onAdShown() { events += "shown" }
        override fun onAdShowFailed(error: AdShowError) { events += "showFailed ${error.error}" }
        override fun onAdClicked() { events += "clicked" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onAdCompleted() { events += "completed" }

        fun load(floor: Double): RequestContext {
            val type = (adapter as BaseAdAdapter).creationContext.common.adUnit.type
            val selection = SelectionContext(SelectorControllerContext(null), null, AdStorageController(), type, 1L)
            val rc = RequestContext(selection, 1, AdUnits("unit", type), emptyList(), false, floor, null)
            // Counts events first, so the wait is for an event produced by this load and not an
            // earlier one.
            val before = events.size
            adapter.prepareNewAd(this, activity, rc)
            assertTrue(CoreJobKit.idleUntil { events.size > before })
            return rc
        }
    }

    /**
     * Banners need a size, so they get a Banner context; every other type gets a FullScreen one.
     */
    private fun context(type: AdTypes, impl: AdAdapterFactoryImpls, aat: AdAdapterType? = null): AdapterCreationContext {
        val placements = mapOf("sdkKey" to "k", "adUnitId" to "max")
        val common = AdapterCreationContext.Common("call", AdUnits("unit", type), aat, impl, placements, false, "applovin")
        return if (type == BANNER) AdapterCreationContext.Banner(common, A11BannerAdSize.Standard)
        else AdapterCreationContext.FullScreen(common)
    }

    /**
     * The !! makes a factory that returns null fail the test here.
     */
    private fun four(): List<AdAdapter> = listOf(
        factories[0].createAdapter(context(INTERSTITIAL, DEFAULT)),
        factories[0].createAdapter(context(REWARDED, DEFAULT)),
        factories[1].createAdapter(context(REWARDED, TM, AdAdapterType.REWARDED_INTERSTITIAL)),
        factories[1].createAdapter(context(BANNER, TM)),
    ).map { it!! }

    @Test
    fun eachAdapterLoadsScoredThroughTheStandInAndShows() = four().forEach { adapter ->
        val probe = Probe(adapter)
        val banner = adapter as? BannerBaseAdAdapter
        // Before any load, a full-screen show must fail as not ready, and a banner has no view
        // yet.
        if (banner == null) adapter.showAd(activity) else assertNull(banner.getAdView())
        val rc = probe.load(1.0)
        val name = adapter.javaClass.simpleName
        // The load at floor 1.0 fills and the adapter is scored 2.0; the revenue string 0.002
        // equals 2.0 per thousand.
        assertEquals(name, 2.0, (adapter as BaseAdAdapter).score!!, 1e-9)
        val params = mapOf("revenuePartner" to "AppLovin", "revenue" to "0.002", "revenuePrecision" to "exact")
        assertEquals(name, params, adapter.getCallbackParameters())
        assertEquals(name, listOf("AppLovin", "exact", "test-creative"),
            listOf(rc.tailMediationPartner, rc.tailMediationPricePrecision, rc.tailMediationCreativeId))
        // compareTo ignores scale, whereas BigDecimal.equals would count 0.002 and 0.0020 as
        // different.
        assertEquals(name, 0, BigDecimal("0.002").compareTo(rc.tailMediationRevenue))
        assertEquals(name, "AppLovin", adapter.adInfo.adNetworkName)

        // A banner shows by being attached to the activity; full-screen ads go through showAd.
        if (banner != null) activity.setContentView(banner.getAdView()!!) else adapter.showAd(activity)
        // Rewarded adds completed before dismissed; the leading showFailed comes from the showAd
        // call made before loading.
        val expected = when (adapter) {
            is BannerBaseAdAdapter -> listOf("loaded", "willShow", "shown")
            is RewardedBaseAdAdapter -> listOf("showFailed AD_NOT_READY", "loaded", "willShow", "shown", "completed", "dismissed")
            else -> listOf("showFailed AD_NOT_READY", "loaded", "willShow", "shown", "dismissed")
        }
        // The wait's result is not asserted; the equality check below catches both missing and
        // extra events.
        CoreJobKit.idleUntil { probe.events.size >= expected.size }
        assertEquals(name, expected, probe.events)
    }

    @Test
    fun floorAboveStandInCpmFailsWithMappedNoFill() = four().forEach { adapter ->
        val probe = Probe(adapter)
        // 2.5 is above the 2.0 score seen at floor 1.0, and the no-fill code 204 maps to NO_FILL.
        probe.load(2.5)
        assertEquals(adapter.javaClass.simpleName, listOf("failed NO_FILL 204"), probe.events)
    }

    @Test
    fun childDirectedDisablesAllFour() {
        val adapters = four()
        // disabled is read after the flag changes, on adapters built earlier, so it is evaluated
        // at each read; null means not disabled.
        assertEquals(List(4) { null }, adapters.map { it.disabled })
        services.privacyService.setChildDirected(true)
        // The finally puts the flag back to null even if the assertion fails.
        try {
            assertEquals(List(4) { AdAdapter.DisableReason.CHILD_DIRECTED }, adapters.map { it.disabled })
        } finally {
            services.privacyService.setChildDirected(null)
        }
    }

    @Test
    fun factoriesCreateTheAdapterOfEachTypeAndNullForOthers() {
        // MREC has no adapter in either factory, and REWARDED with REWARDED_INTERSTITIAL picks the
        // rewarded-interstitial class.
        val cases = listOf(BANNER to null, INTERSTITIAL to null, REWARDED to null,
            REWARDED to AdAdapterType.REWARDED_INTERSTITIAL, MREC to null)
        val expected = listOf("Banner", "Interstitial", "Rewarded", "RewardedInterstitial", null)
            .map { it?.let { "ApplovinMediation${it}Adapter" } }
        for ((factory, impl) in listOf(factories[0] to DEFAULT, factories[1] to TM)) {
            assertEquals(expected, cases.map { (t, a) -> factory.createAdapter(context(t, impl, a))?.javaClass?.simpleName })
        }
        // The TM factory returns null when asked for a DEFAULT adapter.
        assertNull(factories[1].createAdapter(context(INTERSTITIAL, DEFAULT)))
    }

    @Test
    fun registryLeavesOutCallsWhoseFactoryYieldsNoAdapter() {
        val registry = AdAdapterRegistry(factories)
        // The third call names another network, for which these factories build nothing.
        val calls = listOf(AdCallConfig("d", "applovin"), AdCallConfig("t", "applovin", TM), AdCallConfig("x", "other"))
        fun forUnit(type: AdTypes) = registry.getAdAdapterFactoriesForYo(
            adUnitConfig = NavidAdConfig.AdUnitConfig(AdUnit(AdUnits("u", type))),
            publisherAdConfig = PublisherAdConfig(null, null),
            adAdapterConfigs = calls,
        )
        val interstitial = forUnit(INTERSTITIAL)
        // Keys follow the call order, and x is left out.
        assertEquals(listOf("d", "t"), interstitial.keys.toList())
        // Map values are creators; invoking the one for t builds the adapter.
        assertTrue(interstitial.getValue("t")() is ApplovinMediationInterstitialAdapter)
        // No factory makes an MREC adapter, so the map is empty.
        assertEquals(emptyMap<String, Any>(), forUnit(MREC))
    }
}
