/*
 * Serializable content record decoded from JSON that supplies the GQLItem properties plus optional
 * age bounds, a media list, an optional license and a tracking mode.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * JsonNames also accepts snake_case keys, such as age_min for ageMin.
 */
@Serializable
data class GQLContent(
    override val __typename: String?,
    override val id: String,
    override val title: String,
    @JsonNames("thumbnail_small") override val thumbnail: GQLFile,
    @JsonNames("age_min") val ageMin: Int?,
    @JsonNames("age_max") val ageMax: Int?,
    val medias: List<GQLMedia>,
    val license: GQLLicense?,
    @JsonNames("tracking_mode") val trackingMode: GQLTrackingMode,
) : GQLItem {

}
