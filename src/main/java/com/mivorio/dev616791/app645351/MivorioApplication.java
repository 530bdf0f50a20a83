package com.mivorio.dev616791.app645351;

import android.app.Application;

/**
 * The application: reachable from code that has no context of its own, and holder of the app's
 * one interstitial helper and image cache.
 */
public class MivorioApplication extends Application {
    private static MivorioApplication instance;
    private final InterstitialHelperBase interstitialHelper = new InterstitialHelper();
    final ImageCache imageCache = new ImageCache();

    public static MivorioApplication getInstance() {
        return instance;
    }

    public InterstitialHelperBase getInterstitialHelper() {
        return interstitialHelper;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
