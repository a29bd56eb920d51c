package com.elvelin.inventory.api.errors

/**
 * A kind of SDK error. Implemented by enums such as [ConfigCode], so a `when` can match the
 * constants directly.
 */
interface SiriusErrorCode {
    /** Stable identifier of the error, used in logs and telemetry. */
    val id: String
}
