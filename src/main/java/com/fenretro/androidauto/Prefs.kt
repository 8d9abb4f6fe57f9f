/*
 * Serializable preferences: a subscriber flag and two SKU lists, all empty or false by default.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable

@Serializable
data class Prefs(
    val isSubscriber: Boolean = false,
    val audioPressSkus: List<String> = listOf(),
    val audioBookSkus: List<String> = listOf(),
)
