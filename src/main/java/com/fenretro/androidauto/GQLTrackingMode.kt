/*
 * Enumerates tracking modes decoded from JSON by SerialName; each constant's rawValue repeats that
 * same string for direct use.
 */
package com.fenretro.androidauto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class GQLTrackingMode(val rawValue: String) {
    @SerialName("played")
    PLAYED("played"),

    @SerialName("played_15s")
    PLAYED_15S("played_15s"),

    @SerialName("duration")
    DURATION("duration")
}
