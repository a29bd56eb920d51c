// Stand-in for the felis base library's FelisDisplayObstructions (the maker's library is served by no registry).
package com.elvelin.felis.ui.obstructions

import android.app.Activity

/**
 * The display cutouts of an activity's window as safe insets in px (0 where there is none),
 * taken in [orientation], the activity's configuration orientation at the time.
 */
class FelisDisplayObstructions private constructor(
    val orientation: Int,
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
) {
    companion object {
        /** Reads the cutout of [activity]'s window now. */
        @JvmStatic
        fun getInstance(activity: Activity): FelisDisplayObstructions {
            val cutout = activity.window?.decorView?.rootWindowInsets?.displayCutout
            return FelisDisplayObstructions(
                orientation = activity.resources.configuration.orientation,
                left = cutout?.safeInsetLeft ?: 0,
                top = cutout?.safeInsetTop ?: 0,
                right = cutout?.safeInsetRight ?: 0,
                bottom = cutout?.safeInsetBottom ?: 0,
            )
        }
    }
}
