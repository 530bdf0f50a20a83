/*
 * Base class for interstitial ad helpers. Subclasses report the state, loading and readiness, and
 * perform the actual show, while this class decides when a caller's follow-up action runs relative
 * to the ad. showInterstitial stores the action and runs it right away in RUN_BEFORE_SHOW.
 * Otherwise it runs after a failed show or a show in RUN_AFTER_SHOW, or later from
 * onActivityResumed or onActivityPaused, depending on state.
 */
package com.mivorio.dev616791.app645351;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {

    boolean autoShowEnabled = true;

    static Context appContext = null;
    static AudioItem pendingAudioItem = null;
    static boolean audioPaused = false;
    static AudioServiceReceiver audioReceiver = null;
    static android.support.v4.content.LocalBroadcastManager localBroadcastManager = null;
    private Runnable pendingAction;

    /**
     * Clears the action after running it, so each stored action runs at most once even when
     * several triggers fire.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * A second call before a deferred action has run replaces that earlier action. In
     * RUN_BEFORE_SHOW the action runs and is cleared before the show attempt, so the later
     * runPendingAction call finds nothing to do.
     */
    public final boolean showInterstitial(Activity activity, Runnable onShown) {
        this.pendingAction = onShown;
        if (getState() == InterstitialState.RUN_BEFORE_SHOW) {
            runPendingAction();
            AdLoader.refresh();
        }

        boolean shown = tryShowInterstitial(activity);
        if (!shown || getState() == InterstitialState.RUN_AFTER_SHOW) {
            runPendingAction();
            AdLoader.refresh();
        }

        return shown;
    }

    public String getPlaceholderKey() {
        return "developer_forgot_about_this_one";
    }

    protected abstract boolean canShowInterstitial(Activity activity);

    protected abstract int getState();

    protected abstract boolean isLoading();

    protected abstract void loadAd();

    protected void onAdDismissed() {
    }

    protected abstract boolean isReadyToShow();

    protected final void onActivityResumed() {
        // RUN_ON_RESUME and RUN_ON_RESUME_OR_PAUSE run the deferred action here; the refresh
        // happens in every state.
        if (getState() == InterstitialState.RUN_ON_RESUME || getState() == InterstitialState.RUN_ON_RESUME_OR_PAUSE) {
            runPendingAction();
        }
        AdLoader.refresh();
    }

    protected final void onActivityPaused() {
        // Only RUN_ON_RESUME_OR_PAUSE runs the action on pause; the refresh happens in every
        // state.
        if (getState() == InterstitialState.RUN_ON_RESUME_OR_PAUSE) {
            runPendingAction();
        }
        AdLoader.refresh();
    }

    protected abstract boolean tryShowInterstitial(Activity activity);

    public static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ("").equals(intent.getAction())) {
                final String item = intent.getStringExtra("");
                final AudioPlayback.PlaybackState playbackState = AudioPlayback.PlaybackState.valueOf(item);
                switch (playbackState) {
                    case Paused:
                        if (audioPaused) {
                            pendingAudioItem = intent.getParcelableExtra("");
                            audioPaused = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
