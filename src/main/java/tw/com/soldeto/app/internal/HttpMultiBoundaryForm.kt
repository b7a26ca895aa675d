/*
 * Writes a multipart/form-data request body onto a caller's stream: each add call writes one part,
 * opened by a boundary line, and complete() writes the closing boundary, so parts appear in call
 * order. The instance keeps the last stream passed to an add call, and complete() writes to that
 * stream, so at least one add call must come first. contentType is the header value to send with
 * this body and carries the same boundary.
 */
package tw.com.soldeto.app.internal

import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URI
import java.nio.charset.Charset
import java.util.UUID

class HttpMultiBoundaryForm {

    /**
     * A new UUID for each instance makes the boundary unlikely to appear in part data, so the body
     * and contentType must come from the same instance.
     */
    private val _boundary: String = String.format("Boundary-%s", UUID.randomUUID().toString())
    val contentType: String =
        String.format("multipart/form-data; boundary=%s", _boundary)
    private var _outputStream: OutputStream? = null

    private fun writeString(value: String, vararg args: Any?) {
        // Formats with String.format and encodes the result as UTF-8; if no add call has set the
        // stream yet, the !! throws here.
        _outputStream!!.write((String.format(value, *args)).toByteArray(Charset.forName("UTF-8")))
    }

    fun addFormValue(outputStream: OutputStream, name: String, value: String) {
        _outputStream = outputStream
        writeString("--%s\r\n", _boundary)
        writeString("Content-Disposition: form-data; name=\"%s\"\r\n", name)
        writeString("\r\n")
        // The value is written as is, so it must not contain the boundary line.
        writeString("%s\r\n", value)
    }

    @Throws(IOException::class)
    fun addFile(
        outputStream: OutputStream,
        name: String,
        fileName: String,
        mimeType: String,
        fileUrl: Uri
    ) {
        _outputStream = outputStream
        writeString("--%s\r\n", _boundary)
        writeString(
            "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\n",
            name,
            fileName
        )
        writeString("Content-Type: %s\r\n", mimeType)
        writeString("\r\n")
        // The Uri text is turned into a java.net.URI for File, which accepts only file-scheme URIs
        // and throws for other schemes.
        val file = File(URI.create(fileUrl.toString()))
        FileInputStream(file).use { stream ->
            val buffer = ByteArray(1024)
            var bytesRead: Int
            // Copies in 1024-byte chunks until read returns -1; for example, a 2500-byte file is
            // written as 1024, 1024 and 452 bytes.
            while (stream.read(buffer).also { bytesRead = it } > 0) {
                outputStream.write(buffer, 0, bytesRead)
            }
        }
        // This CRLF ends the part before the next boundary line.
        writeString("\r\n")
    }

    fun addFile(
        outputStream: OutputStream,
        name: String,
        fileName: String,
        mimeType: String,
        fileStream: InputStream
    ) {
        _outputStream = outputStream
        writeString("--%s\r\n", _boundary)
        writeString(
            "Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\n",
            name,
            fileName
        )
        writeString("Content-Type: %s\r\n", mimeType)
        writeString("\r\n")
        // use closes the caller's input stream once the copy ends, even when it fails.
        fileStream.use{stream->
            val buffer = ByteArray(1024)
            var bytesRead: Int
            while (stream.read(buffer).also { bytesRead = it } > 0) {
                outputStream.write(buffer, 0, bytesRead)
            }
        }
        writeString("\r\n")
    }

    fun complete() {
        // The closing delimiter has no trailing CRLF, and the stream is neither flushed nor closed
        // here.
        writeString("--%s--", _boundary)
    }
}
