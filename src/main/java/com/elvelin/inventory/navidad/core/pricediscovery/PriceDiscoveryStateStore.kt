package com.elvelin.inventory.navidad.core.pricediscovery

import com.elvelin.inventory.navidad.o7.services.PersistenceService
import java.math.BigDecimal
import javax.inject.Inject

/**
 * Persisted price-discovery state (and the show-interval EMA), as strings in [PersistenceService].
 * Keys depend only on the ad unit id, so state outlives the objects that use it.
 */
class PriceDiscoveryStateStore @Inject constructor(
    private val persistenceService: PersistenceService,
) {
    /** A stored value that does not parse reads as null. */
    fun getBigDecimal(key: String): BigDecimal? = getString(key)?.toBigDecimalOrNull()

    fun putBigDecimal(key: String, value: BigDecimal) = putString(key, value.toPlainString())

    fun getString(key: String): String? = persistenceService.getString(key)

    fun putString(key: String, value: String) = persistenceService.putString(key, value)

    fun remove(key: String) = persistenceService.remove(key)

    companion object {
        private const val PREFIX = "a11_pd_"

        fun dynamicLastKnownPriceKey(adUnitId: String): String = "${PREFIX}dyn_lkp_$adUnitId"

        fun showIntervalEmaKey(adUnitId: String): String = "${PREFIX}show_ema_$adUnitId"

        /** State of the hybrid strategies (one family, so all three share it). */
        fun hybridStateKey(adUnitId: String): String = "${PREFIX}hybrid_$adUnitId"
    }
}
