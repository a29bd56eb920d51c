// Stand-in for the AppLovin SDK's AppLovinSdkConfiguration: what initialisation learned.
package com.applovin.sdk;

import java.util.Locale;

public final class AppLovinSdkConfiguration {
    /** The default locale's country, e.g. "US". */
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }
}
