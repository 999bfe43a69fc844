// Stand-in for the Zendesk SDK's Messaging (zendesk.android:zendesk-android): the entry to the
// support chat screens.
package zendesk.android.messaging;

import android.content.Context;

public interface Messaging {
    void showMessaging(Context context);
}
