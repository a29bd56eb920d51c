// Stand-in for the AppLovin MAX SDK's MaxError: why a load or display failed.
package com.applovin.mediation;

public interface MaxError {
    /** 204: no fill; -1001: timeout. */
    int getCode();

    String getMessage();

    int getMediatedNetworkErrorCode();

    String getMediatedNetworkErrorMessage();
}
