package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.elvelin.inventory.navidad.o7.be.AdAdapterFactoryImpls
import com.elvelin.inventory.navidad.o7.config.AdAdapterType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal
import kotlin.time.Duration

/**
 * One ad call of an ad unit (an element of `aACs`).
 *
 * @property adCall the ad call id, unique within the unit (`aC`).
 * @property network the ad network id the adapter factory must match, e.g. "applovin" (`n`).
 * @property factoryImpl which factory implementation serves the call (`fI`).
 * @property adAdapterType the adapter kind asked for, null for the unit type's default (`aAT`).
 * @property placement network placement values such as `sdkKey`, `adUnitId` and optionally
 * `wCPs`, a JSON array of waterfall floor prices written as a string (`p`).
 * @property pricePoint fixed floor price (CPM); absent means a dynamically priced call (`pP`).
 * @property adapterLoadTimeout load timeout, seconds on the wire (`aLT`).
 * @property maxAgeSeconds how long a loaded ad may stay cached (`mAS`).
 * @property iba whether the call is interest-based advertising (`iba`).
 *
 * The names sit on the fields (`@field:Json`): with a Duration parameter the constructor is not
 * visible to codegen, so names on the parameters would be ignored.
 */
@JsonClass(generateAdapter = true)
data class AdCallConfig(
    @field:Json(name = "aC") val adCall: String,
    @field:Json(name = "n") val network: String,
    @field:Json(name = "fI") val factoryImpl: AdAdapterFactoryImpls = AdAdapterFactoryImpls.DEFAULT,
    @field:Json(name = "aAT") val adAdapterType: AdAdapterType? = null,
    @field:Json(name = "p") val placement: Map<String, String> = emptyMap(),
    @field:Json(name = "pP") val pricePoint: BigDecimal? = null,
    @field:Json(name = "aLT") val adapterLoadTimeout: Duration? = null,
    @field:Json(name = "mAS") val maxAgeSeconds: Int? = null,
    @field:Json(name = "iba") val iba: Boolean = false,
)
