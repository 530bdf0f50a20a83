package com.mivorio.dev616791.app645351;

/**
 * When an interstitial helper runs its pending action.
 */
public final class InterstitialState {
    public static final int RUN_BEFORE_SHOW = 0;
    public static final int RUN_AFTER_SHOW = 1;
    public static final int RUN_ON_RESUME = 2;
    public static final int RUN_ON_RESUME_OR_PAUSE = 3;

    private InterstitialState() {
    }
}
