/*
 * Decodes a JSON object holding one nullable playlist, keyed playlists_id or playlist.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class GQLPlaylistsIdWrapper(
    @JsonNames("playlists_id")
    val playlist: GQLPlaylist?,
)
