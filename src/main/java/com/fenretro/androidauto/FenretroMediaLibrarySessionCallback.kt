/*
 * Answers the car's library requests from an in-memory TreeNode tree and a separate list of search
 * results, both held in fields that are replaced rather than changed. Only the root's children and
 * search need the network. Every other lookup (children, item, added media items) reads the nodes
 * already held, so a node is found only after its part of the tree or a search has been loaded.
 * Network-backed requests go through load, which returns a future at once and completes it later
 * on the main looper.
 */
package com.fenretro.androidauto

import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService.LibraryParams
import androidx.media3.session.MediaLibraryService.MediaLibrarySession
import androidx.media3.session.MediaSession
import androidx.media3.session.SessionError
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import java.util.concurrent.Executor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Serves the car the tree that TreeNode builds from the content API: the age screens and the
 * Médiathèque under the root, loaded each time the car asks for the root's children, and search.
 */
class FenretroMediaLibrarySessionCallback(analyticsService: AnalyticsService) : MediaLibrarySession.Callback {

    // Requests complete on the main looper, which the session and this tree are used on; the
    // network calls themselves run on Dispatchers.IO inside APIDirectus.
    private val mainScope = CoroutineScope(Executor { Handler(Looper.getMainLooper()).post(it) }.asCoroutineDispatcher())

    /**
     * Replaced by a freshly built root each time the root's children are loaded.
     */
    private var tree: TreeNode = TreeNode.root()
    /**
     * Replaced by each search. getNode falls back to it, so items found by search can also be
     * browsed, fetched and played.
     */
    private var searchResults: List<TreeNode> = listOf()

    /**
     * Looks in the tree first, then in each search result in order; the first match wins.
     */
    private fun getNode(id: String): TreeNode? =
        tree.getNode(id) ?: searchResults.firstNotNullOfOrNull { it.getNode(id) }

    /**
     * Any Exception from block, including the HTTP and decoding failures of APIDirectus, is turned
     * into an ERROR_IO result. The future is set with that result rather than failing.
     */
    private fun <T : Any> load(block: suspend () -> LibraryResult<T>): ListenableFuture<LibraryResult<T>> {
        val future = SettableFuture.create<LibraryResult<T>>()
        mainScope.launch {
            val result: LibraryResult<T> = try {
                block()
            } catch (error: Exception) {
                LibraryResult.ofError(SessionError.ERROR_IO)
            }
            future.set(result)
        }
        return future
    }

    /**
     * Built by TreeNode.root() with no network call; its id is the one onGetChildren compares
     * against to decide whether to reload.
     */
    override fun onGetLibraryRoot(
        session: MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        params: LibraryParams?,
    ): ListenableFuture<LibraryResult<MediaItem>> =
        Futures.immediateFuture(LibraryResult.ofItem(TreeNode.root().mediaItem, params))

    override fun onGetChildren(
        session: MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        parentId: String,
        page: Int,
        pageSize: Int,
        params: LibraryParams?,
    ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
        // A parentId found neither in the tree nor in the search results, such as one asked for
        // before the root was loaded, gets ERROR_BAD_VALUE.
        if (parentId != TreeNode.root().id) {
            val node = getNode(parentId)
                ?: return Futures.immediateFuture(LibraryResult.ofError(SessionError.ERROR_BAD_VALUE))
            // page and pageSize are not applied here: the node's whole child list is returned.
            return Futures.immediateFuture(LibraryResult.ofItemList(node.childrenMediaItems, params))
        }
        return load {
            // Screens come first, then a single node made by TreeNode.audioPub from all the
            // publications. A non-subscriber gets no screens, so that node is the only child.
            val audioScreens = APIDirectus.getAudioScreens().data.audioScreens.map { TreeNode.fromAudioScreen(it) }
            val audioPublications = APIDirectus.getAudioPublications().data.audioPublications
                .map { TreeNode.fromAudioPublication(it) }
            // The new tree is assigned only after both requests have succeeded. If either fails,
            // the previous tree and its nodes stay in place.
            tree = TreeNode.root()
            tree.children = (audioScreens + TreeNode.audioPub(audioPublications.toMutableList())).toMutableList()
            LibraryResult.ofItemList(tree.childrenMediaItems, params)
        }
    }

    override fun onGetItem(
        session: MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        mediaId: String,
    ): ListenableFuture<LibraryResult<MediaItem>> =
        Futures.immediateFuture(
            getNode(mediaId)?.let { LibraryResult.ofItem(it.mediaItem, null) }
                ?: LibraryResult.ofError(SessionError.ERROR_BAD_VALUE),
        )

    override fun onSearch(
        session: MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        query: String,
        params: LibraryParams?,
    ): ListenableFuture<LibraryResult<Void>> = load {
        // mapNotNull drops the contents for which fromContent gives null, so the count sent to the
        // car is the number of nodes kept.
        searchResults = APIDirectus.search(query).data.contents.mapNotNull { TreeNode.fromContent(it, null) }
        session.notifySearchResultChanged(browser, query, searchResults.size, params)
        LibraryResult.ofVoid()
    }

    override fun onGetSearchResult(
        session: MediaLibrarySession,
        browser: MediaSession.ControllerInfo,
        query: String,
        page: Int,
        pageSize: Int,
        params: LibraryParams?,
    ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> =
        Futures.immediateFuture(LibraryResult.ofItemList(searchResults.map { it.mediaItem }, params))

    // The car sends items back with only their media id: the player gets the full item, with its
    // URI and FenretroMetadata tag.
    override fun onAddMediaItems(
        mediaSession: MediaSession,
        controller: MediaSession.ControllerInfo,
        mediaItems: MutableList<MediaItem>,
    ): ListenableFuture<MutableList<MediaItem>> =
        Futures.immediateFuture(mediaItems.map { getNode(it.mediaId)?.mediaItem ?: it }.toMutableList())
}
