/*
 * Sends GraphQL queries as JSON POST bodies to an endpoint read from a system property, and
 * decodes the answers into the GQL models. The subscriber flag and the two SKU lists are
 * process-wide state set through the setters. getAudioScreens and search check the flag before any
 * request, and getAudioPublications filters by whatever SKUs are set when it runs, so the setters
 * must be called first to take effect. Each query string is assembled at compile time by appending
 * the fragments it spreads after the operation.
 */
package com.fenretro.androidauto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// fetches data from the content API (Directus GraphQL) using okhttp
object APIDirectus {

    /**
     * One client is shared by every query.
     */
    private val okhttp = OkHttpClient()

    private val json = Json {
        // Unknown response fields are skipped instead of failing decoding.
        ignoreUnknownKeys = true
        // With explicitNulls off, a key missing from the answer decodes as null for a nullable
        // property, instead of failing.
        explicitNulls = false
    }

    /**
     * Both URLs are read on each access, so a test can point the API at a local server by setting
     * the property before a call.
     */
    val directusGraphQLURL get() = System.getProperty("fenretro.directusGraphQLURL", "https://directus.streaming.example/graphql")

    val directusAssetsBaseUrl get() = System.getProperty("fenretro.directusAssetsBaseUrl", "https://directus.streaming.example/assets/")

    // The purchases stored by the front end; only a subscriber gets the audio screens and search.
    private var isSubscriber = false
    /**
     * Only the union of the two lists is used; getAudioPublications does not tell book SKUs from
     * press SKUs.
     */
    private var audioBookSkus = listOf<String>()
    private var audioPressSkus = listOf<String>()

    fun setSubscriber(isSubscriber: Boolean) {
        this.isSubscriber = isSubscriber
    }

    fun setAudioBookSkus(skus: List<String>) {
        audioBookSkus = skus
    }

    fun setAudioPressSkus(skus: List<String>) {
        audioPressSkus = skus
    }

    /**
     * The query must carry this fragment whenever it spreads ...content, and PLAYLIST_FIELDS
     * itself spreads ...content. That is why AUDIO_SCREENS_QUERY appends both fragments.
     */
    private const val CONTENT_FIELDS = """
        fragment content on contents {
            __typename id title thumbnail_small { filename_disk } age_min age_max
            medias { id title url } license { id name } tracking_mode
        }
    """

    private const val PLAYLIST_FIELDS = """
        fragment playlist on playlists {
            __typename id title thumbnail { filename_disk } contents { contents_id { ...content } }
        }
    """

    private const val AUDIO_SCREENS_QUERY = """
        query {
            audio_screens {
                id name age_min age_max
                featured_items_lists { featured_items_list_id { label items { featured_item_id {
                    title item_type content { ...content } playlist { ...playlist }
                } } } }
                heroes { heroes_id { id name image { filename_disk } playlists { playlists_id { ...playlist } } } }
                playlists_collections { playlists_collections_id {
                    id status title playlists { playlists_id { ...playlist } }
                } }
            }
        }
        $CONTENT_FIELDS
        $PLAYLIST_FIELDS
    """

    private const val AUDIO_PUBLICATIONS_QUERY = """
        query {
            audio_publications {
                id name logo_url
                contents { id title cover_url sku tracks {
                    __typename id name image_url audio_url duration
                    chapters { id name audio_url duration number }
                } }
            }
        }
    """

    /**
     * Inside the raw string, ${'$'} yields a literal dollar, giving the GraphQL variable $query.
     * The search text is passed as that variable, not spliced into the query text.
     */
    private const val SEARCH_QUERY = """
        query (${'$'}query: String!) {
            contents(filter: { title: { _icontains: ${'$'}query } }) { ...content }
        }
        $CONTENT_FIELDS
    """

    /**
     * Throws on a network error, a non-2xx status, or a body that does not decode.
     */
    private suspend fun query(query: String, searchQuery: String? = null): String {
        return withContext(Dispatchers.IO) {
            // The variables object is sent even when empty. The search text goes in as a JSON
            // string value, so the builder escapes any quotes in it; the test with un "deux"
            // checks this.
            val params = buildJsonObject {
                put("query", query)
                putJsonObject("variables") { if (searchQuery != null) put("query", searchQuery) }
            }
            val request = Request.Builder()
                .url(directusGraphQLURL)
                .post(params.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()

            okhttp.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw Exception()

                // The raw body is returned, and the caller decodes it.
                response.body!!.string()
            }
        }
    }

    suspend fun getAudioScreens(): GQLRoot<GQLAudioScreens> {
        // A non-subscriber gets an empty list and no request is made.
        if (!isSubscriber) return GQLRoot(GQLAudioScreens(listOf()))

        return json.decodeFromString(query(AUDIO_SCREENS_QUERY))
    }

    // Keeps only the contents whose SKU was bought, and the publications left with contents.
    suspend fun getAudioPublications(): GQLRoot<GQLAudioPublicationWrapper> {
        val root = json.decodeFromString<GQLRoot<GQLAudioPublicationWrapper>>(query(AUDIO_PUBLICATIONS_QUERY))
        // Example: with books [B1] and press [PRESS1], publications books{B1,B2}, press{PRESS1}
        // and other{B3} become books{B1} and press{PRESS1}. other is dropped because no content is
        // left in it.
        val skus = audioBookSkus + audioPressSkus
        val publications = root.data.audioPublications
            .map { publication -> publication.copy(contents = publication.contents.filter { it.sku in skus }) }
            .filter { it.contents.isNotEmpty() }
        return GQLRoot(GQLAudioPublicationWrapper(publications))
    }

    suspend fun search(searchQuery: String): GQLRoot<GQLSearch> {
        if (!isSubscriber) return GQLRoot(GQLSearch(listOf()))

        return json.decodeFromString(query(SEARCH_QUERY, searchQuery))
    }
}
