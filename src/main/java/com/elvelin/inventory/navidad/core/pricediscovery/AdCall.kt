package com.elvelin.inventory.navidad.core.pricediscovery

import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.seconds

/**
 * One configured ad call of an ad unit: what the cacher loads, for how long it waits ([loadTimeout])
 * and how long a filled ad may stay cached ([maxAge]).
 */
data class AdCall(
    val id: String,
    val callType: AdCallType,
    val loadTimeout: Duration,
    val maxAge: Duration,
    val inputExt: AdCallInputExt? = null,
    val outputExt: AdCallOutputExt? = null,
) {
    companion object {
        val DEFAULT_AD_CALL_TIMEOUT: Duration = 30.seconds
        val DEFAULT_MAX_AGE: Duration = 1.hours
    }
}
