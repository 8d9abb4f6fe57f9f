/*
 * Decodes a JSON object into a GQLItem by reading its "__typename" and handing the same element to
 * the matching concrete serializer. Encoding writes nothing.
 */
package com.fenretro.androidauto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object GQLItemSerializer : KSerializer<GQLItem> {

    /**
     * Lenient settings for the inner decode: unknown keys are ignored, absent nullable fields
     * decode as null, and invalid input values fall back to property defaults.
     */
    val json = Json {
        ignoreUnknownKeys = true;
        isLenient = true;
        encodeDefaults = true;
        prettyPrint = true;
        coerceInputValues = true;
        explicitNulls = false;
    };

    override val descriptor: SerialDescriptor =
        PolymorphicSerializer(GQLItem::class).descriptor;

    // Writing items is not supported; nothing is encoded.
    override fun serialize(encoder: Encoder, value: GQLItem) {
    }

    override fun deserialize(decoder: Decoder): GQLItem {
        // Works only inside Json decoding; any other decoder fails this cast.
        val jsonInput = decoder as JsonDecoder
        val element = jsonInput.decodeJsonElement();
        // The concrete item type is chosen by the "__typename" field.
        val itemType = element.jsonObject["__typename"]?.jsonPrimitive?.content;
        // For example, "__typename": "playlists" decodes as GQLPlaylist, while a missing field or
        // any other value throws.
        return when (itemType) {
            "contents" -> json.decodeFromJsonElement(GQLContent.serializer(), element);
            "playlists" -> json.decodeFromJsonElement(GQLPlaylist.serializer(), element);
            else -> throw SerializationException("Unknown itemType: ${itemType}");
        }
    };
}
