/*
 * Holds one decoded hero with optional image and playlist references.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable

@Serializable
data class GQLHero(
    val id: String,
    val name: String,
    val image: GQLFile?,
    val playlists: List<GQLPlaylistsIdWrapper>?
);
