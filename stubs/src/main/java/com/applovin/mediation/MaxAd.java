// Stand-in for the AppLovin MAX SDK's MaxAd: a loaded ad as the SDK describes it.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public interface MaxAd {
    String getNetworkName();

    MaxAdFormat getFormat();

    AppLovinSdkUtils.Size getSize();

    String getNetworkPlacement();

    String getPlacement();

    String getCreativeId();

    String getAdReviewCreativeId();

    /** Revenue of one impression in USD. */
    double getRevenue();

    /** "exact", "estimated", "publisher_defined" or "undefined". */
    String getRevenuePrecision();

    String getDspName();

    String getDspId();
}
