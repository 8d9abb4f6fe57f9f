/*
 * Serializable collection of playlists whose wrapped-id list, unlike GQLPlaylist contents, cannot
 * be null.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable

@Serializable
data class GQLPlaylistsCollection(
    val id: String,
    val status: String,
    val title: String,
    val playlists: List<GQLPlaylistsIdWrapper>
)
