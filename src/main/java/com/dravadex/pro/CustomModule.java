package com.dravadex.pro;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;

import svg.SvgDrawableTranscoder;
import svg.SvgStreamDecoder;

import w9.a_2;

/**
 * Both registrations are needed to load SVG images: SvgStreamDecoder turns an InputStream into
 * SVG, and SvgDrawableTranscoder turns SVG into PictureDrawable.
 */
public class CustomModule extends a_2 {

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public void a(Context context, Glide glide, Registry registry) {
        registry
                .q(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .c(InputStream.class, SVG.class, new SvgStreamDecoder());
    }
}
