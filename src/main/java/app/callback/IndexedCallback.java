/*
 * Callback that receives a result along with an integer id.
 */
package app.callback;

public interface IndexedCallback<T> {
    void onResult(T result, int id);
}
