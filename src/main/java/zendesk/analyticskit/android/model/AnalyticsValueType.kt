/*
 * Converts each analytics value type to the fixed string label it is serialized under; some labels
 * differ from the type names.
 */
package zendesk.analyticskit.android.model

public fun AnalyticsValueType.toSerializedString(): String {
    // No else branch, so adding a subtype fails compilation until it gets a label here.
    return when (this) {
        is AnalyticsValueType.DefaultValueType -> "Default"
        is AnalyticsValueType.ConversationExtensionValueType -> "ConversationExtension"
        is AnalyticsValueType.ArticleValueType -> "Article"
        is AnalyticsValueType.CustomizedAPIValueType -> "CustomizationAPI"
        is AnalyticsValueType.MessagingScreenValueType -> "ShowMessaging"
    }
}
