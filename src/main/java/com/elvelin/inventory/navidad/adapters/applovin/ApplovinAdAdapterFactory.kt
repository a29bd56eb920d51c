/*
 * Creates AppLovin mediation ad adapters for the applovin network. It picks the adapter class from
 * the ad unit type, and for rewarded units also from the configured adapter type. Every adapter it
 * creates gets a new callback dispatcher, the shared AppServices and ApplovinIbaConfigurator. Ad
 * types this factory does not handle give null.
 */
package com.elvelin.inventory.navidad.adapters.applovin

import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.applovin.mediation.ApplovinMediationBannerAdapter
import com.elvelin.inventory.navidad.adapters.applovin.mediation.ApplovinMediationInterstitialAdapter
import com.elvelin.inventory.navidad.adapters.applovin.mediation.ApplovinMediationRewardedAdapter
import com.elvelin.inventory.navidad.adapters.applovin.mediation.ApplovinMediationRewardedInterstitialAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdapterCreationContext
import com.elvelin.inventory.navidad.core.adapters.dispatcher.BaseAdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.factories.BaseAdAdapterFactory
import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls
import com.elvelin.inventory.navidad.o7.config.AdAdapterType

internal class ApplovinAdAdapterFactory(private val appServices: AppServices) :
    BaseAdAdapterFactory() {
    override val adNetworkId: String = "applovin"
    /**
     * This factory declares only the DEFAULT implementation.
     */
    override val factoryImplementations: Set<AdAdapterFactoryImpls> =
        setOf(AdAdapterFactoryImpls.DEFAULT)

    override fun createAdapter(creationContext: AdapterCreationContext): AdAdapter? {
        // A new dispatcher is built on each call, so no two adapters from this factory share one.
        val adAdapterDispatcher = BaseAdAdapterCallbackDispatcher(appServices)
        return when (creationContext.common.adUnit.type) {
            // The banner branch casts the context to AdapterCreationContext.Banner, so a BANNER
            // unit with any other context subtype throws ClassCastException.
            AdTypes.BANNER -> ApplovinMediationBannerAdapter(
                creationContext as AdapterCreationContext.Banner,
                appServices,
                adAdapterDispatcher,
                ApplovinIbaConfigurator
            )

            AdTypes.INTERSTITIAL -> ApplovinMediationInterstitialAdapter(
                creationContext,
                appServices,
                adAdapterDispatcher,
                ApplovinIbaConfigurator
            )

            // For example, a REWARDED unit whose adAdapterType is REWARDED_INTERSTITIAL gets the
            // rewarded-interstitial adapter, and a REWARDED unit with any other adapter type gets
            // the plain rewarded adapter.
            AdTypes.REWARDED -> {
                if (creationContext.common.adAdapterType == AdAdapterType.REWARDED_INTERSTITIAL)
                    ApplovinMediationRewardedInterstitialAdapter(
                        creationContext,
                        appServices,
                        adAdapterDispatcher,
                        ApplovinIbaConfigurator
                    )
                else
                    ApplovinMediationRewardedAdapter(
                        creationContext,
                        appServices,
                        adAdapterDispatcher,
                        ApplovinIbaConfigurator
                    )
            }

            else -> null
        }
    }
}
