/*
 * MREC ad contract shaped like the banner one, but with no size setting; its View is exposed as
 * view.
 */
package com.elvelin.sirius.api

import android.app.Activity
import android.view.View

interface MrecAd {

    var customParameters: Map<String, Any>
    var listener: MrecAdListener
    val view: View

    fun load(activity: Activity)
    fun show(activity: Activity)

}
