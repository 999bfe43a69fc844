/*
 * Declares the callbacks a refresh header receives from the layout: initialization with the kernel
 * and sizes, drag progress, release, animation start, finish (which returns an int) and horizontal
 * drag. It also exposes the header's view, spinner style and colors.
 */
package app.refresh;

import android.view.View;

import listener.RefreshListener;
import spinner.SpinnerStyle;

public interface RefreshHeader extends RefreshListener {

   View getView();

   SpinnerStyle getSpinnerStyle();

   void setPrimaryColors(int... colors);

   void onInitialized(RefreshKernel kernel, int height, int maxDragHeight);

   void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

   int onFinish(RefreshKernel kernel, boolean success);

   void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

   boolean isSupportHorizontalDrag();

   void onStartAnimator(RefreshLayout refreshLayout, int headHeight, int extendHeight);

   void onReleased(RefreshKernel kernel, int height, int extendHeight);
}
