/*
 * Fades a view's alpha from 1 to 0 and back, one cycle per 1.6 seconds, repeating forever. The
 * animation is cancelled when the view leaves its window and restarted when it returns.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class ViewAnimator {

    public static void startPulse(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f, 1f);
        animator.setDuration(1600);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // After cancel, isStarted is false, so reattaching restarts the animation, while a
                // running animation is left alone.
                if (!animator.isStarted()) {
                    animator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });
        // Starts at once, even before attachment. Each call adds another animator and listener to
        // the view.
        animator.start();
    }
}
