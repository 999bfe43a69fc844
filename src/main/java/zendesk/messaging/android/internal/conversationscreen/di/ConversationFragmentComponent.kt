/*
 * Declares how a conversation fragment gets its dependencies: the Factory builds a component from
 * an activity, a saved-state owner and optional default arguments, and inject then fills the
 * fragment.
 */
package zendesk.messaging.android.internal.conversationscreen.di

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.savedstate.SavedStateRegistryOwner
import zendesk.messaging.android.internal.conversationscreen.ConversationFragment

@ConversationFragmentScope
internal interface ConversationFragmentComponent {

    fun inject(conversationFragment: ConversationFragment)

    interface Factory {
        fun create(
            activity: AppCompatActivity,
            savedStateRegistryOwner: SavedStateRegistryOwner,
            defaultArgs: Bundle? = null
        ): ConversationFragmentComponent
    }
}
