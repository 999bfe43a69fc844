/*
 * Provides the messaging screen's view model factory by passing three injected collaborators, a
 * saved-state owner and optional default arguments straight into its constructor.
 */
package zendesk.messaging.android.internal.di

import android.os.Bundle
import androidx.savedstate.SavedStateRegistryOwner
import zendesk.messaging.android.internal.MessagingEntryPointHandler
import zendesk.messaging.android.internal.analytics.AnalyticsProcessor
import zendesk.messaging.android.internal.events.MessagingEventDispatcher
import zendesk.messaging.android.internal.messagingscreen.MessagingScreenViewModelFactory

internal class MessagingScreenModule {

    /**
     * The saved-state owner is handed over under the name owner, and defaultArgs may be null,
     * matching the null default of the components' create methods; every call builds a new
     * factory, since nothing here caches one.
     */
    fun providesMessagingScreenViewModelFactory(
        messagingEntryPointHandler: MessagingEntryPointHandler,
        analyticsProcessor: AnalyticsProcessor,
        messagingEventDispatcher: MessagingEventDispatcher,
        savedStateRegistryOwner: SavedStateRegistryOwner,
        defaultArgs: Bundle?
    ): MessagingScreenViewModelFactory {
        return MessagingScreenViewModelFactory(
            messagingEntryPointHandler = messagingEntryPointHandler,
            analyticsProcessor = analyticsProcessor,
            messagingEventDispatcher = messagingEventDispatcher,
            owner = savedStateRegistryOwner,
            defaultArgs = defaultArgs
        )
    }
}
