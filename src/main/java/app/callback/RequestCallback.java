/*
 * Two-outcome callback: a typed result on success or the app's exception on error.
 */
package app.callback;

import com.dravadex.pro.network.exception.DravadexException;

public interface RequestCallback<T> {

    void onSuccess(T result);

    void onError(DravadexException ex);

}
