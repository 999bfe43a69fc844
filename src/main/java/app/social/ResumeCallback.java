/*
 * Lets the profile panel ask its owner to open the subscription flow.
 */
package app.social;

public interface ResumeCallback {
    void openSubscription();
}
