/*
 * Same pattern for the messaging activity: Factory.create takes the activity, its saved-state
 * owner and optional default arguments, and the returned component's inject supplies the
 * activity's dependencies.
 */
package zendesk.messaging.android.internal.di

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.savedstate.SavedStateRegistryOwner
import zendesk.messaging.android.internal.messagingscreen.MessagingActivity

@MessagingActivityScope
internal interface MessagingActivityComponent {

    fun inject(messagingActivity: MessagingActivity)

    interface Factory {
        fun create(
            activity: AppCompatActivity,
            savedStateRegistryOwner: SavedStateRegistryOwner,
            defaultArgs: Bundle? = null
        ): MessagingActivityComponent
    }
}
