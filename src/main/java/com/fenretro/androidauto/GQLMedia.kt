package com.fenretro.androidauto

import kotlinx.serialization.Serializable

/**
 * One audio file of a content; title and url may be null.
 */
@Serializable
data class GQLMedia(
    val id: String,
    val title: String?,
    val url: String?,
)
