package zendesk.ui.android.conversation.waittimebanner

/** Expected response time range with a lower and an upper bound. */
data class ResponseTime(
    val lower: Long = 0L,
    val upper: Long = 0L,
)
