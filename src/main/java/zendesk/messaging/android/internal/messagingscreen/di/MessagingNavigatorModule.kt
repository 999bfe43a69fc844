/*
 * Supplies the container view id and the given activity's support fragment manager, which together
 * place messaging screen fragments.
 */
package zendesk.messaging.android.internal.messagingscreen.di

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import zendesk.messaging.R

internal class MessagingNavigatorModule() {

    fun provideFragmentContainerId(): Int = R.id.zma_fragment_container

    fun provideFragmentManager(activity: AppCompatActivity): FragmentManager =
        activity.supportFragmentManager
}
