/*
 * Wraps the outcome of an HTTP request: an open HttpURLConnection, an exception raised while
 * making the request, or both. Callers check isSuccess or isHttpOk, or call throwIfNotHttpOk,
 * before reading the body with asString or asJson. Both readers dereference the connection with
 * !!, so they must be called before close, which disconnects and clears it.
 */
package tw.com.soldeto.app.helper

import java.io.BufferedReader
import java.io.Closeable
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import kotlinx.serialization.decodeFromString
import tw.com.soldeto.app.exceptions.HttpAuthNGException

class HttpResult(
    var _conn: HttpURLConnection?,
    private val _respError: Exception?
) : Closeable {

    override fun close() {
        _conn?.disconnect()
        _conn = null
    }

    /**
     * False if the request failed, the status is not 200, or reading the status throws an
     * IOException; a null connection compares as null and so gives false.
     */
    val isHttpOk: Boolean
        get() = try {
            isSuccess && (_conn?.responseCode == 200)
        } catch (e: IOException) {
            false
        }

    val isSuccess: Boolean
        get() = _respError == null

    val isError: Boolean
        get() = _respError != null

    @Throws(IOException::class)
    fun asString(): String {
        return _conn!!.inputStream.bufferedReader().use { it.readText() }
    }

    @Throws(IOException::class)
    inline fun <reified T> asJson(): T {
        return _conn!!.inputStream.bufferedReader().use { it.readText()
            .let{ s ->
                KJsonHelper.json.decodeFromString<T>(s)
            }
        }
    }

    /**
     * Rethrows the stored request exception before looking at the status. A 401 becomes
     * HttpAuthNGException, and any other non-200 status, such as 404, becomes "Http Status Code =
     * 404 Not valid".
     */
    fun throwIfNotHttpOk() {
        _respError?.let{ e ->
            throw e
        }
        val responseCode = _conn!!.responseCode
        if (responseCode == 401) {
            throw HttpAuthNGException("Authorization Failure")
        }
        if (responseCode != 200) {
            throw Exception(String.format("Http Status Code = %s Not valid", responseCode))
        }
    }
}
