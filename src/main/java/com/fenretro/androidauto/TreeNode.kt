/*
 * Builds a browsing tree of Media3 media items from GraphQL screen, hero, playlist, content and
 * publication objects, so a media browser can show folders and play audio. Each factory in the
 * companion converts one source type and calls the factories for its children. The private
 * buildMediaItem makes every item: it sets the browsable and playable flags, puts layout and group
 * hints in the extras, and tags playable leaves with metadata. Age ranges flow down from the audio
 * screen to filter contents, and each level prunes branches that end up empty. The companion's id
 * prefix and publication icon URI are shared mutable state read at build time, so set them before
 * building.
 */
package com.fenretro.androidauto

import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.session.MediaConstants

/**
 * A node of the tree. type is one of the string tags the factories set, such as "CONTENT" or
 * "PLAYLIST". children is null for leaves and mutable so callers can attach subtrees later. config
 * holds factory-specific data, such as the (ageMin, ageMax) pair on audio screens.
 */
data class TreeNode(
    val type: String,
    val mediaItem: MediaItem,
    var children: MutableList<TreeNode>? = null,
    val config: Any? = null
) {
    /**
     * Pre-order list of this node and all its descendants, rebuilt on every access by recursing
     * into each child; a root holding one playlist with two contents yields root, playlist,
     * content, content.
     */
    val flatten: List<TreeNode>
        get() {
            return listOf(this) + (children?.flatMap { it.flatten } ?: emptyList())
        }

    fun getNode(id: String): TreeNode? {
        // Linear search over the whole flattened subtree; returns null when nothing matches, and
        // with duplicate ids the first node in pre-order wins. The id must include
        // mediaIdCachePrefix, because mediaId is stored prefixed.
        return flatten.find { it.mediaItem.mediaId == id }
    }

    /**
     * Returns the prefixed mediaId, not the raw source id given to the factory.
     */
    val id: String
        get() = mediaItem.mediaId

    /**
     * Falls back to an empty string when the metadata has no title.
     */
    val title: String
        get() = mediaItem.mediaMetadata.title?.toString() ?: ""

    /**
     * Media items of direct children only, and an empty list rather than null for leaves.
     */
    val childrenMediaItems: List<MediaItem>
        get() = children?.map { it.mediaItem }?.toMutableList() ?: arrayListOf()

    /**
     * mediaIdCachePrefix is read each time an item is built, so changing it affects only nodes
     * built afterwards; existing nodes keep their old ids.
     */
    companion object {
        // Préfixe ajouté devant chaque mediaId construit.
        var mediaIdCachePrefix: String = ""

        // Browsable nodes pass no fenretroMetadata, so their tag is null. Only playable leaves carry
        // one.
        private fun buildMediaItem(
            id: String,
            title: String?,
            groupTitle: String?,
            layout: Layout?,
            image: Uri?,
            audio: Uri?,
            isBrowsable: Boolean,
            isPlayable: Boolean,
            fenretroMetadata: FenretroMetadata? = null,
        ): MediaItem {
            // The bundle stays empty when neither a layout nor a group title is given.
            val extras = Bundle()

            // A null layout adds no style hint; any layout other than Grid maps to the list style.
            if (layout != null) {
                extras.putInt(
                    "android.media.browse.CONTENT_STYLE_SINGLE_ITEM_HINT",
                    if (layout == Layout.Grid) MediaConstants.EXTRAS_VALUE_CONTENT_STYLE_GRID_ITEM else MediaConstants.EXTRAS_VALUE_CONTENT_STYLE_LIST_ITEM
                )
            }

            // The hint value is the heading text itself; playable leaves built inside content
            // playlists always get null here.
            if (groupTitle != null) {
                extras.putString("android.media.browse.CONTENT_STYLE_GROUP_TITLE_HINT", groupTitle)
            }

            val metadata = MediaMetadata.Builder()
                .setTitle(title)
                .setArtworkUri(image)
                .setIsBrowsable(isBrowsable) // Super important que ce soit à true sinon l'item n'est pas cliquable
                .setIsPlayable(isPlayable)

                .setExtras(extras)
                .build()

            // The final id is the prefix plus the source id; fromHero and fromPlaylist append the
            // age range to their ids, so the same hero or playlist gets a distinct id under each
            // screen. Browsable nodes get a null audio URI.
            return MediaItem.Builder()
                .setMediaId(mediaIdCachePrefix + id) // Super important que ce soit unique
                .setTag(fenretroMetadata)
                .setMediaMetadata(metadata)
                .setUri(audio)
                .build()
        }

        // Builds one age-group screen with children in a fixed order: featured items, then heroes,
        // then playlist collections, each group pruned of empty branches.
        fun fromAudioScreen(audioScreen: GQLAudioScreen): TreeNode {
            // Every featured list adds its items to one flat sequence; the list label becomes each
            // item's group title, and every item uses the list layout.
            val itemsList = audioScreen.featuredItemsLists
                .map { it.featuredItemsListId }
                .flatMap { itemList ->
                    itemList.items
                        .mapNotNull {
                            // Null comes back for unsupported item types, missing payloads, or
                            // contents with no media or outside the age range; mapNotNull drops
                            // these.
                            fromFeaturedItem(
                                itemList.label,
                                it.featuredItemId,
                                Layout.List,
                                audioScreen.ageRange
                            )
                        }
                        // Garde les contenus et les nœuds qui ont des enfants.
                        .filter { it.type == "CONTENT" || (it.children != null && it.children!!.size > 0) }
                }

            // Entries with a null hero are skipped; a hero whose children are null or empty is
            // removed, so a hero with no playlists list disappears too.
            val heros = audioScreen.heroes
                .mapNotNull {
                    if (it.hero == null) {
                        null
                    } else {
                        fromHero(it.hero, Layout.Grid, audioScreen.ageRange)
                    }
                }.filter { it.children != null && it.children!!.size > 0 }

            // Each collection expands into one node per playlist rather than a single folder, and
            // the collection title becomes each playlist's group title; empty playlists are
            // removed.
            val playlistsCollections = audioScreen.playlistsCollections
                .mapNotNull { it.playlistsCollections }
                .flatMap { fromPlaylistsCollection(it, audioScreen.ageRange) }
                .filter { it.children != null && it.children!!.size > 0 }

            // Title example: ageMin 3 and ageMax 8 give "3 à 8" with "ans" on a second line;
            // config keeps the raw pair for callers.
            return TreeNode(
                type = "AUDIO_SCREEN",
                mediaItem = buildMediaItem(
                    id = audioScreen.id,
                    title = "${audioScreen.ageMin} à ${audioScreen.ageMax}\nans",
                    groupTitle = null,
                    layout = Layout.Grid,
                    image = null,
                    audio = null,
                    isBrowsable = true,
                    isPlayable = false
                ),
                children = (itemsList + heros + playlistsCollections).toMutableList(),
                config = Pair(
                    audioScreen.ageMin,
                    audioScreen.ageMax
                )
            )
        }

        // Publication folder whose children are its contents; unlike the audio screen, it prunes
        // no empty branches.
        fun fromAudioPublication(audioPublication: GQLAudioPublication): TreeNode {
            // The logo is passed through ImageProvider only when present.
            val image =
                if (audioPublication.logoUrl == null) null else ImageProvider.mapUri(Uri.parse(audioPublication.logoUrl))

            return TreeNode(
                type = "AUDIO_PUBLICATION",
                mediaItem = buildMediaItem(
                    id = audioPublication.id,
                    title = audioPublication.name,
                    groupTitle = null,
                    layout = Layout.Grid,
                    image = image,
                    audio = null,
                    isBrowsable = true,
                    isPlayable = false
                ),
                children = audioPublication.contents
                    .mapNotNull { fromAudioPublicationContent(it, audioPublication) }
                    .toMutableList()
            )
        }

        // Returns null when the content has no tracks. A track with its own audio becomes one
        // playable node; a track without audio expands into those of its chapters that have audio,
        // and adds nothing when none do.
        private fun fromAudioPublicationContent(
            content: GQLAudioPublicationContent,
            audioPublication: GQLAudioPublication
        ): TreeNode? {
            if (content.tracks.count() == 0) {
                return null
            }

            val image =
                if (content.coverUrl == null) null else ImageProvider.mapUri(Uri.parse(content.coverUrl))

            val children = content.tracks.flatMap { track ->
                if (track.audioUrl != null) {
                    listOf(fromAudioPublicationTrack(track, audioPublication))
                } else {
                    track.chapters
                        .filter { it.audioUrl != null }
                        .map { fromAudioPublicationChapter(it, track, audioPublication) }
                }
            }

            // S'il n'y a qu'un seul enfant (track ou chapitre), on le présente directement.
            if (children.size == 1) {
                // Example: a content whose only track has audio returns that track node itself, so
                // no one-entry folder is shown. If tracks exist but none yields audio, children is
                // empty and an empty folder is still returned.
                return children.first()
            }

            return TreeNode(
                type = "AUDIO_PUBLICATION_CONTENT",
                mediaItem = buildMediaItem(
                    id = content.id,
                    title = content.title,
                    groupTitle = null,
                    layout = Layout.List,
                    image = image,
                    audio = null,
                    isBrowsable = true,
                    isPlayable = false
                ),
                children = children.toMutableList()
            )
        }

        // Playable leaf for a track. Its metadata tag comes from the publication plus a collection
        // name chosen by the track's __typename; any typename other than the first one compared
        // gets the second name.
        fun fromAudioPublicationTrack(
            track: GQLAudioPublicationTrack,
            audioPublication: GQLAudioPublication,
        ): TreeNode {
            // The image is mapped only when the track has one.
            val image = if (track.imageUrl == null) {
                null
            } else {
                ImageProvider.mapUri(Uri.parse(track.imageUrl))
            }

            return TreeNode(
                type = "AUDIO_PUBLICATION_TRACK",
                mediaItem = buildMediaItem(
                    id = track.id,
                    title = track.name,
                    groupTitle = null,
                    layout = null,
                    image = image,
                    audio = if (track.audioUrl == null) null else Uri.parse(track.audioUrl),
                    isBrowsable = false, // Important pour que l'OS ne demande pas les enfants.,
                    isPlayable = true,
                    fenretroMetadata = FenretroMetadata.create(audioPublication, if (track.__typename == "mbbooks_audio_press_tracks") "mbbooks_audio_press_contents" else "mbbooks_audio_book_contents")
                )
            )
        }

        // Chapter leaf: it uses the parent track's image and the same __typename rule as
        // fromAudioPublicationTrack for its metadata tag.
        fun fromAudioPublicationChapter(
            chapter: GQLAudioPublicationChapter,
            parentTrack: GQLAudioPublicationTrack,
            audioPublication: GQLAudioPublication
        ): TreeNode {
            // In a track with several chapters, each chapter keeps its own name or falls back to
            // "Chapitre" plus its number; an unnamed chapter 2 becomes "Chapitre 2". A lone
            // chapter takes the track name.
            val title = if (parentTrack.chapters.size > 1) {
                chapter.name ?: "Chapitre ${chapter.number}"
            } else {
                parentTrack.name
            }

            val image = if (parentTrack.imageUrl == null) {
                null
            } else {
                ImageProvider.mapUri(Uri.parse(parentTrack.imageUrl))
            }

            return TreeNode(
                type = "AUDIO_PUBLICATION_CHAPTER",
                mediaItem = buildMediaItem(
                    id = chapter.id,
                    title = title,
                    groupTitle = null,
                    layout = null,
                    image = image,
                    audio = if (chapter.audioUrl == null) null else Uri.parse(chapter.audioUrl),
                    isBrowsable = false, // Important pour que l'OS ne demande pas les enfants.,
                    isPlayable = true,
                    fenretroMetadata = FenretroMetadata.create(audioPublication, if (parentTrack.__typename == "mbbooks_audio_press_tracks") "mbbooks_audio_press_contents" else "mbbooks_audio_book_contents")
                )
            )
        }

        // Dispatches on item_type; a known type whose payload is null returns null, like an
        // unknown type.
        fun fromFeaturedItem(
            title: String,
            item: GQLFeaturedItemId,
            layout: Layout,
            ageRange: IntRange
        ): TreeNode? {
            return if (item.item_type == "content" && item.content != null) {
                // Content items get the list label as group title and the given layout; playlists
                // get only the label.
                fromContent(item.content, ageRange, groupTitle = title, layout = layout)
            } else if (item.item_type == "playlist" && item.playlist != null) {
                fromPlaylist(item.playlist, ageRange, title)
            } else {
                null
            }
        }

        // Returns null for contents with no media or outside ageRange; a null ageRange skips the
        // age check.
        fun fromContent(
            content: GQLContent,
            ageRange: IntRange?,
            groupTitle: String? = null,
            layout: Layout? = null,
        ): TreeNode? {
            if (content.medias.count() == 0) {
                return null
            }

            // Missing bounds on the content are filled from the requested range. With range 3..8,
            // a content with ageMin null and ageMax 5 becomes 3..5, overlaps and is kept; a
            // content of 9..12 fails because 9 > 8.
            if (ageRange != null && !IntRange(
                    content.ageMin ?: ageRange.first,
                    content.ageMax ?: ageRange.last,
                ).overlaps(ageRange)
            ) {
                return null
            }

            // The thumbnail URL is the assets base URL concatenated with the file name.
            val imageUrl = Uri.parse("${APIDirectus.directusAssetsBaseUrl}${content.thumbnail.filename}")
            val image = ImageProvider.mapUri(imageUrl)
            // One metadata tag per content, shared by every media leaf built below.
            val metadata = FenretroMetadata.create(content)
            val files = content.medias.size

            // Un seul fichier audio : le contenu est présenté directement, sinon comme une playlist.
            return if (files == 1) {
                // Single media: a playable leaf whose audio comes from the first media's URL.
                TreeNode(
                    type = "CONTENT", mediaItem = buildMediaItem(
                        id = content.id,
                        title = content.title,
                        groupTitle = groupTitle,
                        layout = layout,
                        image = image,
                        audio = if (content.medias.first().url == null) null else Uri.parse(content.medias.first().url),
                        isBrowsable = false, // Important pour que l'OS ne demande pas les enfants.,
                        isPlayable = true,
                        fenretroMetadata = metadata
                    )
                )
            } else {
                // Several media: a browsable folder keyed by the content id, with one playable
                // child per media keyed by the media id, all using the content thumbnail; the
                // group title is not passed on to the folder.
                TreeNode(
                    type = "PLAYLIST",
                    mediaItem = buildMediaItem(
                        id = content.id,
                        title = content.title,
                        groupTitle = null,
                        layout = layout,
                        image = ImageProvider.mapUri(imageUrl),
                        audio = null,
                        isBrowsable = true, // Super important que ce soit à true sinon l'item n'est pas cliquable
                        isPlayable = false
                    ),
                    children = content.medias.map {
                        // Media without a title get an empty one.
                        TreeNode(
                            type = "CONTENT",
                            mediaItem = buildMediaItem(
                                id = it.id,
                                title = it.title ?: "",
                                // On ne peut pas passer de groupTitle à un playable, media
                                groupTitle = null,
                                layout = null,
                                image = image,
                                audio = if (it.url == null) null else Uri.parse(it.url),
                                isBrowsable = false, // Important pour que l'OS ne demande pas les enfants.,
                                isPlayable = true,
                                fenretroMetadata = metadata
                            )
                        )
                    }.toMutableList()
                )
            }
        }

        // Hero folder whose id appends the age range: hero "h1" under range 3..8 gets "h1-3..8"
        // before the prefix.
        fun fromHero(hero: GQLHero, layout: Layout, ageRange: IntRange): TreeNode {
            val image =
                if (hero.image == null) null else ImageProvider.mapUri(Uri.parse("${APIDirectus.directusAssetsBaseUrl}${hero.image.filename}"))
            // Null when the hero has no playlists list; otherwise null playlist entries are
            // skipped and empty playlists are removed.
            val children = hero.playlists
                ?.mapNotNull { it.playlist }
                ?.map { fromPlaylist(it, ageRange) }
                ?.filter { it.children != null && it.children!!.size > 0 }
                ?.toMutableList()

            // When exactly one playlist remains, the hero takes that playlist's contents directly,
            // skipping a one-entry level.
            return TreeNode(
                type = "HERO", mediaItem = buildMediaItem(
                    id = "${hero.id}-$ageRange",
                    title = hero.name,
                    groupTitle = "Mes heros",
                    layout = layout,
                    image = image,
                    audio = null,
                    isBrowsable = true,
                    isPlayable = false,
                ),
                // Si un héro n'a qu'une playlist on l'aplatie.
                children = if (children != null && children.size == 1) children.first().children else children
            )
        }

        // Playlist folder whose contents go through fromContent, so contents out of range or
        // without media disappear. children is null when playlist.contents is null, and the
        // callers' pruning treats that like an empty list.
        fun fromPlaylist(
            playlist: GQLPlaylist,
            ageRange: IntRange,
            groupTitle: String? = null,
        ): TreeNode {
            val imageUrl =
                Uri.parse("${APIDirectus.directusAssetsBaseUrl}${playlist.thumbnail.filename}")

            return TreeNode(
                type = "PLAYLIST",
                mediaItem = buildMediaItem(
                    id = "${playlist.id}-$ageRange",
                    title = playlist.title,
                    groupTitle = groupTitle,
                    layout = null,
                    image = ImageProvider.mapUri(imageUrl),
                    audio = null,
                    isBrowsable = true, // Super important que ce soit à true sinon l'item n'est pas cliquable
                    isPlayable = false
                ),
                children = playlist.contents
                    ?.mapNotNull { it.content }
                    ?.mapNotNull { fromContent(it, ageRange) }?.toMutableList()
            )
        }

        // Returns the playlists as a flat list, not wrapped, skipping null entries; pruning is
        // left to fromAudioScreen.
        fun fromPlaylistsCollection(
            collection: GQLPlaylistsCollection,
            ageRange: IntRange
        ): List<TreeNode> {
            return collection.playlists
                .mapNotNull { it.playlist }
                .map { fromPlaylist(it, ageRange, groupTitle = collection.title) }
        }

        // Root with no children; callers attach them later through the mutable children field.
        fun root(): TreeNode {
            return TreeNode(
                type = "ROOT",
                mediaItem = buildMediaItem(
                    id = "ROOT",
                    title = "",
                    groupTitle = null,
                    layout = null,
                    image = null,
                    audio = null,
                    isBrowsable = true,
                    isPlayable = false
                )
            )
        }

        // Library folder using whatever audioPubIconUri holds at the moment of the call.
        fun audioPub(children: MutableList<TreeNode>): TreeNode {
            return TreeNode(
                type = "AUDIO_PUB",
                mediaItem = buildMediaItem(
                    id = "AUDIO_PUB",
                    title = "Médiathèque",
                    groupTitle = null,
                    layout = null,
                    image = audioPubIconUri,
                    audio = null,
                    isBrowsable = true,
                    isPlayable = false
                ),
                children = children
            )
        }

        // Must be set before audioPub is called; nodes already built keep the old value.
        var audioPubIconUri: Uri? = null
    }
}

// Two ranges overlap when they share a value, so an empty range such as 9..3 overlaps nothing.
fun IntRange.overlaps(other: IntRange): Boolean =
    !isEmpty() && !other.isEmpty() && first <= other.last && other.first <= last
