/*
 * Lets Glide load SVG images: an input stream is decoded into an SVG object, which is then
 * transcoded into a PictureDrawable for display. Manifest parsing is turned off, so Glide takes
 * its configuration from this class instead of from manifest entries.
 */
package com.dravadex.pro;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;

import svg.SvgDrawableTranscoder;
import svg.SvgStreamDecoder;

import com.bumptech.glide.module.AppGlideModule;

public class CustomModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry
                .register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .append(InputStream.class, SVG.class, new SvgStreamDecoder());
    }
}
