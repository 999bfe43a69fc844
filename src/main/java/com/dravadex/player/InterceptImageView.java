/*
 * Image view whose click listeners are wrapped so that an InterceptListener gets the first chance
 * at every click. setOnClickListener wraps any non-null listener in ClickListenerWrapper. The
 * wrapper reads onClickIntercept when the click happens, so the interceptor can be set before or
 * after the listener.
 */
package com.dravadex.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class InterceptImageView extends AppCompatImageView {

    public interface InterceptListener {
        boolean intercept();
    }

    public InterceptImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptListener onClickIntercept;

    public void setOnClickIntercept(InterceptListener onClickIntercept) {
        this.onClickIntercept = onClickIntercept;
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // A null listener clears clicks directly, without a wrapper.
        if (l == null) {
            super.setOnClickListener(null);
            return;
        }
        super.setOnClickListener(new ClickListenerWrapper(l));
    }

    // Lets the intercept listener consume a click before the wrapped listener gets it
    public class ClickListenerWrapper implements View.OnClickListener {
        public View.OnClickListener delegate;

        public ClickListenerWrapper(View.OnClickListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onClick(View v) {
            // A true result consumes the click; with no interceptor, or a false result, the
            // wrapped listener runs.
            if (onClickIntercept != null && onClickIntercept.intercept()) {
                return;
            }
            delegate.onClick(v);
        }
    }
}
