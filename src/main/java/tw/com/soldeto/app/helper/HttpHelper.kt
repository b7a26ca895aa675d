/*
 * Every request helper serializes its body with KJsonHelper.json and passes it to send, which adds
 * query parameters, opens the connection, writes any body and wraps the connection in an
 * HttpResult. Failures while sending are stored in that HttpResult instead of being thrown.
 * readJson then checks the status, decodes the JSON and closes the result, so the get, post and
 * postJson forms return a decoded value, while postData and postStreamObject hand back the open
 * result.
 */
package tw.com.soldeto.app.helper

import android.net.Uri
import java.io.FilterOutputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.reflect.KType
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.serializer

/**
 * JSON requests over HttpURLConnection, the way the repos write theirs: query parameters in the
 * URL, a JSON body (POST even when empty), only the connect timeout set. A non-200 answer throws
 * through HttpResult.throwIfNotHttpOk (401 as HttpAuthNGException).
 */
object HttpHelper {

    /**
     * The caller reads the answer from the returned result and closes it.
     */
    inline fun <reified T> postData(url: String, timeout: Int, headers: Map<String, String>? = null, body: T? = null): HttpResult {
        // A null body sends no text, but send still writes an empty POST body.
        return send("POST", url, timeout, headers, null, body?.let { KJsonHelper.json.encodeToString(serializer<T>(), it) })
    }

    /**
     * Serializers come from KType at run time; resultType must describe R, because the cast is
     * unchecked and a mismatch only shows where the value is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <R> postJson(url: String, body: Any?, bodyType: KType, resultType: KType, timeout: Int, headers: Map<String, String>?, params: Map<String, String>? = null): R {
        val text = body?.let { KJsonHelper.json.encodeToString(serializer(bodyType), it) }
        return readJson(send("POST", url, timeout, headers, params, text), serializer(resultType) as DeserializationStrategy<R>)
    }

    /**
     * The form for calls without a body.
     */
    @Suppress("UNCHECKED_CAST")
    fun <R> postJson(url: String, body: Any?, resultType: KType, timeout: Int, headers: Map<String, String>?, params: Map<String, String>? = null): R {
        // body must be null or a String, which is written as is with no JSON encoding; any other
        // type throws ClassCastException.
        return readJson(send("POST", url, timeout, headers, params, body as String?), serializer(resultType) as DeserializationStrategy<R>)
    }

    inline fun <reified R> get(url: String, headers: Map<String, String>?, params: Map<String, String>?, timeout: Int): R {
        return readJson(send("GET", url, timeout, headers, params, null), serializer<R>())
    }

    inline fun <reified B, reified R> post(url: String, headers: Map<String, String>?, params: Map<String, String>?, body: B?, timeout: Int): R {
        val text = body?.let { KJsonHelper.json.encodeToString(serializer<B>(), it) }
        return readJson(send("POST", url, timeout, headers, params, text), serializer<R>())
    }

    /**
     * Streams a body written by writer (the multipart uploads); headers carry its Content-Type.
     * onUploadProgress, when given, gets the number of bytes written.
     */
    fun postStreamObject(url: String, writer: (OutputStream) -> Unit, onUploadProgress: ((Long) -> Unit)?, timeoutMilliSecond: Int, headers: Map<String, String>?): HttpResult {
        // Declared outside try so that a failure after opening still hands the connection to
        // HttpResult.
        var conn: HttpURLConnection? = null
        return try {
            conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = timeoutMilliSecond
            headers?.forEach { (key, value) -> conn.setRequestProperty(key, value) }
            conn.doOutput = true
            conn.outputStream.use { out ->
                var written = 0L
                // Array writes are counted and reported as a running total, e.g. writes of 8192
                // and then 100 bytes report 8192 and 8292; single-byte writes go through
                // FilterOutputStream to out uncounted.
                writer(object : FilterOutputStream(out) {
                    override fun write(b: ByteArray, off: Int, len: Int) {
                        out.write(b, off, len)
                        written += len
                        onUploadProgress?.invoke(written)
                    }
                })
            }
            HttpResult(conn, null)
        } catch (ex: Exception) {
            HttpResult(conn, ex)
        }
    }

    @PublishedApi
    internal fun send(method: String, url: String, timeout: Int, headers: Map<String, String>?, params: Map<String, String>?, body: String?): HttpResult {
        var conn: HttpURLConnection? = null
        return try {
            // Query values are URL-encoded and appended after any already in url, e.g. "path?x=1"
            // with a = "1 2" becomes "path?x=1&a=1%202".
            val builder = Uri.parse(url).buildUpon()
            params?.forEach { (key, value) -> builder.appendQueryParameter(key, value) }
            conn = URL(builder.build().toString()).openConnection() as HttpURLConnection
            conn.requestMethod = method
            conn.connectTimeout = timeout
            // Set before headers, so a caller's own Content-Type replaces it.
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            headers?.forEach { (key, value) -> conn.setRequestProperty(key, value) }
            // Only POST opens the output stream; a null body still sends an empty one.
            if (method == "POST") {
                conn.doOutput = true
                conn.outputStream.use { out ->
                    if (body != null) out.write(body.toByteArray(Charsets.UTF_8))
                    out.flush()
                }
            }
            HttpResult(conn, null)
        } catch (ex: Exception) {
            HttpResult(conn, ex)
        }
    }

    @PublishedApi
    internal fun <R> readJson(result: HttpResult, deserializer: DeserializationStrategy<R>): R {
        // use closes the result even when the status check or decoding throws.
        return result.use {
            it.throwIfNotHttpOk()
            KJsonHelper.json.decodeFromString(deserializer, it.asString())
        }
    }
}
