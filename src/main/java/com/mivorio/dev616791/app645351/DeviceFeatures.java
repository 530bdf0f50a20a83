package com.mivorio.dev616791.app645351;

import android.app.WallpaperManager;

public final class DeviceFeatures {
    private DeviceFeatures() {
    }

    /**
     * True where the device has no wallpaper or does not let this user set one.
     */
    public static boolean isWallpaperDisabled() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(MivorioApplication.getInstance());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }
}
