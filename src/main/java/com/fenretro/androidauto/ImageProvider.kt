/*
 * Serves remote images to other apps through content URIs and keeps a square copy of each on disk.
 * mapUri turns a remote URI into a content URI and records the pair in a shared map. openFile
 * looks the content URI up in that map, so mapUri must run first in the same process. On a cache
 * miss, openFile downloads the image with Glide, pads a non-square image into a square PNG, moves
 * it into the cache folder and returns a read-only descriptor. The other provider operations do
 * nothing.
 */
package com.fenretro.androidauto

import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.bumptech.glide.Glide
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.math.max

class ImageProvider : ContentProvider() {
  companion object {
    /**
     * Maps each content URI to its remote URI. Only mapUri fills it and openFile reads it,
     * possibly from different threads.
     */
    private val uriMap = ConcurrentHashMap<Uri, Uri>()

    var imageCachePrefix: String = ""

    /**
     * Drops the first path character and turns each slash into a colon. For example, the path
     * /covers/12/a.jpg becomes covers:12:a.jpg under the fixed authority. A URI without a path
     * gives Uri.EMPTY and stores nothing.
     */
    fun mapUri(uri: Uri): Uri {
      return uri.encodedPath?.substring(1)
        ?.replace('/', ':')
        ?.let { compressedPath ->
          Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority("tv.fenretro.androidauto")
            .path(compressedPath)
            .build()
            .also { uriMap[it] = uri }
        } ?: Uri.EMPTY
    }
  }

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
    return 0
  }

  override fun getType(uri: Uri): String? {
    return null
  }

  override fun insert(uri: Uri, values: ContentValues?): Uri? {
    return null
  }

  override fun onCreate(): Boolean {
    return true
  }

  override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
    val context = context ?: return null
    // A content URI that mapUri never produced fails here.
    val remoteUri = (uriMap[uri] ?: throw FileNotFoundException(uri.path))
    val path = uri.path ?: return null
    // The cache name comes only from the content URI's path, so a later call for the same URI
    // reads the stored file without downloading again.
    var imageFile = File(context.cacheDir, imageCachePrefix + path)
    if (!imageFile.exists()) {
      // The prefix is a folder of the cache, made before the first rename into it.
      imageFile.parentFile?.mkdirs()
      // Blocks for up to 30 seconds, and a failed or late download throws out of openFile.
      imageFile =
        Glide
          .with(context)
          .asFile()
          .load(remoteUri)
          .submit()
          .get(30L, TimeUnit.SECONDS)
          .let { file ->
            val bitmap = BitmapFactory.decodeFile(file.path)
            // Non-square images are rewritten in place as padded PNGs before caching; a file that
            // doesn't decode is served as it is.
            if (bitmap != null && bitmap.height != bitmap.width) {
              bitmap
                .toSquareBitmap()
                .let { squareBitmap ->
                  file
                    .outputStream()
                    .use { os -> squareBitmap.compress(Bitmap.CompressFormat.PNG, 100, os) }
                }
            }
            // If the rename into the cache fails, Glide's own file is served and the next call
            // downloads again.
            file
          }.let { file -> if (file.renameTo(imageFile)) imageFile else file }
    }
    return ParcelFileDescriptor.open(imageFile, ParcelFileDescriptor.MODE_READ_ONLY)
  }

  override fun query(
    uri: Uri,
    projection: Array<out String>?,
    selection: String?,
    selectionArgs: Array<out String>?,
    sortOrder: String?,
  ): Cursor? {
    return null
  }

  override fun update(
    uri: Uri,
    values: ContentValues?,
    selection: String?,
    selectionArgs: Array<out String>?,
  ): Int {
    return 0
  }
}

// Pads the bitmap to a square canvas, centering it.
fun Bitmap.toSquareBitmap(): Bitmap {
  val squareSize = max(width, height)
  return Bitmap.createBitmap(squareSize, squareSize, Bitmap.Config.ARGB_8888).also {
    val canvas = Canvas(it)
    // e.g. a 100x60 bitmap lands on a 100x100 canvas at y = 20, a 60x100 one at x = 20.
    canvas.drawBitmap(
      this@toSquareBitmap,
      (squareSize - this@toSquareBitmap.width) / 2f,
      (squareSize - this@toSquareBitmap.height) / 2f,
      null,
    )
  }
}
