/*
 * Glide module that sets the decode format to prefer full 32-bit ARGB_8888 bitmaps and registers
 * no extra components.
 */
package com.mivorio.dev674155.app779335;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration
    implements com.bumptech.glide.module.GlideModule {

    @Override
    public final void applyOptions(Context context, final GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
