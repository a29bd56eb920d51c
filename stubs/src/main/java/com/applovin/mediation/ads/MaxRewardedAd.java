// Stand-in for the AppLovin MAX SDK's MaxRewardedAd: a full-screen ad that grants a reward
// (behaviour in StandInAdLoader). Each getInstance call returns a new ad.
package com.applovin.mediation.ads;

import com.applovin.impl.StandInAdLoader;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private final StandInAdLoader loader;

    private MaxRewardedAd(String adUnitId) {
        loader = new StandInAdLoader(adUnitId, MaxAdFormat.REWARDED);
    }

    public static MaxRewardedAd getInstance(String adUnitId) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        loader.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        loader.setRevenueListener(listener);
    }

    public void setExtraParameter(String key, String value) {
        loader.setExtraParameter(key, value);
    }

    /** Local extra parameters only reach the SDK's mediated adapters, which the stand-in has none of. */
    public void setLocalExtraParameter(String key, Object value) {
    }

    public void loadAd() {
        loader.load(null);
    }

    public boolean isReady() {
        return loader.isReady();
    }

    public void showAd() {
        loader.show();
    }

    public void showAd(String placement, String customData) {
        loader.show();
    }

    public void destroy() {
        loader.destroy();
    }
}
