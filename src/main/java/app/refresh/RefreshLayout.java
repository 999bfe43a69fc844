/*
 * Declares the refresh container operations: setting a header, starting and finishing a refresh,
 * animating the spinner and setting the RefreshState. Most of them return the layout for chaining.
 */
package app.refresh;

import android.animation.ValueAnimator;

import com.scwang.smart.refresh.layout.constant.RefreshState;

public interface RefreshLayout {

   RefreshKernel getRefreshKernel();

   RefreshLayout setRefreshHeader(RefreshHeader refreshHeader, int width);

   RefreshLayout autoRefresh();

   RefreshLayout finishRefresh(int delayed, boolean success);

   ValueAnimator animateSpinner(int durationToClose);

   RefreshLayout setState(RefreshState state);
}
