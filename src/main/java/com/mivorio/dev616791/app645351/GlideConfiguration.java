package com.mivorio.dev616791.app645351;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {
    /**
     * Decodes images as ARGB_8888, giving full colour and alpha at higher memory cost.
     */
    @Override
    public final void a(GlideBuilder builder) {
        // Apply options to the builder here.
        builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
    }
}
