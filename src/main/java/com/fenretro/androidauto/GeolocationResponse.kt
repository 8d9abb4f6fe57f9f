/*
 * Decodes a geolocation lookup result; both country and countryCode are required, non-null
 * strings.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable

@Serializable
data class GeolocationResponse(val country: String, val countryCode: String)
