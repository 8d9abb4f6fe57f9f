/*
 * Serializable search payload holding a list of decoded content items.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable

@Serializable
data class GQLSearch(
    val contents: List<GQLContent>
)
