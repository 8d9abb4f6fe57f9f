/*
 * Serializable file record holding only a name, which JSON decoding can also read from
 * filename_disk.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class GQLFile(
    @JsonNames("filename_disk")
    val filename: String,
)
