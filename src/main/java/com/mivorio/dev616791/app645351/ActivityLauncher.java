package com.mivorio.dev616791.app645351;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    /**
     * Opens the screen as the pending action of the app's interstitial helper, which runs it
     * before or after an interstitial, or on a later resume or pause, as its state says.
     */
    public static void startActivity(final Activity activity, final Intent intent) {
        MivorioApplication.getInstance().getInterstitialHelper().showInterstitial(activity, new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
