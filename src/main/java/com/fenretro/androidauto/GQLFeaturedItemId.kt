/*
 * Serializable featured item with a required item_type; title, content and playlist may each be
 * null.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable

@Serializable
data class GQLFeaturedItemId(
    val title: String?, val item_type: String,
    val content: GQLContent?, val playlist: GQLPlaylist?
)
