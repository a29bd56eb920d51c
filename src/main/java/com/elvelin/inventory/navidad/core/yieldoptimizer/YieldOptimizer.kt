/*
 * Declares the yield optimizer contract: a suspending selection that returns an AdSelectorResults
 * value, plus notifications for show requests, shows, closes and revenue, where the last three are
 * keyed by ad provider id.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer

import android.app.Activity
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.common.AdSelectorResults
import com.elvelin.inventory.navidad.core.selection.PublisherAdConfig
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.yieldoptimizer.config.YieldOptimizerConfig
import com.elvelin.inventory.navidad.o7.config.AdUnit
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import java.math.BigDecimal

internal interface YieldOptimizer {
    suspend fun startSelection(
            activity: Activity,
            adUnit: AdUnit,
            config: YieldOptimizerConfig,
            adUnitConfig: NavidAdConfig.AdUnitConfig,
            publisherAdConfig: PublisherAdConfig,
            adStorageController: AdStorageController,
            appServices: AppServices,
            selectorControllerContext: SelectorControllerContext,
    ): AdSelectorResults

    fun notifyShowRequested()

    fun notifyAdShown(adProviderId: String)

    /**
     * onProcessed defaults to a no-op, so callers that do not need the close outcome can leave it
     * out.
     */
    fun notifyAdClosed(
            adProviderId: String,
            onProcessed: (Boolean) -> Unit = {},
    )

    /**
     * The revenue is passed as a BigDecimal, so the amount stays exact.
     */
    fun notifyAdRevenue(
            adProviderId: String,
            revenue: BigDecimal,
    )
}
