package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit

/**
 * Config durations (`rFIS`, `rTIS`, `aLT`) are numbers of seconds on the wire.
 *
 * The signatures use `Duration?` on purpose: a non-null Duration compiles to a JVM `long`, and
 * Moshi would then register this adapter for `long` instead of [Duration].
 */
internal class DurationAdapter {

    @FromJson
    fun fromJson(seconds: Double): Duration? = seconds.seconds

    @ToJson
    fun toJson(value: Duration?): Double? = value?.toDouble(DurationUnit.SECONDS)
}
