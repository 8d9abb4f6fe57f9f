/*
 * Wraps one GQLFeaturedItemsListId, and JSON decoding also accepts the featured_items_list_id key
 * for it.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class GQLFeaturedItemsListWrapper(
    @JsonNames("featured_items_list_id")
    val featuredItemsListId: GQLFeaturedItemsListId
)
