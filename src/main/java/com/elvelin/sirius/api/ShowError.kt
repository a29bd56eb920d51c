package com.elvelin.sirius.api

/**
 * Why a show failed, as the ad listeners report it.
 */
enum class ShowError {
    /** No loaded ad was ready when show was called. */
    NOT_READY,
    SHOW_FAILED,
}
