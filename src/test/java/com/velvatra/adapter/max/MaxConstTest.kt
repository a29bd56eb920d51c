/*
 * Sets the default locale to sl_SI and expects MaxConst to report "SI" from the SDK instance, and
 * passing null must give an empty code. The finally block restores the locale so later tests see
 * the old one.
 */
package com.velvatra.adapter.max

import com.applovin.sdk.AppLovinSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class MaxConstTest {
    @Test
    fun countryCodeComesFromAppLovinAndIsEmptyOnFailure() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("sl", "SI"))
        try {
            MaxConst.setCountryCode(AppLovinSdk.getInstance(null))
            assertEquals("SI", MaxConst.getCountryCode())
        } finally {
            Locale.setDefault(locale)
        }
        MaxConst.setCountryCode(null)
        assertEquals("", MaxConst.getCountryCode())
    }
}
