// Stand-in for the AppLovin SDK's AppLovinSdkSettings: verbose logging and test mode flags.
package com.applovin.sdk;

public final class AppLovinSdkSettings {
    private volatile boolean testMode;

    /** The stand-in has no verbose log to turn on, so the flag is not kept. */
    public void setVerboseLogging(boolean enabled) {
    }

    /** Stands in for the SDK's test-device registration: when on, the SDK serves test ads. */
    public void setTestMode(boolean enabled) {
        testMode = enabled;
    }
}
