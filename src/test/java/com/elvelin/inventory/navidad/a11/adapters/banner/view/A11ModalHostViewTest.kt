/*
 * Checks A11ModalHostView under Robolectric at xhdpi: how applyAdSize rewrites the host's own
 * layout params, and how setRenderedAdView adopts, refuses or clears an ad view. JUnit makes a new
 * instance per test, so each test gets a fresh host.
 */
package com.elvelin.inventory.navidad.a11.adapters.banner.view

import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.elvelin.inventory.api.a11.A11MrecSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class A11ModalHostViewTest {
    private val context = RuntimeEnvironment.getApplication()
    private val host = A11ModalHostView(context)

    @Test
    fun aSizeKeepsOnlyTheMarginsAndFillsTheWidth() {
        host.layoutParams = MarginLayoutParams(10, 10).apply { setMargins(1, 2, 3, 4) }
        host.applyAdSize(A11MrecSize)
        val params = host.layoutParams as MarginLayoutParams
        // At xhdpi's 2 px per dp, the expected 500 px height and minimum height are 250 dp; width
        // becomes MATCH_PARENT while margins 1, 2, 3, 4 survive.
        assertEquals(listOf(MATCH_PARENT, 500, 1, 2, 3, 4, 500), params.run {
            listOf(width, height, leftMargin, topMargin, rightMargin, bottomMargin, host.minimumHeight)
        })
    }

    @Test
    fun theAdViewMovesInCenteredAndWrappedOrTheHostStaysEmpty() {
        val fromFrame = View(context)
        FrameLayout(context).addView(fromFrame, FrameLayout.LayoutParams(MATCH_PARENT, 30, Gravity.BOTTOM))
        host.setRenderedAdView(fromFrame)
        assertSame(fromFrame, host.getChildAt(0))
        (fromFrame.layoutParams as FrameLayout.LayoutParams).run {
            // A view from a FrameLayout is moved in: height 30 stays, MATCH_PARENT width becomes
            // WRAP_CONTENT, BOTTOM gains CENTER_HORIZONTAL.
            assertEquals(listOf(WRAP_CONTENT, 30, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL), listOf(width, height, gravity))
        }

        val inLinear = View(context).also { LinearLayout(context).addView(it, 40, 20) }
        host.setRenderedAdView(inLinear)
        // A view still held by a LinearLayout is refused, and the previous child is dropped too.
        assertEquals(0, host.childCount)
        (inLinear.parent as LinearLayout).removeView(inLinear)
        host.setRenderedAdView(inLinear)
        // Once detached it is accepted, keeping 40 by 20 and gaining horizontal centring.
        assertEquals(Gravity.CENTER_HORIZONTAL, (inLinear.layoutParams as FrameLayout.LayoutParams).gravity)
        assertEquals(listOf(40, 20), listOf(inLinear.layoutParams.width, inLinear.layoutParams.height))
        host.setRenderedAdView(null)
        assertEquals(0, host.childCount)
    }
}
