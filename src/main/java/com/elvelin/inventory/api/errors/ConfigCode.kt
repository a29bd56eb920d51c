package com.elvelin.inventory.api.errors

/**
 * Why the config could not be obtained.
 */
enum class ConfigCode(override val id: String) : SiriusErrorCode {
    /** The backend refused the app key (HTTP 403). */
    APP_KEY_MISMATCH("config-app-key-mismatch"),

    /** No accepted HTTPS host URL is known, so nothing can be fetched. */
    INVALID_HOST_URL("config-invalid-host-url"),

    /** The config JSON could not be parsed. */
    PARSE_FAILED("config-parse-failed"),

    /** Any other fetch failure: an unexpected HTTP status or an I/O error. */
    FETCH_FAILED_UNKNOWN("config-fetch-failed-unknown"),
}
