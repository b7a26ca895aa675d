/*
 * Wraps the FA002 web API endpoints for measurement records, discomfort entries, discomfort codes
 * and a graph page address. Each call method follows one path: start the progress indicator, build
 * a bearer Authorization header from the auth token, add query parameters, open an
 * HttpURLConnection with the configured connect timeout, write an optional JSON body, then decode
 * the response with KJsonHelper.json. Exceptions raised while sending or decoding become a result
 * with code "EX" and the exception message. Exceptions from startProgress or getAuthToken
 * propagate instead, though stopProgress still runs. Both constructor dependencies are nullable
 * but are dereferenced with !!, so they must be set before any method is called.
 */
package tw.com.soldeto.app.repos

import android.net.Uri
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import java.util.Date
import java.util.HashMap
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tw.com.soldeto.app.helper.DateHelper
import tw.com.soldeto.app.helper.HttpResult
import tw.com.soldeto.app.helper.KJsonHelper
import tw.com.soldeto.app.models.ApiRecordResult
import tw.com.soldeto.app.models.ApiResult
import tw.com.soldeto.app.models.CodeQuery
import tw.com.soldeto.app.services.AppOptions
import tw.com.soldeto.app.services.AuthService
import tw.com.soldeto.app.views.IProgress

class FA002Repo(private val _auth: AuthService?, private val _appOptions: AppOptions?) {

    /**
     * Reads userId from the auth service on every access instead of caching it; it throws if _auth
     * is null.
     */
    val memberId: String? get() {
        return _auth!!.userId
    }

    /**
     * Sends one record to Data_CRUD, with crud as a query parameter and the record as the JSON
     * body, and returns the server's decoded reply.
     */
    fun dataCRUD(
        progress: IProgress,
        data: DataRecord?,
        crud: String
    ): ApiRecordResult<DataRecord> {
        try {
            progress.startProgress()

            // The token is fetched outside the inner try, so a failure here propagates to the
            // caller rather than becoming an "EX" result.
            val jAuth: MutableMap<String, String> = HashMap()
            jAuth["Authorization"] =
                "Bearer %s".format(_auth!!.getAuthToken())

            val params: MutableMap<String, String> = HashMap()
            params["crud"] = crud

            return try {
                // Plain string formatting, so an apiBaseUrl that ends in a slash produces a
                // doubled slash before FA002.
                val urlWeb = "%s/FA002/Data_CRUD".format(_appOptions!!.apiBaseUrl)
                // Only the connect timeout is set; reading the response keeps the connection's
                // default read timeout.
                val timeout = _appOptions.timeoutMilliSecond
                // Declared outside the try so the catch can still pass a partly opened connection
                // to HttpResult; it stays null if the failure happens before openConnection.
                var conn: HttpURLConnection? = null
                // Sends the record as the JSON body; a failure is kept in the result
                val httpResult = try {
                    // Uri.Builder percent-encodes each value, so a value "a b" is sent as "a%20b".
                    val builder = Uri.parse(urlWeb).buildUpon()
                    for ((key, value) in params) {
                        builder.appendQueryParameter(key, value)
                    }
                    conn = URL(builder.build().toString()).openConnection() as HttpURLConnection
                    conn.connectTimeout = timeout
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                    for ((key, value) in jAuth) {
                        conn.setRequestProperty(key, value)
                    }
                    // Opening the output stream makes HttpURLConnection send a POST. When data is
                    // null the stream is still opened and flushed, so the request goes out with an
                    // empty body.
                    conn.doOutput = true
                    conn.outputStream.use { it1 ->
                        if (data != null) {
                            // Encodes with the default Json instance, which leaves out properties
                            // equal to their defaults. A DataRecord with only id = 5 therefore
                            // encodes as {"Id":5}.
                            val body = Json.encodeToString(data)
                            // The writer is closed inside the outer use, so the underlying stream
                            // is closed twice; the outer flush runs before that second close.
                            it1.bufferedWriter(Charset.forName("UTF-8")).use {
                                it.write(body)
                                it.flush()
                            }
                        }
                        it1.flush()
                    }
                    // A successful send keeps the connection so the response can be read from it
                    // below.
                    HttpResult(conn, null)
                } catch (e: Exception) {
                    HttpResult(conn, e)
                }
                httpResult.use {
                    // Runs before the body is read, so anything it throws lands in the outer catch
                    // and becomes an "EX" result; use closes the HttpResult either way.
                    it.throwIfNotHttpOk()
                    BufferedReader(InputStreamReader(it._conn!!.inputStream)).use { reader ->
                        KJsonHelper.json.decodeFromString<ApiRecordResult<DataRecord>>(reader.readText())
                    }
                }
            } catch (e: Exception) {
                // localizedMessage can be null, so callers may get "EX" with no message.
                ApiRecordResult("EX", e.localizedMessage)
            }
        } finally {
            // Runs on both the normal return and the "EX" return, so every startProgress is paired
            // with a stopProgress.
            progress.stopProgress()
        }
    }

