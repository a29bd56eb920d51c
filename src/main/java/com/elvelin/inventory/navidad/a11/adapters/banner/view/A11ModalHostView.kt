/*
 * Hosts at most one rendered ad view, centred horizontally, and sizes itself to fit a modal ad
 * size. setRenderedAdView takes the incoming view out of any FrameLayout parent, adjusts its
 * layout params and adds it. applyAdSize replaces the host's own layout params with a full-width
 * height derived from the size, keeping any margins it already had. The last applied size is
 * remembered, so applying an equal size again does nothing.
 */
package com.elvelin.inventory.navidad.a11.adapters.banner.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.api.a11.A11ModalAdSize
import com.elvelin.inventory.api.a11.A11MrecSize

import kotlin.math.roundToInt

import timber.log.Timber

internal class A11ModalHostView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The size from the last applyAdSize call; it is null until the first call, so that first call
     * always resizes the host.
     */
    private var adSize: A11ModalAdSize? = null

    /**
     * Turning off clipping to bounds and padding lets a child that is larger than the host, such
     * as a wrap_content creative inside a fixed 50dp host, draw past the host's edges.
     */
    init {
        clipChildren = false
        clipToPadding = false
    }

    /**
     * The old content is always cleared first, so passing null simply leaves the host empty and
     * triggers a relayout.
     */
    fun setRenderedAdView(adView: View?) {
        removeAllViews()

        if (adView == null) {
            requestLayout()
            return
        }

        (adView.parent as? FrameLayout)?.removeView(adView)

        // A parent that is still set after the removal above means the view sits in a container
        // that is not a FrameLayout. The problem is reported through Timber.wtf and the view is
        // not added, so the host stays empty.
        val currentParent = adView.parent
        if (currentParent != null && currentParent !== this) {
            Timber.wtf(
                IllegalStateException(
                    "Ad view already has a different parent: ${currentParent.javaClass.name}"
                )
            )
            return
        }

        addView(adView, normalizeChildLayoutParams(adView))
        requestLayout()
    }

    fun clearRenderedAdView() {
        removeAllViews()
        requestLayout()
    }

    fun applyAdSize(adSize: A11ModalAdSize) {
        if (this.adSize == adSize) return

        this.adSize = adSize
        applyAdSizeToHost(adSize)
    }

    /**
     * Any width or height of zero or less becomes WRAP_CONTENT. For example, MATCH_PARENT (-1) and
     * 0 both turn into WRAP_CONTENT, while WRAP_CONTENT (-2) stays as it is.
     */
    private fun normalizeChildLayoutParams(child: View): FrameLayout.LayoutParams {
        val existing = child.layoutParams

        return when (existing) {
            is FrameLayout.LayoutParams -> existing.apply {
                if (width <= 0) width = LayoutParams.WRAP_CONTENT
                if (height <= 0) height = LayoutParams.WRAP_CONTENT
                // FrameLayout params are changed in place and CENTER_HORIZONTAL is OR-ed into
                // their existing gravity; other params types are copied and their gravity is
                // overwritten.
                gravity = gravity or Gravity.CENTER_HORIZONTAL
            }

            null -> {
                LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL
                )
            }

            else -> {
                LayoutParams(existing).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    if (width <= 0) width = LayoutParams.WRAP_CONTENT
                    if (height <= 0) height = LayoutParams.WRAP_CONTENT
                }
            }
        }
    }

    private fun applyAdSizeToHost(adSize: A11ModalAdSize) {
        val existingLayoutParams = layoutParams
        val newLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            resolveHostHeightPx(adSize)
        )

        // The host's margins are carried over, so only its size changes.
        if (existingLayoutParams is MarginLayoutParams) {
            newLayoutParams.marginStart = existingLayoutParams.marginStart
            newLayoutParams.topMargin = existingLayoutParams.topMargin
            newLayoutParams.marginEnd = existingLayoutParams.marginEnd
            newLayoutParams.bottomMargin = existingLayoutParams.bottomMargin
        }

        layoutParams = newLayoutParams
        minimumHeight = resolveMinimumHostHeightPx(adSize)
        requestLayout()
    }

    /**
     * Every banner size gets at least 50dp, so adaptive banners, whose height is WRAP_CONTENT,
     * still reserve space before any content is shown.
     */
    private fun resolveMinimumHostHeightPx(size: A11ModalAdSize): Int = when (size) {
        is A11BannerAdSize -> dpToPx(50)
        A11MrecSize -> dpToPx(250)
    }

    private fun resolveHostHeightPx(size: A11ModalAdSize): Int {
        return when (size) {
            is A11BannerAdSize.AnchoredAdaptive,
            is A11BannerAdSize.InlineAdaptive -> LayoutParams.WRAP_CONTENT

            A11BannerAdSize.Standard -> dpToPx(50)
            A11MrecSize -> dpToPx(250)
        }
    }

    /**
     * For example, at density 2.75, 50dp gives 137.5, which rounds to 138 px.
     */
    private fun dpToPx(dp: Int): Int {
        return (dp * resources.displayMetrics.density).roundToInt()
    }
}
