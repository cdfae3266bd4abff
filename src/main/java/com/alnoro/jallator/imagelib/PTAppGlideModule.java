/*
 * Glide module that keeps builder options at their defaults and forwards component registration
 * unchanged to BaseGlideModule.
 */
package com.alnoro.jallator.imagelib;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

import glidemodule.BaseGlideModule;

public class PTAppGlideModule extends BaseGlideModule {
    @Override
    public final void applyOptions(GlideBuilder builder) {
    }

    @Override
    public final void registerComponents(Context context, Glide glide, Registry registry) {
        // Keep this super call; without it the base module's registrations are lost.
        super.registerComponents(context, glide, registry);
    }
}
