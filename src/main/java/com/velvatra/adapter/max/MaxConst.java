/*
 * Holds one process-wide country code from the AppLovin SDK configuration; it is null until set
 * and empty if reading it throws.
 */
package com.velvatra.adapter.max;

import com.applovin.sdk.AppLovinSdk;

public class MaxConst {
    private static String countryCode;

    public static void setCountryCode(AppLovinSdk appLovinSdk) {
        try {
            countryCode = appLovinSdk.getConfiguration().getCountryCode();
        } catch (Throwable t) {
            countryCode = "";
        }
    }

    public static String getCountryCode() {
        return countryCode;
    }
}
