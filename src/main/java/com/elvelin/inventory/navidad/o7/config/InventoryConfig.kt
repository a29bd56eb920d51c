package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.JsonClass
import kotlin.time.Duration

/**
 * The SDK config as the backend serves it. Parsed and written by the checked-in
 * [InventoryConfigJsonAdapter] (keys `nAV`, `aAV`, `nFCRE`, `tC`, `rFIS`, `rTIS`, `v`, `aUs`,
 * `lastFetchedAt`), so codegen skips this class. Every parameter has a default, and the order and
 * JVM types of the parameters are what the adapter's reflective constructor lookup expects.
 *
 * @property lastFetchedAt wall-clock time in ms at which the config was fetched; 0 when never fetched.
 */
@JsonClass(generateAdapter = true, generator = "checked-in")
data class InventoryConfig(
    val navidadVersion: String? = null,
    val appVersion: String? = null,
    val nonFatalCrashReportingEnabled: Boolean? = null,
    val telemetryConfig: TelemetryConfig? = null,
    val configRefreshInterval: Duration? = null,
    val configRetryInterval: Duration? = null,
    val variant: String? = null,
    val serializedConfigAdUnits: List<AdUnit> = emptyList(),
    val lastFetchedAt: Long = 0L,
)
