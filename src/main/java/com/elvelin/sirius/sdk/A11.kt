/*
 * Singleton that forwards each A11Api call to the instance createA11Api builds when the object
 * initializes; the lint suppression covers that static reference.
 */
package com.elvelin.sirius.sdk

import android.annotation.SuppressLint
import com.elvelin.sirius.api.A11Api

@SuppressLint("StaticFieldLeak")
object A11 : A11Api by createA11Api()
