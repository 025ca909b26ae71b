package com.mivorio.dev674155.app779335;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration
    implements com.bumptech.glide.d.a_2 {

    /**
     * Requests DecodeFormat.PREFER_ARGB_8888 on the builder Glide passes in.
     */
    @Override
    public final void a(final f_2 builder) {
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
