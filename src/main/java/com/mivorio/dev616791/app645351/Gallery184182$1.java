package com.mivorio.dev616791.app645351;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

// requests the storage permission again once the user accepts the explanation dialog
final class Gallery184182$1 implements DialogInterface.OnClickListener {

    Gallery184182$1(final Gallery184182 contentActivity) {
        activity = contentActivity;
    }
    final Gallery184182 activity;
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Only OK re-requests the permission; Cancel shares this listener and does nothing.
            // The activity's request code routes the result to its wallpaper case.
            ActivityCompat.requestPermissions(activity,
                    new String[]{
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    activity.permissionRequestCode);
        }
    }
}
