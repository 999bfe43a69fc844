package netstat;

/**
 * A filter that a manager may supply for its requests; BaseHttpManager supplies none.
 */
public interface ResponseFilter<T> {
}
