/*
 * Models one audio track and its chapters, decoded from JSON.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Decoding also accepts the snake_case keys image_url and audio_url, and chapters has no default,
 * so it must be present.
 */
@Serializable
data class GQLAudioPublicationTrack(
    val __typename: String,
    val id: String,
    val name: String,
    @JsonNames("image_url")
    val imageUrl: String?,
    @JsonNames("audio_url")
    val audioUrl: String?,
    val duration: Int?,
    val chapters: List<GQLAudioPublicationChapter>,
)
