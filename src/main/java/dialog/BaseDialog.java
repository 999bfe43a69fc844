/*
 * Base for dialogs whose theme and window placement come from an int style. getTheme maps the
 * style to a theme resource for the constructor; onCreate inflates getLayoutId, passes the view to
 * bindView and sets it as content, then sizes the window (full screen for style 3, otherwise full
 * width with height or wrap content) and docks style 2 to the bottom. Two helpers change system UI
 * flags on the decor view while keeping the other bits.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.AppConfig;

import res.StyleRes;

@SuppressWarnings("unused")
public abstract class BaseDialog extends Dialog {

    public final Context context;
    public View contentView;

    /**
     * Expected 1 to 5; any other value still works and uses the default theme and centered layout.
     */
    public final int style;
    /**
     * Window height in px for non-full-screen styles; 0 or less means WRAP_CONTENT, and style 3
     * ignores it.
     */
    public int height;

    public BaseDialog(Context context) {
        // Style 1 maps to the default theme in getTheme.
        this(context, 1);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return super.onWindowStartingActionMode(callback);
    }

    public BaseDialog(Context context, int style) {
        this(context, style, getTheme(style));
    }

    public BaseDialog(Context context, int style, int theme) {
        super(context, theme);
        this.context = context;
        this.style = style;
    }

    /**
     * Style 1 and any unmapped value, e.g. 0 or 9, fall through to dialog_default.
     */
    public static int getTheme(int style) {
        int theme = StyleRes.dialog_default;
        if (style == 2) {
            theme = StyleRes.dialog_bottom;
        } else if (style == 3) {
            theme = StyleRes.dialog_full_screen;
        } else if (style == 4) {
            theme = StyleRes.dialog_style_4;
        } else if (style == 5) {
            theme = StyleRes.dialog_style_5;
        }
        return theme;
    }

    public abstract int getLayoutId();

    public abstract void bindView(View contentView);

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T findViewById(int id) {
        return (T) contentView.findViewById(id);
    }


    public final void hideSystemUi() {
        getWindow();

        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        // ORs the two fullscreen flags into the current visibility bits so flags already set on
        // the decor view survive.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | uiOptions);

        boolean debug = AppConfig.isDebug();
    }

    public final void setLightStatusBar(boolean light) {
        View decorView = getWindow().getDecorView();
        int systemUiVisibility = decorView.getSystemUiVisibility();
        if (light) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Clearing only this bit keeps every other system UI flag as it was.
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(systemUiVisibility);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate comes first, then inflation and bindView, so subclasses' onCreate code
        // after their super call sees bound views.
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        bindView(contentView);
        setContentView(contentView);
        if (style == 3) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            // Example: height 600 gives a full-width 600 px window; height 0 gives full width and
            // wrap-content height.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (style == 2) {
            // Only style 2 docks to the bottom; other styles keep the theme's gravity.
            getWindow().setGravity(Gravity.BOTTOM);
        }
    }
}
