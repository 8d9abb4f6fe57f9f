/*
 * Generic envelope that decodes whatever payload sits under a top-level data key.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable

@Serializable
data class GQLRoot<T>(
    val data: T
)
