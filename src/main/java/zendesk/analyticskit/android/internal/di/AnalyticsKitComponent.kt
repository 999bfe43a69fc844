/*
 * Builds the Dagger graph that supplies AnalyticsKit, taking its Context, AnalyticsSettings and
 * CoroutineScope from the caller when the graph is created.
 */
package zendesk.analyticskit.android.internal.di

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import kotlinx.coroutines.CoroutineScope
import zendesk.analyticskit.android.AnalyticsKit
import zendesk.analyticskit.android.model.AnalyticsSettings

@AnalyticsKitScope
@Component
internal interface AnalyticsKitComponent {

    @Component.Factory
    interface Factory {

        /**
         * All three values are bound once per component, so a different settings object or scope
         * needs a new component.
         */
        fun create(
            @BindsInstance context: Context,
            @BindsInstance analyticsSettings: AnalyticsSettings,
            @BindsInstance coroutineScope: CoroutineScope,
        ): AnalyticsKitComponent
    }

    fun analyticsKit(): AnalyticsKit
}
