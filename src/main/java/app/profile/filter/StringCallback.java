package app.profile.filter;

/**
 * Callback that receives a single string.
 */
public interface StringCallback {
    /**
     * Single abstract method, so a lambda or method reference can implement it.
     */
    void onResult(String category);
}
