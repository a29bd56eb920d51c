package com.elvelin.inventory.api.adapter.errors

/**
 * Why an adapter could not show its ad: nothing loaded yet ([AD_NOT_READY]) or the network's
 * display failed ([SHOW_FAILED]).
 */
enum class AdAdapterShowErrors {
    AD_NOT_READY,
    SHOW_FAILED,
}
