/*
 * Decodes a JSON object whose required playlists key holds a list of playlists.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable

@Serializable
data class GQLPlaylistsWrapper(
    val playlists: List<GQLPlaylist>,
)
