package zendesk.android

/**
 * Delegate that allows to define an action to take when the use of
 * this token becomes invalid.
 */
public interface ZendeskAuthenticationDelegate {

    /**
     * This method is called when the auth token is invalid.
     *
     * @param error The cause of the failure
     * @param updateToken A function that updates the token.
     */
    public fun onInvalidAuth(error: Throwable?, updateToken: (String) -> Unit)
}
