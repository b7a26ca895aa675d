/*
 * Copies an image stream into a file in the app's cache directory, either byte for byte or as a
 * scaled JPEG thumbnail. Both paths close the input stream and overwrite any cached file that has
 * the same name, then return that file.
 */
package tw.com.soldeto.app.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import tw.com.soldeto.app.App

object ImageHelper {

    fun saveImageToTemp(imgStream: InputStream, fileName: String) : File {
        val f = File(App.shared.cacheDir, fileName)
        imgStream.use{ input ->
            FileOutputStream(f).use { output ->
                val buff = ByteArray(1024)
                // read returns -1 at end of stream, so the loop stops at the first non-positive
                // count and writes only the bytes that were actually read.
                while (true) {
                    val size = input.read(buff)
                    if (size > 0) {
                        output.write(buff, 0, size)
                    } else {
                        break
                    }
                }
            }
        }
        return f
    }

    fun saveImageThumbnailToTemp(imgStream: InputStream, fileName: String, width: Int, height: Int) : File {
        val f = File(App.shared.cacheDir, fileName)
        // The same stream is decoded inside, and use closes it once the thumbnail has been
        // written.
        imgStream.use{ _ ->
            FileOutputStream(f).use { output ->
                createThumbnail_jpeg(imgStream, width, height, output)
            }
        }
        return f
    }

    private fun createThumbnail_jpeg(imgStream: InputStream, width: Int, height: Int, outStream: OutputStream) {
        BitmapFactory
            .decodeStream(imgStream)
            .let{ img ->
                // A stream that is not an image decodes to null.
                if (img == null) throw IOException("not an image")
                // Scales to exactly width by height without keeping the aspect ratio, so a 400x300
                // image asked for at 100x100 comes out stretched. The result is then compressed to
                // JPEG at quality 95.
                Bitmap.createScaledBitmap(img, width, height, false)
            }
            .compress(Bitmap.CompressFormat.JPEG, 95, outStream)
    }
}
