/*
 * Gives access only to the user lookup of a user action processor's in-memory data source.
 */
package zendesk.conversationkit.android.internal.faye

import zendesk.conversationkit.android.internal.user.data.UserActionProcessorInMemoryDataSource
import zendesk.conversationkit.android.model.User

internal class SunCoFayeInMemoryDataSource(
    private val userActionProcessorInMemoryDataSource: UserActionProcessorInMemoryDataSource
) {

    /**
     * Suspends while the wrapped source is asked for its user, then returns that user unchanged.
     */
    suspend fun getUser(): User {
        return userActionProcessorInMemoryDataSource.getUser()
    }
}
