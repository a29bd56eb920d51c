package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import java.math.BigDecimal

/** A cached ad as a retriever sees it; [price] is its CPM, null when unknown. */
internal interface RetrievableAd {
    val adapter: AdAdapter
    val price: BigDecimal?
}

/** Picks which cached ad the cacher hands out. */
internal interface AdCacheRetriever {
    /** The ad to hand out, null when [ads] is empty. */
    fun <T : RetrievableAd> retrieve(ads: List<T>): T?
}

/** Highest price first; unknown prices last. */
internal class SimpleRetriever : AdCacheRetriever {
    override fun <T : RetrievableAd> retrieve(ads: List<T>): T? = ads.maxWithOrNull(byPrice)
}

/**
 * First the ad whose network (the ad's `adInfo.adNetworkName`, case-insensitive) comes earliest in
 * [priorityNetworks]; networks not listed come after all listed ones; ties by highest price.
 */
internal class QualityFirstRetriever(private val priorityNetworks: List<String>) : AdCacheRetriever {
    override fun <T : RetrievableAd> retrieve(ads: List<T>): T? =
        ads.minWithOrNull(compareBy<T> { rank(it) }.then(byPrice.reversed()))

    private fun rank(ad: RetrievableAd): Int {
        val network = ad.adapter.adInfo.adNetworkName
        val index = priorityNetworks.indexOfFirst { it.equals(network, ignoreCase = true) }
        return if (index < 0) priorityNetworks.size else index
    }
}

/** Lowest price first; unknown prices before all known ones. */
internal val byPrice: Comparator<RetrievableAd> = compareBy<RetrievableAd, BigDecimal?>(nullsFirst<BigDecimal>()) { it.price }
