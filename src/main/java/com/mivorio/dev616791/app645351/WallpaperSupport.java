package com.mivorio.dev616791.app645351;

import android.app.Activity;
import android.content.Intent;

public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /**
     * The photo goes to the system "Set as" chooser on every release, rather than straight to
     * WallpaperManager.
     */
    public static boolean useChooser() {
        return true;
    }

    /**
     * Whether a system wallpaper picker can take over when no app accepts ACTION_ATTACH_DATA.
     */
    public static boolean hasFallbackHandler() {
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    public static void runFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
