/*
 * Holds the audio screen list decoded from JSON by kotlinx.serialization.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * The JSON key can be either audioScreens or audio_screens.
 */
@Serializable
data class GQLAudioScreens(
    @JsonNames("audio_screens")
    val audioScreens: List<GQLAudioScreen>
)
