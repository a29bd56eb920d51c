package com.elvelin.inventory.navidad.o7.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Lifecycle telemetry settings (config key `tC`). Events are sent only when [enabled]; their
 * `eventData` only when [detailedDataEnabled] too.
 */
@JsonClass(generateAdapter = true)
data class TelemetryConfig(
    @Json(name = "e") val enabled: Boolean = false,
    @Json(name = "dDE") val detailedDataEnabled: Boolean = false,
)
