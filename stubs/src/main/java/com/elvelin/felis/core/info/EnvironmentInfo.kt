// Stand-in for the felis base library's EnvironmentInfo (the maker's library is served by no registry).
package com.elvelin.felis.core.info

import android.content.Context
import java.util.Locale
import javax.inject.Inject

/**
 * Facts about the library, the host app and the device, read at call time.
 */
class EnvironmentInfo @Inject constructor(private val context: Context) {

    fun getLibraryVersion(): String = LIBRARY_VERSION

    fun getAppId(): String = context.packageName

    /** The host app's version name, or "" when the package manager has none. */
    fun getAppVersionName(): String = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }.getOrNull() ?: ""

    /** The default locale's country code. */
    fun getCountryCode(): String = Locale.getDefault().country

    private companion object {
        const val LIBRARY_VERSION = "1.0.0"
    }
}
