/*
 * Enum telling apart the two server types, agent and bot.
 */
package zendesk.conversationkit.android.internal.extension

enum class ServerType {
    AGENT,
    BOT
}
