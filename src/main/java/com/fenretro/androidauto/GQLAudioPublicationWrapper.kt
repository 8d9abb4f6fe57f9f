/*
 * Wraps the list of audio publications, decoded from either the audioPublications or the
 * audio_publications JSON key.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class GQLAudioPublicationWrapper(
    @JsonNames("audio_publications")
    val audioPublications: List<GQLAudioPublication>
)
