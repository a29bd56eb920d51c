package com.elvelin.inventory.navidad.core.selection

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import java.math.BigDecimal

/**
 * One adapter request within a selection. The loader builds it; the adapter reads the floor and
 * writes what the fill and its impressions report. The RTB context, cacher flag and bid ceiling
 * that the yield optimizer passes are not kept: no adapter here reads them.
 *
 * @property networkFloorLocalPrice the request's floor as a CPM, passed to the network.
 */
class RequestContext(
    val selectionContext: SelectionContext,
    val networkRequestId: Int,
    val adUnit: AdUnits,
    rtbContext: List<RtbContext>,
    isCacherRequest: Boolean,
    val networkFloorLocalPrice: Double?,
    bidCeilLocalPrice: Double?,
) {
    /**
     * The cacher that made the request, or null outside a cacher.
     */
    @Volatile
    var cacherId: String? = null

    val selectionId: Long get() = selectionContext.selectionId

    /**
     * Groups the requests of one selector: the cacher id, else the selection id.
     */
    val adSelectorId: String get() = cacherId ?: "selection-$selectionId"

    val requestId: String get() = networkRequestId.toString()

    /**
     * The tail-mediation score of the request, its positive floor CPM; null without one.
     */
    val nonZeroTailMediationScore: Double? get() = networkFloorLocalPrice?.takeIf { it > 0.0 }

    /**
     * Factor applied to [nonZeroTailMediationScore]; null means 1.0.
     */
    val tailMediationAdjustmentFactor: Double? = null

    @Volatile
    var tailMediationPartner: String? = null

    @Volatile
    var tailMediationPricePrecision: String? = null

    @Volatile
    var tailMediationRevenue: BigDecimal? = null

    @Volatile
    var tailMediationCreativeId: String? = null

    @Volatile
    private var currentRevenueData: RevenueData? = null

    /**
     * What the fill reported, replaced by each impression's own data.
     */
    val revenueData: RevenueData? get() = currentRevenueData

    fun setRevenueData(revenueData: RevenueData?) {
        currentRevenueData = revenueData
    }
}
