package com.mivorio.dev616791.app645351;

/**
 * Audio playback, as far as its broadcasts are read here.
 */
public final class AudioPlayback {
    public enum PlaybackState {
        Paused
    }

    private AudioPlayback() {
    }
}
