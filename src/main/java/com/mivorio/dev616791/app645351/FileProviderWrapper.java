package com.mivorio.dev616791.app645351;

import android.support.v4.content.FileProvider;

/**
 * Wrapper allowing the file provider to be referenced with a distinct class name.
 */
public class FileProviderWrapper extends FileProvider {
}
