package com.fenretro.androidauto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// asks Horizon's signing service for signed stream URLs using okhttp
object APIHorizon {

    private val okhttp = OkHttpClient()

    val horizonBaseURL get() = System.getProperty("fenretro.horizonBaseURL", "https://horizon.streaming.example/api/")

    /**
     * Gives the URL of that stream signed for that SKU with the mbbooks token. Throws on a network
     * error, a non-2xx status, or a body without a url.
     */
    suspend fun signUrl(sku: String, url: String, token: String): String {
        return withContext(Dispatchers.IO) {
            val params = buildJsonObject {
                put("sku", sku)
                put("url", url)
            }
            val request = Request.Builder()
                .url("${horizonBaseURL}sign")
                .header("Authorization", "Bearer $token")
                .post(params.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()

            okhttp.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw Exception()

                Json.parseToJsonElement(response.body!!.string()).jsonObject["url"]!!.jsonPrimitive.content
            }
        }
    }
}
