package com.cyvebex.RemoteWaterMeter;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
