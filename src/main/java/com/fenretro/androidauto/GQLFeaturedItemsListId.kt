/*
 * Serializable record that pairs a label with its list of GQLFeaturedItemIdWrapper entries.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable

@Serializable
data class GQLFeaturedItemsListId(
    val label: String,
    val items: List<GQLFeaturedItemIdWrapper>
)
