package com.elvelin.inventory.navidad.core.yieldoptimizer

import java.math.BigDecimal
import kotlin.time.Duration
import kotlin.time.DurationUnit

/** Publisher custom-parameter key whose value is the floor price (CPM) of a load. */
private const val FLOOR_PRICE_KEY = "floorPrice"

/** Seconds with millisecond precision, e.g. "2.5s". */
internal fun Duration.toLogString(): String = "${toDouble(DurationUnit.SECONDS)}s"

/**
 * The floor price under [FLOOR_PRICE_KEY], read from a number or a numeric string; null when the map,
 * the key or a parseable value is missing.
 */
internal fun Map<String, Any?>?.getFloorPrice(): BigDecimal? = when (val value = this?.get(FLOOR_PRICE_KEY)) {
    is BigDecimal -> value
    is Number -> value.toString().toBigDecimalOrNull()
    is String -> value.trim().toBigDecimalOrNull()
    else -> null
}
