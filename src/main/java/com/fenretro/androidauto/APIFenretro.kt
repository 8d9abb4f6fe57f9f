/*
 * Calls a JSON HTTP service through one shared OkHttp client. The two suspending lookups run a
 * blocking GET on the IO dispatcher, decode the body and return one field, and throw on a non-2xx
 * status. The royalty logger instead launches a POST in a long-lived IO scope and returns at once.
 * Every URL is the base URL with a path appended.
 */
package com.fenretro.androidauto

import java.io.IOException
import kotlin.io.use
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// fetches data from the service API using okhttp
object APIFenretro {

    private val okhttp = OkHttpClient()

    /**
     * This scope is not tied to any lifecycle, so a launched log request keeps running after its
     * caller is gone.
     */
    private val ioScope = CoroutineScope(Dispatchers.IO)

    private val json = Json {
        // Extra fields in responses are ignored instead of failing decoding.
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    /**
     * A getter, so the system property is read on each access. The base must end with a slash
     * because paths are appended directly.
     */
    val fenretroServiceBaseURL get() = System.getProperty("fenretro.serviceBaseURL", "https://services.streaming.example/api/")

    suspend fun getCountryCode(): String {
        return withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("${fenretroServiceBaseURL}ip/geolocation")
                .build()

            // use closes the response even when the status check throws.
            okhttp.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw Exception()

                val body = response.body!!.string()
                json.decodeFromString<GeolocationResponse>(body).countryCode
            }
        }
    }

    fun logContentPlayRoyalties(id: String, licenseId: String?) {
        ioScope.launch {
            // Values are written as escaped JSON string literals
            val licenseString = if (licenseId != null) {
                """
                ,
                "license" : {
                    "externalId": ${JsonPrimitive(licenseId)}
                }
                """.trimIndent()
            } else {
                ""
            }
            val params = """
                {
                    "content": {
                        "id": ${JsonPrimitive(id)},
                        "collection": "contents"
                    }${licenseString}
                }
            """.trimIndent()


            val requestBody =
                params.toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url("${fenretroServiceBaseURL}counters")
                .post(requestBody)
                .build()

            // The response content is ignored, and the response is only closed. A network error
            // drops the log, and leaves the scope running for the next one.
            try {
                okhttp.newCall(request).execute().use { }
            } catch (error: IOException) {
            }
        }

    }

    suspend fun getMbBooksToken(): String {
        return withContext(Dispatchers.IO) {
            val request = Request.Builder()
                .url("${fenretroServiceBaseURL}mbbooks/token?client_secret=YOUR_CLIENT_SECRET")
                .build()

            // Same flow as getCountryCode, returning only the token field.
            okhttp.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw Exception()

                val body = response.body!!.string()
                json.decodeFromString<MbBooksTokenResponse>(body).token
            }
        }
    }

}
