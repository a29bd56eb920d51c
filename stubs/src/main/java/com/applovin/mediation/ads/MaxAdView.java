// Stand-in for the AppLovin MAX SDK's MaxAdView: a banner, a real View that loads like the other
// ads (StandInAdLoader) and reports its display and revenue once the loaded banner is attached to a window.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.impl.StandInAdLoader;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final StandInAdLoader loader;
    private boolean impressionReported;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        loader = new StandInAdLoader(adUnitId, MaxAdFormat.BANNER);
    }

    public void setListener(MaxAdViewAdListener listener) {
        loader.setListener(listener);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        loader.setRevenueListener(listener);
    }

    public void setExtraParameter(String key, String value) {
        loader.setExtraParameter(key, value);
    }

    public void loadAd() {
        impressionReported = false;
        loader.load(this::reportImpressionIfVisible);
    }

    public void destroy() {
        loader.destroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportImpressionIfVisible();
    }

    private void reportImpressionIfVisible() {
        if (impressionReported || !isAttachedToWindow() || !loader.isReady()) return;
        impressionReported = true;
        loader.reportImpression();
    }
}
