/*
 * Serializable holder for a single token string read from a response.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable

@Serializable data class MbBooksTokenResponse(val token: String)
