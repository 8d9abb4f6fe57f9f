/*
 * Builds serializable playback metadata from either a content item or an audio publication; every
 * field defaults to null, so each factory sets only what its source provides.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable

@Serializable
data class FenretroMetadata(
    val audioPublicationType: String? = null,
    val licenseId: String? = null,
    val licenseName: String? = null,
    val trackingId: String? = null,
    val trackingTitle: String? = null,
    val trackingMode: String? = null
) {
    companion object {
        /**
         * Leaves audioPublicationType null; both license fields stay null when the content has no
         * license.
         */
        fun create(content: GQLContent) = FenretroMetadata(
            licenseId = content.license?.id,
            licenseName = content.license?.name,
            trackingId = content.id,
            trackingTitle = content.title,
            trackingMode = content.trackingMode.rawValue
        )

        /**
         * Leaves the license fields and trackingMode null; the caller supplies the type string.
         */
        fun create(
            publication: GQLAudioPublication,
            audioPublicationType: String
        ) = FenretroMetadata(
            audioPublicationType = audioPublicationType,
            trackingId = publication.id,
            trackingTitle = publication.name
        )
    }
}
