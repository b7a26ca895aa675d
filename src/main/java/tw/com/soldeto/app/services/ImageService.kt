package tw.com.soldeto.app.services

import android.net.Uri
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import tw.com.soldeto.app.App

/**
 * Downloads a photo once into the app cache directory and reuses that file on later requests;
 * results are always delivered on the main queue.
 */
class ImageService(
    private val _appOptions: AppOptions?
) {

    interface EventListener{
        fun onSuccess(photoId: String, imageUri: Uri)
        fun onFailure(photoId: String, ex: IOException)
    }

    fun getPhoto(photoId: String, complete: EventListener) {
        // Throws if no options were supplied; the photo id is appended to the base URL after a
        // slash.
        val imageUrl = "${_appOptions!!.photoBaseUrl}/$photoId"
        val cacheFileName = "${photoId}.jpg"
        getPhotoDo(photoId, imageUrl, cacheFileName, complete)
    }

    private fun getPhotoDo(photoId: String, imageUrl: String, cacheFileName: String, complete: EventListener) {
        val cacheDir = App.shared.cacheDir
        val file = File(cacheDir, cacheFileName)
        // Any existing file counts as a hit; a download is written to a part file and renamed only
        // when complete, so a file still downloading is never taken for a hit.
        if (file.exists()) {
            // Posted rather than called directly so the listener runs on the main queue even when
            // the file is already cached.
            App.shared.mainQueue.post {
                val imageUri = Uri.parse(file.toURI().toString())
                complete.onSuccess(photoId, imageUri)
            }
            return
        }

        // Network and file work run on the backend queue so the caller's thread is never blocked.
        App.shared.backendQueue.post {
            var e: IOException
            val part = File(cacheDir, "$cacheFileName.part")
            try {
                // Truncates any earlier part file; both streams are closed even when the copy throws.
                URL(imageUrl).openStream().use { `in` ->
                    FileOutputStream(part, false).use { out ->
                        var len: Int
                        val b = ByteArray(4096)
                        // read returns -1 at end of stream, ending the loop; a zero-length read
                        // would also stop it.
                        while (`in`.read(b).also { len = it } > 0) {
                            out.write(b, 0, len)
                        }
                    }
                }
                if (!part.renameTo(file))
                    throw IOException("rename failed: $cacheFileName")
                App.shared.mainQueue.post {
                    val imageUri = Uri.parse(file.toURI().toString())
                    complete.onSuccess(photoId, imageUri)
                }
                return@post
            } catch (ex: IOException) {
                e = ex
            }

            // something is wrong, delete the part file to force re-download
            val result = part.delete()
            val logMsg =  String.format("delete result=%b", result)
            Log.d("CachedService", logMsg)

            // report failure
            App.shared.mainQueue.post {
                complete.onFailure(photoId, e)
            }
        }
    }
}
