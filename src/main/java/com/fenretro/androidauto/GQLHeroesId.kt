/*
 * Wraps an optional hero that can be read from a "heroes_id" key as well as "hero".
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class GQLHeroesId(@JsonNames("heroes_id") val hero: GQLHero?)
