/*
 * Decodes a JSON object holding one nullable playlist collection, keyed playlists_collections_id
 * or playlistsCollections.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class GQLPlaylistsCollectionsIdWrapper(
    @JsonNames("playlists_collections_id")
    val playlistsCollections: GQLPlaylistsCollection?,
)
