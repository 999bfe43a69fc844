/*
 * Glide wrappers for loading remote images into ImageViews. Every method first maps the URL
 * through DomainConfig.resolveImageUrl and keeps the memory cache on. All of them attach a
 * listener whose onLoadFailed returns true, so Glide does not apply its own error handling to the
 * view. On failure, most methods set a placeholder themselves, and one instead hides a chosen
 * view. onResourceReady returns false in every method, so Glide sets the loaded drawable as usual.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import app.config.DomainConfig;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import app.resources.ResourceIdsA;
import app.util.DisplayUtils;

import java.util.UUID;

public class ImageLoader {
    public static String randomUuid() {
        // Gives a random UUID in its standard hyphenated 36-character form.
        return UUID.randomUUID().toString().toLowerCase();
    }

    public static void loadCroppedImage(Context appCtx, String url, final ImageView imageView) {
        // FIT_XY stretches the result to the view's bounds regardless of aspect ratio. The only
        // bitmap transform is the rounded corners, so nothing is cropped.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(appCtx).load(
                DomainConfig.resolveImageUrl(url))
                .skipMemoryCache(false).
                listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Fires on Glide's callback on the main thread, so the view can be changed
                        // directly.
                        imageView.setImageResource(ResourceIdsA.imagePlaceholder);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtils.dpToPx(6f))))
                .into(imageView);
    }

    /**
     * When hideOnError is true, a failed load hides viewToHide, which may be a
     * different view than imageView. No placeholder is set in either case.
     */
    public static void loadImageHideOnError(Context appCtx, String url, final ImageView imageView, int cornerRadiusDp, final boolean hideOnError, final View viewToHide) {
        Glide.with(appCtx).load(
                DomainConfig.resolveImageUrl(url))
                .skipMemoryCache(false).
                listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (hideOnError) {
                            // viewToHide must be non-null whenever hideOnError is true. When
                            // hideOnError is false the view keeps whatever it showed before,
                            // because returning true stops Glide from handling the error.
                            viewToHide.setVisibility(View.GONE);
                        }
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtils.dpToPx(cornerRadiusDp))))
                .into(imageView);
    }

    /**
     * Same steps and options as loadCroppedImage.
     */
    public static void loadCroppedImageAlt(Context appCtx, String url, final ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(appCtx).load(
                DomainConfig.resolveImageUrl(url))
                .skipMemoryCache(false).
                listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView.setImageResource(ResourceIdsA.imagePlaceholder);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtils.dpToPx(6f))))
                .into(imageView);
    }

    /**
     * Keeps the view's own scale type.
     */
    public static void loadRoundedImage(Context appCtx, String url, final ImageView imageView, int cornerRadiusDp) {
        // Same as loadCroppedImage but with a caller-chosen corner radius in dp, converted to
        // pixels by DisplayUtils.dpToPx.
        Glide.with(appCtx).load(
                DomainConfig.resolveImageUrl(url))
                .skipMemoryCache(false).
                listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView.setImageResource(ResourceIdsA.imagePlaceholder);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtils.dpToPx(cornerRadiusDp))))
                .into(imageView);
    }

    /**
     * Uses its own thumbnail placeholder and no rounded-corner transform.
     */
    public static void loadThumbnail(Context context, String url, final ImageView imageView) {
        Glide.with(context).load(
                DomainConfig.resolveImageUrl(url))
                .skipMemoryCache(false).
                listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView.setImageResource(ResourceIdsA.thumbnailPlaceholder);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .override(1000, 1000)
                .into(imageView);
    }
}
