/*
 * Same shape as IndexedCallback: a typed result plus an integer id.
 */
package app.callback;

public interface IndexedConsumer<T> {
    void onResult(T result, int id);
}
