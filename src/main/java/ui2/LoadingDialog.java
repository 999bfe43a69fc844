package ui2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import uikit.RawIds;
import bn.ColorRes;
import bn.LayoutIds;
import bn.StyleRes;
import bn.ViewIds;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import app.util.DrawableUtils;

import compat.ColorUtil;

public class LoadingDialog extends Dialog {
    public final Context context;
    public LottieAnimationView animationView;

    public LoadingDialog(Context context) {
        this(context, StyleRes.loadingDialogTheme);
    }

    /**
     * Touches outside the dialog are ignored, but it can still be cancelled, for example with the
     * back key.
     */
    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        setContentView(LayoutIds.loadingDialog);
        View backgroundView = findViewById(ViewIds.background);
        backgroundView.setBackground(DrawableUtils.createRoundedDrawable(context, 8, ColorUtil.getColor(context, ColorRes.loadingBackground)));
        backgroundView.setRotation(45);
        animationView = findViewById(ViewIds.animation);
        animationView.setAnimation(RawIds.loading_animation);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }


    /**
     * dismiss, hide and cancel each call cancelAnimation() on the animation view after the superclass has run.
     * The null check covers the window before the constructor assigns the view.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (animationView != null) {
            animationView.cancelAnimation();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (animationView != null) {
            animationView.cancelAnimation();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (animationView != null) {
            animationView.cancelAnimation();
        }
    }

    @Override
    public void show() {
        super.show();
        // playAnimation() is called only when isAnimating() returns false, so repeated show() calls do not call it
        // again.
        if (!animationView.isAnimating()) {
            animationView.playAnimation();
        }
    }
}
