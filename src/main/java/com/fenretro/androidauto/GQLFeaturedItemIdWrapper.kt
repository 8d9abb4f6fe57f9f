/*
 * Wraps one GQLFeaturedItemId; JsonNames lets decoding accept the key featured_item_id as well as
 * featuredItemId.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class GQLFeaturedItemIdWrapper(@JsonNames("featured_item_id") val featuredItemId: GQLFeaturedItemId) {
}
