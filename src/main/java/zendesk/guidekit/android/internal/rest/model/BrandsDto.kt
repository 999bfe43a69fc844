package zendesk.guidekit.android.internal.rest.model

import kotlinx.serialization.Serializable

/**
 * @suppress
 */
@Serializable
internal data class BrandsDto(
    val brands: List<BrandDto>
)