    /**
     * Queries Data_Query for one member and code, optionally bounded by two dates, and returns the
     * decoded records.
     */
    fun dataQuery(
        progress: IProgress, memberId: String, code: String,
        date1: Date?, date2: Date?
    ): ApiRecordResult<DataRecord> {
        try {
            progress.startProgress()

            val jAuth: MutableMap<String, String> = HashMap()
            jAuth["Authorization"] =
                "Bearer %s".format(_auth!!.getAuthToken())

            val params: MutableMap<String, String> = HashMap()
            // Uses the memberId argument, not the memberId property of this class.
            params["memberId"] = memberId
            params["code"] = code
            // A null date adds no parameter at all, so the server gets no date1 or date2 key
            // rather than an empty value.
            if (date1 != null) {
                params["date1"] = DateHelper.toISO8601NTZ(date1)
            }
            if (date2 != null) {
                params["date2"] = DateHelper.toISO8601NTZ(date2)
            }

            return try {
                val urlWeb = "%s/FA002/Data_Query".format(_appOptions!!.apiBaseUrl)
                val timeout = _appOptions.timeoutMilliSecond
                var conn: HttpURLConnection? = null
                val httpResult = try {
                    val builder = Uri.parse(urlWeb).buildUpon()
                    for ((key, value) in params) {
                        builder.appendQueryParameter(key, value)
                    }
                    conn = URL(builder.build().toString()).openConnection() as HttpURLConnection
                    conn.connectTimeout = timeout
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                    for ((key, value) in jAuth) {
                        conn.setRequestProperty(key, value)
                    }
                    // Opening and flushing an empty output stream still turns the request into a
                    // POST with no body; the filters travel only in the query string.
                    conn.doOutput = true
                    conn.outputStream.use {
                        it.flush()
                    }
                    HttpResult(conn, null)
                } catch (e: Exception) {
                    HttpResult(conn, e)
                }
                httpResult.use {
                    it.throwIfNotHttpOk()
                    BufferedReader(InputStreamReader(it._conn!!.inputStream)).use { reader ->
                        KJsonHelper.json.decodeFromString<ApiRecordResult<DataRecord>>(reader.readText())
                    }
                }
            } catch (e: Exception) {
                ApiRecordResult("EX", e.localizedMessage)
            }
        } finally {
            progress.stopProgress()
        }
    }

    /**
     * Same send path as dataCRUD but posts a DiscomfortRecord to Discomfort_CRUD and decodes a
     * plain ApiResult, which carries no records.
     */
    fun discomfortCRUD(progress: IProgress, disc: DiscomfortRecord?, crud: String): ApiResult {
        try {
            progress.startProgress()

            val jAuth: MutableMap<String, String> = HashMap()
            jAuth["Authorization"] = "Bearer %s".format(_auth!!.getAuthToken())

            val params: MutableMap<String, String> = HashMap()
            params["crud"] = crud

            return try {
                val urlWeb = "%s/FA002/Discomfort_CRUD".format(_appOptions!!.apiBaseUrl)
                val timeout = _appOptions.timeoutMilliSecond
                var conn: HttpURLConnection? = null
                // Sends the record as the JSON body; a failure is kept in the result
                val httpResult = try {
                    val builder = Uri.parse(urlWeb).buildUpon()
                    for ((key, value) in params) {
                        builder.appendQueryParameter(key, value)
                    }
                    conn = URL(builder.build().toString()).openConnection() as HttpURLConnection
                    conn.connectTimeout = timeout
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                    for ((key, value) in jAuth) {
                        conn.setRequestProperty(key, value)
                    }
                    conn.doOutput = true
                    conn.outputStream.use { it1 ->
                        if (disc != null) {
                            // Same default-Json encoding as dataCRUD, so null fields of the record
                            // are omitted from the body.
                            val body = Json.encodeToString(disc)
                            it1.bufferedWriter(Charset.forName("UTF-8")).use {
                                it.write(body)
                                it.flush()
                            }
                        }
                        it1.flush()
                    }
                    HttpResult(conn, null)
                } catch (e: Exception) {
                    HttpResult(conn, e)
                }
                httpResult.use {
                    it.throwIfNotHttpOk()
                    BufferedReader(InputStreamReader(it._conn!!.inputStream)).use { reader ->
                        KJsonHelper.json.decodeFromString<ApiResult>(reader.readText())
                    }
                }
            } catch (e: Exception) {
                ApiResult("EX", e.localizedMessage)
            }
        } finally {
            progress.stopProgress()
        }
    }

