/*
 * Wraps MAX's rewarded ad for one ad unit id. load and show store the caller's listener in a field
 * and then start the SDK call, so the wrapper's own callbacks reach whoever called last. Load
 * results go to the load listener, display, click, hide, reward and display failure go to the
 * impression listener, and revenue goes to a separately set listener. Because instances are shared
 * per ad unit id, a later caller's listener replaces the earlier one.
 */
package com.velvatra.adapter.max;

import android.util.Log;

import androidx.annotation.NonNull;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one wrapper per ad unit id until it is destroyed. The MAX listeners are registered
 * once in the constructor and forward to whatever listener fields are current.
 */
public class MaxMCRewardedAd {
    private final MaxRewardedAd mMaxRewardedAd;
    /**
     * mLoadListener gets onAdLoaded and onAdLoadFailed; mImpressionListener gets the display,
     * click, hide, display-failed and reward callbacks.
     */
    private MaxRewardedAdListener mImpressionListener, mLoadListener;
    private MaxAdRevenueListener mAdRevenueListener;
    /**
     * Guarded by the class lock: the static synchronized getInstance and the synchronized block in
     * destroy both lock MaxMCRewardedAd.class.
     */
    private final static Map<String, MaxMCRewardedAd> sMaxRewardedAdMap = new HashMap<>();

    private MaxMCRewardedAd(String adUnitId) {
        mMaxRewardedAd = MaxRewardedAd.getInstance(adUnitId);

        mMaxRewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(@NonNull MaxAd ad) {
                if (mAdRevenueListener != null) {
                    mAdRevenueListener.onAdRevenuePaid(ad);
                }
            }
        });

        mMaxRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onUserRewarded(@NonNull MaxAd maxAd, @NonNull MaxReward maxReward) {
                if (mImpressionListener != null) {
                    mImpressionListener.onUserRewarded(maxAd, maxReward);
                }
            }

            @Override
            public void onAdLoaded(@NonNull MaxAd maxAd) {
                if (mLoadListener != null) {
                    mLoadListener.onAdLoaded(maxAd);
                }
            }

            @Override
            public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError maxError) {
                // Every load failure is logged, even when no load listener is set.
                Log.e("MaxMCRewardedAd", "onAdLoadFailed: " + maxError);
                if (mLoadListener != null) {
                    mLoadListener.onAdLoadFailed(adUnitId, maxError);
                }
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd maxAd) {
                if (mImpressionListener != null) {
                    mImpressionListener.onAdDisplayed(maxAd);
                }
            }

            @Override
            public void onAdClicked(@NonNull MaxAd maxAd) {
                if (mImpressionListener != null) {
                    mImpressionListener.onAdClicked(maxAd);
                }
            }

            @Override
            public void onAdHidden(@NonNull MaxAd maxAd) {
                if (mImpressionListener != null) {
                    mImpressionListener.onAdHidden(maxAd);
                }
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd maxAd, @NonNull MaxError maxError) {
                if (mImpressionListener != null) {
                    mImpressionListener.onAdDisplayFailed(maxAd, maxError);
                }
            }
        });
    }

    synchronized public static MaxMCRewardedAd getInstance(String adUnitId) {
        if (!sMaxRewardedAdMap.containsKey(adUnitId)) {
            MaxMCRewardedAd maxMCRewardedAd = new MaxMCRewardedAd(adUnitId);
            sMaxRewardedAdMap.put(adUnitId, maxMCRewardedAd);
            return maxMCRewardedAd;
        } else {
            return sMaxRewardedAdMap.get(adUnitId);
        }
    }

    /**
     * The wrapper leaves the map, so getInstance makes a new one for this ad unit id afterwards.
     */
    public void destroy() {
        mMaxRewardedAd.destroy();
        synchronized (MaxMCRewardedAd.class) {
            // Removes by value because the wrapper does not keep its ad unit id; each wrapper is
            // stored under one key only, so this drops exactly its own entry.
            sMaxRewardedAdMap.values().remove(this);
        }
    }

    public void setExtraParameter(@NonNull String key, String value) {
        mMaxRewardedAd.setExtraParameter(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        mMaxRewardedAd.setLocalExtraParameter(key, value);
    }

    public boolean isReady() {
        if (mMaxRewardedAd != null) {
            return mMaxRewardedAd.isReady();
        }
        return false;
    }

    public void load(MaxRewardedAdListener listener) {
        // Set before loadAd so that the callbacks from this load reach the new listener; a later
        // load replaces it.
        mLoadListener = listener;
        mMaxRewardedAd.loadAd();
    }

    public void show(String placement, String customData, MaxRewardedAdListener listener) {
        // Set before showAd for the same reason; the impression listener stays in place until the
        // next show.
        mImpressionListener = listener;
        mMaxRewardedAd.showAd(placement, customData);
    }

    public void setImpressionRevenueListener(MaxAdRevenueListener listener) {
        mAdRevenueListener = listener;
    }
}
