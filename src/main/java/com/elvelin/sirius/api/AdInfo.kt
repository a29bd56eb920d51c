/*
 * Immutable record of one ad call; the network name and impression value may be null.
 */
package com.elvelin.sirius.api

data class AdInfo(
    val adCallId: String,
    val sdkAdapter: String,
    val adNetworkName: String?,
    val adImpressionValue: AdImpressionValue?,
)
