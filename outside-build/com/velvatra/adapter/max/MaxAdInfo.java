/*
 * Wraps a MAX ad so it can be read through IAdInfo. The constructor caches an event id, the
 * network name and a network id derived from that name. The getters read the wrapped ad on each
 * call and return empty strings, 0 or null when it is null. Currency, mediation name, secret id,
 * transaction id and encrypted eCPM are fixed values, and the country comes from the code shared
 * in MaxConst. getOriginJsonString serializes the ad, and createAdWaterfallInfo and
 * createNetworkResponseInfo turn its waterfall into nested JSON.
 */
package com.velvatra.adapter.max;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.impl.sdk.utils.BundleUtils;
import com.applovin.impl.sdk.utils.JsonUtils;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxNetworkResponseInfo;
import com.velvatra.core.api.IAdInfo;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.VELVATRAUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaxAdInfo implements IAdInfo {
    /**
     * May be null; the getters guard each access and fall back to defaults.
     */
    MaxAd maxAd;
    String eventId;
    String networkName;
    /**
     * Derived once at construction from networkName by VELVATRAUtil.getNetworkFirmId and returned
     * as is by getNetworkFirmId.
     */
    int networkId;

    public MaxAdInfo(MaxAd maxAd) {
        this.maxAd = maxAd;
        eventId = MaxUtil.getEventId(maxAd);
        // Must run after maxAd is assigned, because formatNetworkInfo reads that field.
        formatNetworkInfo();
    }

    private void formatNetworkInfo() {
        // Starts empty so that a null ad passes "" rather than null to the id lookup.
        String networkName = "";
        if(maxAd != null) {
            networkName = maxAd.getNetworkName();
        }

        this.networkName = networkName;
        networkId = VELVATRAUtil.getNetworkFirmId(this.networkName);
    }

    private JSONObject createAdWaterfallInfo(MaxAdWaterfallInfo adWaterfallInfo) {
        JSONObject adWaterfallInfoJson = new JSONObject();
        // A null waterfall gives an empty object rather than null, so waterfallInfo in the origin
        // JSON is still an object.
        if (adWaterfallInfo == null) {
            return adWaterfallInfoJson;
        }

        JsonUtils.putString(adWaterfallInfoJson, "name", adWaterfallInfo.getName());
        JsonUtils.putString(adWaterfallInfoJson, "testName", adWaterfallInfo.getTestName());

        JSONArray networkResponseInfoJson = new JSONArray();
        // Adds one JSON entry per network response, in the order the waterfall lists them.
        for (MaxNetworkResponseInfo networkResponseInfo : adWaterfallInfo.getNetworkResponses()) {
            networkResponseInfoJson.put(createNetworkResponseInfo(networkResponseInfo));
        }

        JsonUtils.putJsonArray(adWaterfallInfoJson, "networkResponses", networkResponseInfoJson);
        // Latency is written as a decimal string, so 250 ms becomes "250"; the load state and
        // error code are written the same way.
        JsonUtils.putString(adWaterfallInfoJson, "latencyMillis", String.valueOf(adWaterfallInfo.getLatencyMillis()));
        return adWaterfallInfoJson;
    }

    private JSONObject createNetworkResponseInfo(MaxNetworkResponseInfo networkResponseInfo) {
        JSONObject networkResponseInfoJson = new JSONObject();
        // The load state is stored as its enum ordinal, so the number depends on the enum's
        // declaration order; the first constant becomes "0".
        JsonUtils.putString(networkResponseInfoJson, "adLoadState", Integer.toString(networkResponseInfo.getAdLoadState().ordinal()));
        // The mediatedNetwork key is left out when there is no mediated network; the error key
        // below is left out in the same way when there is no error.
        if (networkResponseInfo.getMediatedNetwork() != null) {
            JSONObject mediatedNetworkJson = new JSONObject();
            JsonUtils.putString(mediatedNetworkJson, "name", networkResponseInfo.getMediatedNetwork().getName());
            JsonUtils.putString(mediatedNetworkJson, "adapterClassName", networkResponseInfo.getMediatedNetwork().getAdapterClassName());
            JsonUtils.putString(mediatedNetworkJson, "adapterVersion", networkResponseInfo.getMediatedNetwork().getAdapterVersion());
            JsonUtils.putString(mediatedNetworkJson, "sdkVersion", networkResponseInfo.getMediatedNetwork().getSdkVersion());
            JsonUtils.putJSONObject(networkResponseInfoJson, "mediatedNetwork", mediatedNetworkJson);
        }

        // The credentials Bundle is converted into a nested JSON object.
        JsonUtils.putJSONObject(networkResponseInfoJson, "credentials", BundleUtils.toJSONObject(networkResponseInfo.getCredentials()));
        JsonUtils.putBoolean(networkResponseInfoJson, "isBidding", networkResponseInfo.isBidding());

        MaxError error = networkResponseInfo.getError();
        if (error != null) {
            JSONObject errorJson = new JSONObject();
            JsonUtils.putString(errorJson, "errorMessage", error.getMessage());
            JsonUtils.putString(errorJson, "adLoadFailureInfo", error.getAdLoadFailureInfo());
            JsonUtils.putString(errorJson, "errorCode", Integer.toString(error.getCode()));
            JsonUtils.putJSONObject(networkResponseInfoJson, "error", errorJson);
        }
        JsonUtils.putString(networkResponseInfoJson, "latencyMillis", String.valueOf(networkResponseInfo.getLatencyMillis()));
        return networkResponseInfoJson;
    }

    @Override
    public double getRevenue() {
        if (maxAd != null) {
            return maxAd.getRevenue();
        }
        return 0;
    }

    @NonNull
    @Override
    public String getMediationPlacementId() {
        if (maxAd != null) {
            return maxAd.getAdUnitId();
        }
        return "";
    }

    @NonNull
    @Override
    public String getNetworkPlacementId() {
        if (maxAd != null) {
            return maxAd.getNetworkPlacement();
        }
        return "";
    }

    @Override
    public String getCurrency() {
        return "USD";
    }

    @Override
    public int getBiddingType() {
        // Maps the precision string to a code: "publisher_defined" gives 0, "undefined" or ""
        // gives -1, and any other value gives 2.
        String revenuePrecision = getRevenuePrecision();

        // The literal comes first and matching ignores case, so "UNDEFINED" gives -1, while a null
        // precision matches neither branch and gives 2.
        if ("publisher_defined".equalsIgnoreCase(revenuePrecision)) {
            return 0;
        } else if ("undefined".equalsIgnoreCase(revenuePrecision) ||
                "".equalsIgnoreCase(revenuePrecision)) {
            return -1;
        }

        return 2;
    }

    @Override
    public String getRevenuePrecision() {
        if (maxAd != null) {
            return maxAd.getRevenuePrecision();
        }
        return "";
    }

    @NonNull
    @Override
    public String getNetworkFirmName() {
        if (maxAd != null) {
            return maxAd.getNetworkName();
        }
        return "";
    }

    @Override
    public String getNetworkTransId() {
        return "";
    }

    @Override
    public int getNetworkFirmId() {
        return networkId;
    }

    @Override
    public String getCountry() {
        // MaxConst holds null until setCountryCode has run, so that case is returned as an empty
        // string.
        String code = MaxConst.getCountryCode();
        if (code == null) {
            return "";
        }
        return code;
    }

    @Override
    public String getMediationName() {
        return "Max";
    }

    @Override
    public int getMediationSecretId() {
        return 0;
    }

    @NonNull
    @Override
    public String getMediationEncEcpmInfo() {
        return "";
    }

    @Nullable
    @Override
    public MCAdFormat getFormat() {
        // Compares formats by identity; a null ad, a null format or any format not listed here
        // gives null.
        if (maxAd != null) {
            MaxAdFormat maxAdFormat = maxAd.getFormat();
            if (maxAdFormat != null) {
                if (maxAdFormat == MaxAdFormat.REWARDED) {
                    return MCAdFormat.REWARDED;
                } else if (maxAdFormat == MaxAdFormat.REWARDED_INTERSTITIAL) {
                    return MCAdFormat.REWARDED_INTERSTITIAL;
                } else if (maxAdFormat == MaxAdFormat.INTERSTITIAL) {
                    return MCAdFormat.INTERSTITIAL;
                } else if (maxAdFormat == MaxAdFormat.APP_OPEN) {
                    return MCAdFormat.APP_OPEN;
                } else if (maxAdFormat == MaxAdFormat.NATIVE) {
                    return MCAdFormat.NATIVE;
                } else if (maxAdFormat == MaxAdFormat.BANNER) {
                    return MCAdFormat.BANNER;
                } else if (maxAdFormat == MaxAdFormat.MREC) {
                    return MCAdFormat.MREC;
                }
            }
        }

        return null;
    }

    @Override
    public Map<String, Object> getMediationExtraMap() {
        // Callers get null, not an empty map.
        return null;
    }

    @Override
    public String getScenarioId() {
        if (maxAd != null) {
            return maxAd.getPlacement();
        }
        return "";
    }

    @Override
    public String getOriginJsonString() {
        JSONObject jsonObject;
        // Any Throwable raised while building is printed, and the method then returns an empty
        // string instead of partial JSON.
        try {
            jsonObject = new JSONObject();
            // With a null ad no keys are added, so the result is "{}".
            if (maxAd != null) {
                jsonObject.put("eventId", eventId);
                // revenue, adUnitId and countryCode go through this class's getters; the other
                // keys read the ad directly.
                jsonObject.put("revenue", getRevenue());
                jsonObject.put("adUnitId", getMediationPlacementId());
                jsonObject.put("creativeId", maxAd.getCreativeId());
                jsonObject.put("adFormat", maxAd.getFormat().getLabel());
                jsonObject.put("networkName", maxAd.getNetworkName());
                jsonObject.put("networkPlacement", maxAd.getNetworkPlacement());
                jsonObject.put("placement", maxAd.getPlacement());
                jsonObject.put("waterfallInfo", createAdWaterfallInfo(maxAd.getWaterfall()));
                jsonObject.put("adReviewCreativeId", maxAd.getAdReviewCreativeId());
                jsonObject.put("dspId", maxAd.getDspId());
                jsonObject.put("dspName", maxAd.getDspName());
                jsonObject.put("requestLatencyMillis", maxAd.getRequestLatencyMillis());
                jsonObject.put("revenuePrecision", maxAd.getRevenuePrecision());
                jsonObject.put("size", maxAd.getSize());

                // Comes from the process-wide value in MaxConst, not from the ad.
                jsonObject.put("countryCode", getCountry());
            }
            return jsonObject.toString();
        } catch (Throwable t) {
            t.printStackTrace();
            return "";
        }
    }
}
