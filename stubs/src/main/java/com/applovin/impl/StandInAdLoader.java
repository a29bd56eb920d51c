// Stand-in for the AppLovin MAX SDK's ad serving: loads and shows one test ad at a time,
// answering every call on the main looper.
package com.applovin.impl;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A load fills with a test ad (network "AppLovin", revenue 0.002 USD, precision "exact") unless
 * the "floor_price" extra parameter, a CPM, is above the test ad's CPM (2.0): then it fails with
 * code 204.
 */
public final class StandInAdLoader {
    private static final double TEST_REVENUE = 0.002;
    private static final int NO_FILL = 204;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private final MaxAdFormat format;
    private final Map<String, String> extraParameters = new HashMap<>();
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private boolean destroyed;

    public StandInAdLoader(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    /** Answers on the main looper; onFill (may be null) runs after the listener heard of a fill. */
    public void load(Runnable onFill) {
        MAIN.post(() -> {
            if (destroyed || listener == null) return;
            if (floorPrice() > TEST_REVENUE * 1000) {
                listener.onAdLoadFailed(adUnitId, new StandInError(NO_FILL, "No fill"));
                return;
            }
            loadedAd = new TestAd(adUnitId, format);
            listener.onAdLoaded(loadedAd);
            if (onFill != null) onFill.run();
        });
    }

    public boolean isReady() {
        return loadedAd != null && !destroyed;
    }

    /**
     * Shows the loaded ad: reports displayed, revenue, the reward (rewarded listeners) and then
     * hidden, each on the main looper. Does nothing when no ad is ready.
     */
    public void show() {
        if (!isReady()) return;
        MaxAd ad = loadedAd;
        loadedAd = null;
        reportImpression(ad);
        MAIN.post(() -> {
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() { });
            }
        });
        MAIN.post(() -> {
            if (listener != null) listener.onAdHidden(ad);
        });
    }

    /** Reports the loaded ad's display and its revenue, for banners that stay on screen. */
    public void reportImpression() {
        if (isReady()) reportImpression(loadedAd);
    }

    public void destroy() {
        destroyed = true;
        loadedAd = null;
    }

    private void reportImpression(MaxAd ad) {
        MAIN.post(() -> {
            if (listener != null) listener.onAdDisplayed(ad);
        });
        MAIN.post(() -> {
            if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
    }

    private double floorPrice() {
        String floor = extraParameters.get("floor_price");
        try {
            return floor == null ? 0.0 : Double.parseDouble(floor);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    private static final class TestAd implements MaxAd {
        private final String adUnitId;
        private final MaxAdFormat format;

        TestAd(String adUnitId, MaxAdFormat format) {
            this.adUnitId = adUnitId;
            this.format = format;
        }

        @Override public String getNetworkName() { return "AppLovin"; }
        @Override public MaxAdFormat getFormat() { return format; }
        @Override public AppLovinSdkUtils.Size getSize() { return format.getSize(); }
        @Override public String getNetworkPlacement() { return adUnitId; }
        @Override public String getPlacement() { return null; }
        @Override public String getCreativeId() { return "test-creative"; }
        @Override public String getAdReviewCreativeId() { return null; }
        @Override public double getRevenue() { return TEST_REVENUE; }
        @Override public String getRevenuePrecision() { return "exact"; }
        @Override public String getDspName() { return null; }
        @Override public String getDspId() { return null; }
    }

    private static final class StandInError implements MaxError {
        private final int code;
        private final String message;

        StandInError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override public int getCode() { return code; }
        @Override public String getMessage() { return message; }
        @Override public int getMediatedNetworkErrorCode() { return 0; }
        @Override public String getMediatedNetworkErrorMessage() { return ""; }
        @Override public String toString() { return "MaxError{code=" + code + ", message=" + message + "}"; }
    }
}
