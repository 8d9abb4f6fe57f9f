/*
 * Common fields of decoded items; a custom serializer chooses the concrete type.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable

@Serializable(with = GQLItemSerializer::class)
sealed interface GQLItem {
    val id: String;
    val title: String;
    val thumbnail: GQLFile;
    val __typename: String?;
};
