/*
 * Holds the cacher's settings: the ad calls, concurrency limit, timeout grace tuning, notification
 * timeout, no-fill settings, floor price threshold and update mode. Construction validates the
 * inputs and throws IllegalArgumentException when a rule is broken, and it clamps the ad cache
 * capacity rather than rejecting it.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import java.math.BigDecimal
import kotlin.time.Duration

class CacherConfiguration(
    val adCalls: List<AdCall>,
    val maxConcurrentAdCalls: Int = 1,
    val timeoutGrace: Duration = Duration.ZERO,
    val timeoutGraceSigma: Double? = null,
    val timeoutGraceEmaFactor: Double? = null,
    val timeoutGraceEmaAlpha: Double = TimeoutGraceEma.ALPHA_DEFAULT,
    val timeoutGraceEmaMax: Duration? = null,
    val notificationTimeout: Duration? = null,
    adCacheCapacity: Int = 1,
    val noFill: NoFillConfig = NoFillConfig(),
    /** Must be >= 0 when set. */
    val minSettingFloorPriceThreshold: BigDecimal? = null,
    val updateOn: PriceDiscoveryUpdateOn = PriceDiscoveryUpdateOn.BOTH,
) {
    /**
     * Ad cache capacity, clamped to the number of [adCalls] and never negative.
     */
    val adCacheCapacity: Int = minOf(adCacheCapacity, adCalls.size).coerceAtLeast(0)

    /**
     * The capacity above is computed before these checks, since initializers run in declaration
     * order. For example, a capacity of 5 with 3 ad calls gives 3, and -2 gives 0; an empty list
     * would give 0 but is then rejected here.
     */
    init {
        require(adCalls.isNotEmpty()) { "adCalls must not be empty" }
        require(maxConcurrentAdCalls >= 1) { "maxConcurrentAdCalls must be >= 1" }
        require(adCalls.all { it.loadTimeout > Duration.ZERO }) { "all adCalls must have loadTimeout > 0" }
        minSettingFloorPriceThreshold?.let { require(it.signum() >= 0) { "minSettingFloorPriceThreshold must be >= 0" } }
    }
}
