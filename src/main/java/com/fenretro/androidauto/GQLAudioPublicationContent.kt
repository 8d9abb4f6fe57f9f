/*
 * Holds one audio publication decoded from JSON, including its list of tracks.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * JsonNames lets coverUrl also be read from the JSON key cover_url.
 */
@Serializable
data class GQLAudioPublicationContent(
  val id: String,
  val title: String,
  @JsonNames("cover_url") val coverUrl: String?,
  val sku: String,
  val tracks: List<GQLAudioPublicationTrack>
)
