/*
 * Holds one audio screen decoded from JSON, where snake_case keys such as age_min are accepted as
 * alternate names, and builds ageRange from the decoded ages.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JsonNames

/**
 * ageRange is skipped during decoding and set at construction, so ageMin 3 and ageMax 8 give 3..8;
 * if ageMin exceeds ageMax the range is empty.
 */
@Serializable
data class GQLAudioScreen (
    val id: String,
    val name: String,
    @JsonNames("age_min")
    val ageMin: Int,
    @JsonNames("age_max")
    val ageMax: Int,
    @JsonNames("featured_items_lists")
    val featuredItemsLists: List<GQLFeaturedItemsListWrapper>,
    val heroes: List<GQLHeroesId>,
    @JsonNames("playlists_collections")
    val playlistsCollections: List<GQLPlaylistsCollectionsIdWrapper>,
) {
    // Derived from ageMin..ageMax, not part of the serialized form
    @Transient
    var ageRange: IntRange = ageMin..ageMax
}
