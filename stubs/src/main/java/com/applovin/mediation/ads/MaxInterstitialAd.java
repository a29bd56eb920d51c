// Stand-in for the AppLovin MAX SDK's MaxInterstitialAd: a full-screen ad (behaviour in StandInAdLoader).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.impl.StandInAdLoader;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

/**
 * Hands each call to one StandInAdLoader and ignores the activity, unlike the SDK, which shows the
 * ad over it.
 */
public class MaxInterstitialAd {
    private final StandInAdLoader loader;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        loader = new StandInAdLoader(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
        loader.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        loader.setRevenueListener(listener);
    }

    public void setExtraParameter(String key, String value) {
        loader.setExtraParameter(key, value);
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

    public void destroy() {
        loader.destroy();
    }
}
