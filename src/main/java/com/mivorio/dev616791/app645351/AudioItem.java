package com.mivorio.dev616791.app645351;

import android.os.Parcelable;

/**
 * An audio item handed over in a playback broadcast.
 */
public abstract class AudioItem implements Parcelable {
}
