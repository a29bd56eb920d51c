// Stand-in for the AppLovin SDK's AppLovinSdkSettings: verbose logging and test mode flags.
package com.applovin.sdk;

public final class AppLovinSdkSettings {
    private volatile boolean verboseLogging;
    private volatile boolean testMode;

    public void setVerboseLogging(boolean enabled) {
        verboseLogging = enabled;
    }

    /** Stands in for the SDK's test-device registration: when on, the SDK serves test ads. */
    public void setTestMode(boolean enabled) {
        testMode = enabled;
    }
}
