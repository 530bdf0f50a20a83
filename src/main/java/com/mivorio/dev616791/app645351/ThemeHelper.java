package com.mivorio.dev616791.app645351;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ThemeHelper {
    private ThemeHelper() {
    }

    /**
     * The theme resource the screen runs with: its own from the manifest, else the application's.
     */
    public static int getThemeId(Context context) {
        try {
            return context.getPackageManager()
                    .getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return context.getApplicationInfo().theme;
        }
    }
}
