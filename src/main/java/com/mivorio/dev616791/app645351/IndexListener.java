package com.mivorio.dev616791.app645351;

/**
 * Told which entry of an index grid was tapped.
 */
public interface IndexListener {
    void onIndexChanged(int index);
}