    /**
     * Fetches the discomfort code list from CQ_Discomfort_Query; no arguments beyond the progress
     * indicator are needed.
     */
    fun cqDiscomfortQuery(progress: IProgress): ApiRecordResult<CodeQuery.CQ_Record> {
        try {
            progress.startProgress()

            val jAuth: MutableMap<String, String> = HashMap()
            jAuth["Authorization"] = "Bearer %s".format(_auth!!.getAuthToken())

            // Left empty, so the built URL has no query string, and the loop below adds nothing.
            val params: MutableMap<String, String> = HashMap()

            return try {
                val urlWeb = "%s/FA002/CQ_Discomfort_Query".format(_appOptions!!.apiBaseUrl)
                val timeout = _appOptions.timeoutMilliSecond
                var conn: HttpURLConnection? = null
                val httpResult = try {
                    val builder = Uri.parse(urlWeb).buildUpon()
                    for ((key, value) in params) {
                        builder.appendQueryParameter(key, value)
                    }
                    conn = URL(builder.build().toString()).openConnection() as HttpURLConnection
                    conn.connectTimeout = timeout
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                    for ((key, value) in jAuth) {
                        conn.setRequestProperty(key, value)
                    }
                    conn.doOutput = true
                    conn.outputStream.use {
                        it.flush()
                    }
                    HttpResult(conn, null)
                } catch (e: Exception) {
                    HttpResult(conn, e)
                }
                httpResult.use {
                    it.throwIfNotHttpOk()
                    BufferedReader(InputStreamReader(it._conn!!.inputStream)).use { reader ->
                        KJsonHelper.json.decodeFromString<ApiRecordResult<CodeQuery.CQ_Record>>(reader.readText())
                    }
                }
            } catch (e: Exception) {
                ApiRecordResult("EX", e.localizedMessage)
            }
        } finally {
            progress.stopProgress()
        }
    }

    /**
     * Builds a web page address from webBaseUrl, the lowercased kind and the current auth token,
     * with no request sent. For example, vsKind "ABC" gives ".../webapp/familyapp/abc/" followed
     * by the token.
     */
    fun getGraphUrl(vsKind: String): String {
        return "%s/webapp/familyapp/%s/%s".format(
            _appOptions!!.webBaseUrl,
            vsKind.lowercase(),
            _auth!!.getAuthToken()
        )
    }

    /**
     * One discomfort entry; the JSON key CodeId maps to codeId, while Name is serialized under its
     * own property name.
     */
    @Serializable
    data class Discomfort(@SerialName("CodeId") var codeId: Int? = null, var Name: String? = null)

    /**
     * Record exchanged with Data_CRUD and Data_Query. Annotated properties map lower-case names to
     * capitalised JSON keys, unannotated ones already match their keys, and the three dates go
     * through ISO8601Serializer. Every property defaults to null, so a key missing from the
     * response decodes as null.
     */
    @Serializable
    data class DataRecord(
        @SerialName("Id") var id: Int? = null,
        @Serializable(with = KJsonHelper.ISO8601Serializer::class)
        var CreateTime: Date? = null,
        @Serializable(with = KJsonHelper.ISO8601Serializer::class)
        @SerialName("MeasureTime") var measureTime: Date? = null,
        @SerialName("Kind") var kind: String? = null,
        var KindName: String? = null,
        @SerialName("V1") var v1: Float? = null,
        @SerialName("V2") var v2: Float? = null,
        @SerialName("V3") var v3: Float? = null,
        var SIT: String? = null,
        var ModifyBy: String? = null,
        @SerialName("MemberId") var memberId: String? = null,
        @Serializable(with = KJsonHelper.ISO8601Serializer::class)
        var ModifyDate: Date? = null,
        var SourceName: String? = null,
        var SourceKind: String? = null,
        var Discomforts: List<Discomfort>? = null
    )

    /**
     * Body for discomfortCRUD: MasterId plus the list of Discomfort entries, both mapped to
     * capitalised JSON keys.
     */
    @Serializable
    data class DiscomfortRecord(
        @SerialName("MasterId") var masterId: Int? = null,
        @SerialName("Discomforts") var discomforts: ArrayList<Discomfort>? = null
    )
}
