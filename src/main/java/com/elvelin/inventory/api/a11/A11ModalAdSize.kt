package com.elvelin.inventory.api.a11

/**
 * Size of an ad shown in the modal host view: a banner size or the MREC.
 * Sizes have value equality, so applying an equal size again is recognised as no change.
 */
sealed interface A11ModalAdSize

/**
 * Banner sizes. [Standard] is 320 x 50 dp; the adaptive sizes span [AnchoredAdaptive.widthDp] and
 * let the network pick the height (at most [InlineAdaptive.maxHeightDp] for inline banners).
 */
sealed interface A11BannerAdSize : A11ModalAdSize {
    data object Standard : A11BannerAdSize

    data class AnchoredAdaptive(val widthDp: Int) : A11BannerAdSize

    data class InlineAdaptive(val widthDp: Int, val maxHeightDp: Int) : A11BannerAdSize
}

/**
 * The 300 x 250 dp medium rectangle.
 */
internal data object A11MrecSize : A11ModalAdSize
