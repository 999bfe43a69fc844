/*
 * Adapts an ActionBarContextView and an ActionMode.Callback into an androidx ActionMode. Title,
 * subtitle, custom view and title-optional calls are forwarded to the context view. The
 * MenuBuilder created here reports item selections back through MenuBuilder.Callback, and they are
 * passed on to the callback. invalidate re-runs onPrepareActionMode, and finish calls
 * onDestroyActionMode only once, because the finished flag guards it.
 */
package actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.view.menu.MenuBuilder;

import java.lang.ref.WeakReference;

public class ActionModeImpl extends ActionMode implements MenuBuilder.Callback {
    public ActionBarContextView contextView;
    public ActionMode.Callback callback;
    public Context context;
    public MenuBuilder menu;
    public boolean finished;
    public boolean titleOptional;
    public WeakReference<View> customViewRef;

    public ActionModeImpl(Context context, ActionBarContextView view, ActionMode.Callback callback, boolean isFloating) {
        this.context = context;
        contextView = view;
        this.callback = callback;
        // The menu uses the bar view's context, and SHOW_AS_ACTION_IF_ROOM becomes the default
        // placement for items added to it.
        menu = new MenuBuilder(view.getContext()).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Registering this object is what routes menu clicks to onMenuItemSelected and from there
        // to onActionItemClicked.
        menu.setCallback(this);
        titleOptional = isFloating;
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuBuilder menu, @NonNull MenuItem item) {
        return callback.onActionItemClicked(this, item);
    }

    @Override
    public void onMenuModeChange(@NonNull MenuBuilder menu) {
        // The menu is prepared again through the callback before the overflow is opened, so the
        // overflow shows the updated items.
        invalidate();
        contextView.showOverflowMenu();
    }

    @Override
    public void finish() {
        // Later calls return here, so onDestroyActionMode runs at most once for each instance.
        if (finished) {
            return;
        }
        finished = true;
        callback.onDestroyActionMode(this);
    }

    @Override
    public View getCustomView() {
        // This is null if no view was set, if it was cleared, or if the view has been
        // garbage-collected.
        return customViewRef != null ? customViewRef.get() : null;
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Each call builds a new inflater bound to the bar view's context, not the constructor's
        // context.
        return new SupportMenuInflater(contextView.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return contextView.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return contextView.getTitle();
    }

    @Override
    public void invalidate() {
        callback.onPrepareActionMode(this, menu);
    }

    @Override
    public boolean isTitleOptional() {
        return contextView.isTitleOptional();
    }

    @Override
    public void setCustomView(View view) {
        contextView.setCustomView(view);
        // Passing null clears the reference, so getCustomView then returns null.
        customViewRef = view != null ? new WeakReference<>(view) : null;
    }

    @Override
    public void setSubtitle(int resId) {
        // The resource is resolved through the constructor's context.
        setSubtitle(context.getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        contextView.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        contextView.setTitle(title);
    }

    @Override
    public void setTitleOptionalHint(boolean optional) {
        // The hint is stored in the base class first and then pushed to the bar view, which is
        // what isTitleOptional reads back.
        super.setTitleOptionalHint(optional);
        contextView.setTitleOptional(optional);
    }
}
