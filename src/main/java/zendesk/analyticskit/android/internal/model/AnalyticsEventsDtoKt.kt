/*
 * Converts analytics event DTOs into domain models, going from event to user action to value; the
 * value's type string picks which AnalyticsValueType variant carries its extra field.
 */
package zendesk.analyticskit.android.internal.model

import zendesk.analyticskit.android.model.AnalyticsEvent
import zendesk.analyticskit.android.model.AnalyticsValueType
import zendesk.analyticskit.android.model.UserAction
import zendesk.analyticskit.android.model.Value

internal fun AnalyticsEventDto.toDomain(): AnalyticsEvent {
    return AnalyticsEvent(
        buid = buid,
        suid = suid,
        uuid = uuid,
        version = version,
        channel = channel,
        timestamp = timestamp,
        acceptLanguage = acceptLanguage,
        userAction = userAction.toDomain()
    )
}

private fun UserActionDto.toDomain(): UserAction {
    return UserAction(
        category = category,
        action = action,
        label = label,
        value = value.toDomain()
    )
}

/**
 * The fields are renamed here: userType becomes clientType, source becomes valueType, and the
 * DTO's own valueType string is turned into action by mapValueData.
 */
private fun ValueDto.toDomain(): Value {
    return Value(
        operatingSystemVersion = operatingSystemVersion,
        channelName = channelName,
        multiConvoEnabled = multiConvoEnabled,
        canUserSeeConversationList = canUserSeeConversationList,
        canUserCreateMoreConversations = canUserCreateMoreConversations,
        device = device,
        clientType = userType,
        valueType = source,
        action = mapValueData(this)
    )
}

/**
 * Matching is exact and case-sensitive, so an unknown or differently cased type string falls back
 * to DefaultValueType, and a missing detail field becomes an empty string; for example,
 * "ShowMessaging" with a null exitAction gives MessagingScreenValueType("").
 */
private fun mapValueData(valueDto: ValueDto) = when (valueDto.valueType) {
    "Default" -> AnalyticsValueType.DefaultValueType
    "CustomizationAPI" -> AnalyticsValueType.CustomizedAPIValueType(
        valueDto.elementChanged ?: ""
    )

    "ShowMessaging" -> AnalyticsValueType.MessagingScreenValueType(
        valueDto.exitAction ?: ""
    )

    "Article" -> AnalyticsValueType.ArticleValueType(
        valueDto.senderType ?: ""
    )

    "ConversationExtension" -> AnalyticsValueType.ConversationExtensionValueType(
        valueDto.launchType ?: "",
        valueDto.size ?: ""
    )

    else -> AnalyticsValueType.DefaultValueType
}
