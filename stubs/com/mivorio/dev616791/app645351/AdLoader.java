package com.mivorio.dev616791.app645351;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the content-ad service, which cannot be had here: it serves no ads and leaves each
 * ad layout empty.
 */
public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdSettings.Placement placement) {
    }

    public static void refresh() {
    }
}
