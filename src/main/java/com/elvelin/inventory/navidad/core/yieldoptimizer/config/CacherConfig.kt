/*
 * Describes the cacher's settings as read from JSON, with Moshi generating the adapter and binding
 * each short wire key to one property through its @Json name. A key missing from the input takes
 * the Kotlin default given here. The nullable fields default to null, which leaves those settings
 * unset instead of choosing a value.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.NoFillConfig
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.math.BigDecimal

/**
 * The full JSON-config shape of the cacher. Every field is optional in the
 * wire format; the defaults here apply to unset values.
 */
@JsonClass(generateAdapter = true)
data class CacherConfig(
    @Json(name = "mCAC") val maxConcurrentAdCalls: Int = 1,
    @Json(name = "tGS") val timeoutGraceSeconds: Int = DEFAULT_TIMEOUT_GRACE_SECONDS,
    @Json(name = "tGSg") val timeoutGraceSigma: Double? = null,
    @Json(name = "tGEF") val timeoutGraceEmaFactor: Double? = null,
    @Json(name = "tGEA") val timeoutGraceEmaAlpha: Double? = null,
    @Json(name = "aCC") val adCacheCapacity: Int = 1,
    @Json(name = "cTS") val callbackTimeoutSeconds: Int? = null,
    @Json(name = "sANFE") val sleepAfterNoFillsEpsilon: Int = 3,
    @Json(name = "e") val epsilon: BigDecimal = NoFillConfig.DEFAULT_EPSILON,
    @Json(name = "sANFG") val sleepAfterNoFillsGeneric: Int = 10,
    @Json(name = "mSFPT") val minSettingFloorPriceThreshold: BigDecimal? = null,
    @Json(name = "uPDO") val updateOn: String? = null,
) {
    companion object {
        /**
         * Default for tGS in whole seconds, kept as a public constant so code outside this class
         * can use the same value as the constructor default.
         */
        const val DEFAULT_TIMEOUT_GRACE_SECONDS: Int = 5
    }
}
