package com.mivorio.dev616791.app645351;

import android.app.Activity;

/**
 * Stand-in for the interstitial-ad service, which cannot be had here: it never has an ad to show,
 * so every pending action runs at once.
 */
public class InterstitialHelper extends InterstitialHelperBase {
    @Override
    protected boolean canShowInterstitial(Activity activity) {
        return false;
    }

    @Override
    protected int getState() {
        return InterstitialState.RUN_BEFORE_SHOW;
    }

    @Override
    protected boolean isLoading() {
        return false;
    }

    @Override
    protected void loadAd() {
    }

    @Override
    protected boolean isReadyToShow() {
        return false;
    }

    @Override
    protected boolean tryShowInterstitial(Activity activity) {
        return false;
    }
}
