/*
 * Serializable playlist that fills GQLItem's shared fields and adds a content list of wrapped ids,
 * which may be null.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable

@Serializable
data class GQLPlaylist(
    override val __typename: String?,
    override val id: String,
    override val title: String,
    override val thumbnail: GQLFile,
    val contents: List<GQLContentsIdWrapper>?
) : GQLItem
