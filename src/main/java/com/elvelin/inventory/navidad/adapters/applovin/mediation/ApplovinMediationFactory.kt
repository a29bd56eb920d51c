/*
 * Creates AppLovin mediation adapters under the network id "applovin", but only for creation
 * contexts whose factory implementation is TM. Each adapter gets a fresh callback dispatcher plus
 * the shared ApplovinIbaConfigurator object. The ad unit type picks the adapter class, and for
 * rewarded units the adapter type also decides between rewarded interstitial and plain rewarded.
 * Unsupported implementations or ad types produce null.
 */
package com.elvelin.inventory.navidad.adapters.applovin.mediation

import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.applovin.ApplovinIbaConfigurator
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.BaseAdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.factories.BaseAdAdapterFactory
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls
import com.elvelin.inventory.navidad.o7.config.AdAdapterType

internal class ApplovinMediationFactory(
    private val appServices: AppServices
) : BaseAdAdapterFactory() {

    override val adNetworkId: String get() {
        return "applovin"
    }

    override val factoryImplementations: Set<AdAdapterFactoryImpls> get() {
        return setOf(AdAdapterFactoryImpls.TM)
    }

    override fun createAdapter(creationContext: AdapterCreationContext): AdAdapter? {
        // Contexts meant for any other factory implementation get null, so only TM contexts
        // produce an adapter here.
        if (creationContext.common.factoryImpl !in factoryImplementations) {
            return null
        }

        // A new dispatcher is built per adapter, so no two adapters share callback dispatch state.
        val adAdapterCallbackDispatcher = BaseAdAdapterCallbackDispatcher(appServices)

        // Only interstitial, rewarded and banner units map to an adapter; every other ad type
        // yields null.
        return when (creationContext.common.adUnit.type) {
            AdTypes.INTERSTITIAL -> ApplovinMediationInterstitialAdapter(
                creationContext,
                appServices,
                adAdapterCallbackDispatcher,
                ApplovinIbaConfigurator
            )
            AdTypes.REWARDED -> {
                // A rewarded unit becomes a rewarded interstitial only when its adapter type is
                // REWARDED_INTERSTITIAL; any other adapter type gives the plain rewarded adapter.
                if (creationContext.common.adAdapterType == AdAdapterType.REWARDED_INTERSTITIAL) {
                    ApplovinMediationRewardedInterstitialAdapter(
                        creationContext,
                        appServices,
                        adAdapterCallbackDispatcher,
                        ApplovinIbaConfigurator
                    )
                } else {
                    ApplovinMediationRewardedAdapter(
                        creationContext,
                        appServices,
                        adAdapterCallbackDispatcher,
                        ApplovinIbaConfigurator
                    )
                }
            }
            // The cast requires banner units to arrive with a Banner creation context; a context
            // of another subtype throws ClassCastException here.
            AdTypes.BANNER -> ApplovinMediationBannerAdapter(
                creationContext as AdapterCreationContext.Banner,
                appServices,
                adAdapterCallbackDispatcher,
                ApplovinIbaConfigurator
            )
            else -> null
        }
    }
}
