/*
 * Asks the server whether an Android app bundle and version need an upgrade, at most once per five
 * minutes per instance; calls inside that window return an "OK" result without contacting the
 * server. A real check adds os, bundleId and version as query parameters to the CheckVersion URL
 * under the configured base URL. It then opens an HttpURLConnection with the configured connect
 * timeout, sends an empty body and decodes the JSON reply into ApiDataResult. Exceptions along the
 * way come back as an "EX" result carrying the exception message instead of being thrown.
 */
package tw.com.soldeto.app.services

import android.net.Uri
import kotlinx.serialization.decodeFromString
import tw.com.soldeto.app.helper.DateHelper
import tw.com.soldeto.app.helper.HttpResult
import tw.com.soldeto.app.helper.KJsonHelper
import tw.com.soldeto.app.models.ApiDataResult
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

class UpgradeService(private val _appOptions: AppOptions?) {

    /**
     * Starts at construction time, so the first call is not before it and goes through to the
     * server.
     */
    private var _nextCheckTime: Date = Date()

    fun checkVersion(bundleId: String, version: String): ApiDataResult<String> {
        try {
            if (Date().compareTo(_nextCheckTime) < 0) {  // 不夠一定的時間再來realCheck這一次
                return ApiDataResult("OK", "Success", "")
            }
            // The window is moved before the request, so a failed check still blocks retries: a
            // check at 10:00 that fails means the next real request happens no earlier than 10:05.
            _nextCheckTime = DateHelper.addMinute(Date(),5)
            var reqDatas: HashMap<String, String> = HashMap<String, String>()
            reqDatas["os"] = "ANDROID"
            reqDatas["bundleId"] = bundleId
            reqDatas["version"] = version
            // A null _appOptions throws here and ends up as an "EX" result from the outer catch.
            val url = String.format("%s/Upgrade/CheckVersion", _appOptions!!.apiBaseUrl)
            val conn_timeout = _appOptions.timeoutMilliSecond
            // Connection failures are kept in the HttpResult and surface in throwIfNotHttpOk
            var conn: HttpURLConnection? = null
            val httpResult = try {
                val builder = Uri.parse(url).buildUpon()
                for ((key, value) in reqDatas) {
                    builder.appendQueryParameter(key, value)
                }
                conn = URL(builder.build().toString()).openConnection() as HttpURLConnection
                conn.connectTimeout = conn_timeout
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                conn.doOutput = true
                conn.outputStream.use { it.flush() }
                HttpResult(conn, null)
            } catch (ex: Exception) {
                HttpResult(conn, ex)
            }
            // Exceptions from throwIfNotHttpOk, reading or JSON decoding also reach the outer
            // catch.
            return httpResult.use {
                it.throwIfNotHttpOk()
                val text = BufferedReader(InputStreamReader(it._conn!!.inputStream)).use { reader -> reader.readText() }
                KJsonHelper.json.decodeFromString<ApiDataResult<String>>(text)
            }
        } catch (ex: Exception) {
            // A null exception message becomes an empty string.
            return ApiDataResult("EX", ex.localizedMessage ?: "")
        }
    }

}
