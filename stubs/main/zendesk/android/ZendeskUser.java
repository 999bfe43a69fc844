// Stand-in for the Zendesk SDK's ZendeskUser (zendesk.android:zendesk-android): the user that
// loginUser signed in, with the way it was authenticated.
package zendesk.android;

public class ZendeskUser {
    private final ZendeskAuthenticationType authenticationType;

    public ZendeskUser(ZendeskAuthenticationType authenticationType) {
        this.authenticationType = authenticationType;
    }

    public ZendeskAuthenticationType getAuthenticationType() {
        return authenticationType;
    }
}
