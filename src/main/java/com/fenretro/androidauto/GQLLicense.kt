package com.fenretro.androidauto

import kotlinx.serialization.Serializable

/**
 * The license a content is played under; name may be null.
 */
@Serializable
data class GQLLicense(
    val id: String,
    val name: String?,
)
