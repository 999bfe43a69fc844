/*
 * Wraps one InformationBannerState, which defaults to a fresh instance with default values.
 */
package zendesk.ui.android.conversations.informationbanner

public class InformationBannerRendering(
    public val state: InformationBannerState = InformationBannerState()
)
