/*
 * Declares layout operations handed to headers; its three setters return the kernel for chaining.
 */
package app.refresh;

import android.view.ViewGroup;

public interface RefreshKernel {

   RefreshKernel requestReset();

   RefreshKernel setEnableLoadMore(boolean enabled);

   RefreshKernel moveSpinner(int spinner);

   ViewGroup getLayout();
}
