/*
 * Serializable record whose name, audio URL and duration may be null; JSON may spell audioUrl as
 * audio_url.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class GQLAudioPublicationChapter(
    val id: String,
    val name: String?,
    @JsonNames("audio_url") val audioUrl: String?,
    val duration: Int?,
    val number: Int,
)
