/*
 * Holds one shared JSON parser: a Moshi instance registered with the program's custom list,
 * object, config, event and bid adapters, wrapped in MoshiParser. It is built on the first read of
 * parser and reused after that.
 */
package com.elvelin.inventory.navidad.core.json

import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.BidTypeAdapter
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.DspCreativeAdapterFactory
import com.elvelin.inventory.navidad.core.events.types.AdEventInfoPricePrecisionAdapter
import com.elvelin.inventory.navidad.core.events.types.AdEventInfoRevenueSourceAdapter
import com.elvelin.inventory.navidad.core.events.types.AdEventInfoTypeAdapter
import com.elvelin.inventory.navidad.o7.config.AdAdapterTypeAdapter
import com.elvelin.inventory.navidad.o7.config.BigDecimalAdapter
import com.elvelin.inventory.navidad.o7.config.DurationAdapter
import com.elvelin.inventory.navidad.o7.config.MoshiParser
import com.elvelin.inventory.navidad.o7.config.StopConditionAdapter
import com.squareup.moshi.Moshi

internal object Json {

    /**
     * lazy runs in its default synchronized mode, so concurrent first reads still build the Moshi
     * instance only once.
     */
    val parser: JsonParser by lazy {
        // Moshi asks adapters in the order they were added, and before its built-in ones, so the
        // list factory gets the first chance at each type it claims.
        val moshi = Moshi.Builder()
            .add(SkipInvalidElementsListAdapter.FACTORY)
            .add(MoshiObjectAdapter())
            .add(StopConditionAdapter())
            .add(AdAdapterTypeAdapter())
            .add(DurationAdapter())
            .add(BigDecimalAdapter())
            .add(AdEventInfoPricePrecisionAdapter())
            .add(AdEventInfoTypeAdapter())
            .add(AdEventInfoRevenueSourceAdapter())
            .add(BidTypeAdapter())
            .add(DspCreativeAdapterFactory())
            .build()
        MoshiParser(moshi)
    }
}
