package com.mivorio.dev616791.app645351;

/**
 * Stand-in for the ad service's settings: the placements a screen asks for. It serves no ads.
 */
public final class AdSettings {
    public enum Placement {
        CONTENT
    }

    private AdSettings() {
    }
}
