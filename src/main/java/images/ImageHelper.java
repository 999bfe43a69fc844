/*
 * Builds media views: an image view loaded from a URL through Glide, and a player view. Each is
 * sized from the media's pixel dimensions against the usable screen width (screen width minus
 * 36dp) and a height cap in dp. Both views are centred horizontally through FrameLayout
 * parameters. The image becomes tappable only after it loads, and a tap opens an image viewer
 * dialog for the same URL.
 */
package images;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dravadex.player.DravadexPlayerView;

import app.resources.DrawableIds;

import app.util.KeyboardUtils;
import app.util.DisplayUtils;

import app.dialogs.ImageViewerDialog;

public class ImageHelper {

    public static ImageView createImageView(Context context, String url, int width, int height) {
        ImageView imageView = new ImageView(context);
        // Decodes in ARGB_8888, downsamples to fit inside the target, rounds corners by 12dp, and
        // shows the placeholder until the load finishes.
        Glide.with(context).load(url)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .downsample(DownsampleStrategy.CENTER_INSIDE)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtils.dpToPxWithContext(context, 12.0F))))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false from either callback lets Glide go on with its normal
                        // handling of the target.
                        imageView.setBackground(context.getDrawable(DrawableIds.bg_image_load_failed));
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The tap handler is added only after a successful load, so a failed image
                        // stays untappable; the cast requires the context to be an Activity.
                        imageView.setOnClickListener(v -> {
                            KeyboardUtils.hideKeyboard((Activity) context);
                            new ImageViewerDialog(context, url).show();
                        });
                        return false;
                    }

                })

                .placeholder(DrawableIds.ic_image_default)
                .into(imageView);
        // With a known size, the view takes the usable width and its height is capped at
        // imageMaxHeightDp. Example with a 972px usable width and a 960px cap: a 1600x900 image
        // (ratio 1.78) gets height min(546, 960) = 546 and width 972. A 900x1600 image (ratio
        // 0.5625) keeps height 960, and its width becomes 960 × 0.5625 = 540.
        if(width > 0 && height > 0) {
            int maxWidthR =  DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(36f);
            int maxHeightR =  DisplayUtils.dpToPx(imageMaxHeightDp);
            float ratio = 1.0f * width / height;
            int viewHeight = maxHeightR;
            int viewWidth = maxWidthR;
            if(ratio > 1){
                viewHeight =  Math.min((int)(viewWidth / ratio), maxHeightR);
            }
            if(viewHeight >= maxHeightR){
                viewWidth = (int)(viewHeight * ratio);
            }
            FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
            imgParams.gravity = Gravity.CENTER_HORIZONTAL;
            imageView.setLayoutParams(imgParams);
        }else{
            // Without both dimensions, the image spans the parent width at a fixed 200dp height.
            imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxWithContext(context, 200.0F)));
        }

        imageView.setAdjustViewBounds(true);
        // CENTER_CROP fills the computed box and crops whatever overflows it.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    /**
     * Height caps in dp, read on each call, so changing them only affects views created
     * afterwards.
     */
    public static int imageMaxHeightDp = 320;

    public static int playerMaxHeightDp = 400;

    public static DravadexPlayerView createPlayerView(Context context, int width, int height) {
        int maxWidthP = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(36f);
        int playerHeight;
        int maxHeightR = DisplayUtils.dpToPx(playerMaxHeightDp);
        float ratio = 1.0f * width / height;
        // Landscape media fits the usable width up to the playerMaxHeightDp cap, while square or
        // portrait media uses the cap directly; the width is always match-parent. For example,
        // 1920x1080 with a 972px usable width gives a height of 546px.
        if(ratio > 1){
            playerHeight = Math.min((int) (maxWidthP / ratio), maxHeightR);
        }else{
            playerHeight = maxHeightR;
        }
        DravadexPlayerView playerView = new DravadexPlayerView(context);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, playerHeight);
        flp.gravity = Gravity.CENTER_HORIZONTAL;
        playerView.setLayoutParams(flp);
        return playerView;
    }
}
