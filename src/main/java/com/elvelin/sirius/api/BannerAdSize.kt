package com.elvelin.sirius.api

/**
 * Size of a banner. Sizes compare by value.
 */
sealed class BannerAdSize {
    /** The standard 50 dp high banner. */
    data object Standard : BannerAdSize()

    /** An adaptive banner anchored at the screen's edge, [widthDp] wide. */
    data class AnchoredAdaptive(val widthDp: Int) : BannerAdSize()

    /** An adaptive banner inside content, [widthDp] wide and at most [maxHeightDp] high. */
    data class InlineAdaptive(val widthDp: Int, val maxHeightDp: Int) : BannerAdSize()
}
