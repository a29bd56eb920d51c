package com.elvelin.inventory.api.errors

/**
 * Why a show failed: no ad was ready, or the ad network failed to show it.
 */
enum class ShowCode(override val id: String) : SiriusErrorCode {
    NOT_READY("show-not-ready"),
    SHOW_FAILED("show-failed"),
}
