/*
 * Serializable record of a publication's id, name, nullable logo URL and contents list; JSON may
 * spell the logo key logo_url.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class GQLAudioPublication(
    val id: String,
    val name: String,
    @JsonNames("logo_url")
    val logoUrl: String?,
    val contents: List<GQLAudioPublicationContent>,
)
