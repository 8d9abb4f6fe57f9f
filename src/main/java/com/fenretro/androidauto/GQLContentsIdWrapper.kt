/*
 * Holds one nullable content, read from a content or contents_id key.
 */
package com.fenretro.androidauto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

@Serializable
data class GQLContentsIdWrapper(
    @JsonNames("contents_id") val content: GQLContent?
) {

}
