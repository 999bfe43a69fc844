/*
 * Base for fragments that inflate their layout once and keep it across view recreation, report
 * changes in whether they are resumed and not hidden, and show a loading dialog. Subclasses supply
 * the layout id and set up the inflated view in initView. Resume, pause and hidden changes all
 * funnel into checkUserVisible, which calls onUserVisibleChanged only when the value actually
 * flips.
 */
package ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import logging.AppLog;
import logging.Logger;

import ui2.LoadingDialog;

public abstract class BaseFragment extends Fragment {

    public abstract int getLayoutId();

    public abstract void initView(View rootView);

    /**
     * @return fragment正在运行，且是front fragment
     */
    public boolean isUserVisible() {
        return isResumed() && !isHidden();
    }

    public final Logger getLogger() {
        return AppLog.withTag(getClass().getSimpleName());
    }

    public void onUserVisibleChanged(boolean visible) {
        if (DEBUG) {
            getLogger().debug("onUserVisibleChanged: %s", visible);
        }
    }

    public final void checkUserVisible() {
        boolean visible = isUserVisible();
        // lastUserVisible is null until the first check, so the first call always notifies; later
        // calls notify only on a change.
        if (lastUserVisible != null && lastUserVisible == visible) {
            return;
        }
        lastUserVisible = visible;
        onUserVisibleChanged(visible);
    }

    public <T extends View> T findView(int viewId) {
        // Valid only after onCreateView has set mRootView; before that this throws.
        return mRootView.findViewById(viewId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) {
            getLogger().debug("onCreate");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (DEBUG) {
            getLogger().debug("onCreateView, mRootView=%s", mRootView);
        }

        // A retained root view may still sit in its previous container, and a view can have only
        // one parent, so it is detached before being returned again; initView therefore runs once
        // per fragment instance.
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            mRootView = inflater.inflate(getLayoutId(), container, false);
            initView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DEBUG) {
            getLogger().debug("onDestroy");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (DEBUG) {
            getLogger().debug("onDestroyView");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (DEBUG) {
            getLogger().debug("onHiddenChanged: %s", hidden);
        }
        checkUserVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (DEBUG) {
            getLogger().debug("onPause");
        }
        checkUserVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DEBUG) {
            getLogger().debug("onResume");
        }
        checkUserVisible();
    }

    public void showLoading() {
        // A new dialog is created only when none is showing and the fragment is attached to an
        // activity.
        if ((loadingDialog == null || !loadingDialog.isShowing()) &&
                this.getActivity() != null && this.isAdded()) {
            loadingDialog = new LoadingDialog(this.getContext());
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public Boolean lastUserVisible;
    public View mRootView;
    public LoadingDialog loadingDialog;

    public static boolean DEBUG = AppLog.isEnabled();
}
