/*
 * Calls three backend endpoints under the FA003 path and turns each reply into an ApiRecordResult:
 * an album query, a photo upload and a data query. Every call sends a Bearer token from the auth
 * service and builds its URL from the options' base URL. Each method calls startProgress before
 * its work and stopProgress in a finally block, so the two are always paired, even on failure. Any
 * exception, from connecting through JSON decoding, is caught and returned as a result with code
 * "EX" instead of being thrown.
 */
package tw.com.soldeto.app.repos

import android.net.Uri
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tw.com.soldeto.app.helper.HttpHelper
import tw.com.soldeto.app.helper.HttpResult
import tw.com.soldeto.app.helper.KJsonHelper
import tw.com.soldeto.app.helper.StringHelper
import tw.com.soldeto.app.internal.HttpMultiBoundaryForm
import tw.com.soldeto.app.models.ApiRecordResult
import tw.com.soldeto.app.models.CodeQuery
import tw.com.soldeto.app.services.AppOptions
import tw.com.soldeto.app.services.AuthService
import tw.com.soldeto.app.views.IProgress

class FA003Repo(private val _auth: AuthService?, private val _appOptions: AppOptions?) {
    /**
     * The !! means reading this throws when the repo was built with a null auth service.
     */
    val memberId: String? get() = _auth!!.userId

    //ALBUM CQAlbum_Query
    fun cqAlbumQuery(progress: IProgress, albumCate: String): ApiRecordResult<CodeQuery.CQ_Record> {
        // Called outside the try, so stopProgress in the finally below runs only after this has
        // succeeded.
        progress.startProgress()
        val res: ApiRecordResult<CodeQuery.CQ_Record> = try {
            val headers = HashMap<String, String>()
            headers.put("Authorization", String.format("Bearer %s", _auth!!.getAuthToken()))

            val params = HashMap<String, String>()
            // albumCate is sent only when StringHelper.isTrue accepts it. Otherwise the query
            // string is empty.
            if (StringHelper.isTrue(albumCate)) params.put("albumCate", albumCate)

            val url: String = String.format("%s/FA003/CQAlbum_Query", _appOptions!!.apiBaseUrl)
            // This sets only the connect timeout. Reading the reply keeps the connection's default
            // read timeout.
            val connTimeOut: Int = _appOptions.timeoutMilliSecond
            var conn: HttpURLConnection? = null
            val result = try {
                // appendQueryParameter encodes each value, so album names with spaces or non-ASCII
                // text are escaped in the URL.
                val uriBuilder = Uri.parse(url).buildUpon()
                    .let { builder ->
                        params.forEach { builder.appendQueryParameter(it.key, it.value) }
                        builder.build()
                    }

                conn = URL(uriBuilder.toString()).openConnection() as HttpURLConnection
                conn.connectTimeout = connTimeOut
                conn.setRequestProperty(
                    "Content-Type",
                    "application/json; charset=UTF-8"
                )
                // 設置所有自訂 headers
                for ((key, value) in headers) {
                    conn.setRequestProperty(key, value)
                }
                // Setting doOutput and opening the output stream sends an empty body, and
                // HttpURLConnection then issues the request as POST. The parameters still travel
                // in the query string.
                conn.doOutput = true
                conn.outputStream.use { os -> os.flush() }
                HttpResult(conn, null)
            } catch (e: Exception) {
                // The failure is stored in the result rather than thrown. conn stays null if
                // parsing the URL or opening the connection failed.
                HttpResult(conn, e)
            }
            // use closes the HttpResult after reading, even when decoding throws.
            result.use {
                // If this throws, the outer catch turns it into an "EX" result.
                it.throwIfNotHttpOk()
                // The reader is given no explicit charset, so the whole body is decoded with the
                // platform default.
                val strJson = BufferedReader(InputStreamReader(it._conn!!.inputStream)).use { reader ->
                    reader.readText()
                }

                // Malformed or mismatched JSON throws here and also ends as an "EX" result.
                KJsonHelper.json.decodeFromString<ApiRecordResult<CodeQuery.CQ_Record>>(strJson)
            }
        } catch (ex: Exception) {
            // localizedMessage can be null, so callers may get "EX" with no message.
            ApiRecordResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }

        return res
    }

    /**
     * SerialName maps the server's capitalized keys onto the properties. Name has no SerialName,
     * so its key is its own property name. The two dates pass through the ISO8601 serializer.
     */
    @Serializable
    data class DataRecord(
        @SerialName("Id") var id: String? = null,
        @SerialName("FileId") var fileId: String? = null,
        @SerialName("FileId_T") var fileId_T: String? = null,
        @SerialName("MemberId") var memberId: String? = null,
        var Name: String? = null,
        @SerialName("AlbumId") var albumId: Int? = null,
        @SerialName("AlbumName") var albumName: String? = null,
        @SerialName("Comment") var comment: String? = null,
        @Serializable(with = KJsonHelper.ISO8601Serializer::class)
        @SerialName("CreateDate") var createDate: Date? = null,
        @Serializable(with = KJsonHelper.ISO8601Serializer::class)
        @SerialName("HappenDate") var happenDate: Date? = null
    )

    //上傳圖片 (連線時間設3分鐘)
    fun dataUploadPhoto(
        progress: IProgress,
        record: DataRecord?,
        fileName: String?,
        fileStream: InputStream?
    ): ApiRecordResult<DataRecord> {
        progress.startProgress()
        var res: ApiRecordResult<DataRecord> = try {
            // A new form is made for each upload. Its contentType goes into the headers, and the
            // same object writes the body, so the header and the parts match.
            val multiBoundaryForm = HttpMultiBoundaryForm()

            val headers = HashMap<String, String>()
            headers.put("Authorization", String.format("Bearer %s", _auth!!.getAuthToken()))
            headers.put("Content-Type", multiBoundaryForm.contentType)

            val url: String = String.format("%s/FA003/Data_UploadPhoto", _appOptions!!.apiBaseUrl)
            val result =
                HttpHelper
                    .postStreamObject(
                        url,
                        writer = { outputStream: OutputStream ->

                            try {
                                // model
                                val strJson = Json.encodeToString(record)
                                // Encoded with the plain Json instance rather than
                                // KJsonHelper.json. A null record is encoded as the text "null".
                                multiBoundaryForm.addFormValue(outputStream, "model", strJson)
                            } catch (e: Exception) {
                                // An encoding failure is only printed, and the body is then
                                // written without the model part. The fileName and fileStream
                                // assertions below throw inside the writer when either is null.
                                e.printStackTrace()
                            }

                            // file
                            multiBoundaryForm.addFile(
                                outputStream,
                                "file",
                                fileName!!,
                                "image/jpeg",
                                fileStream!!
                            )

                            multiBoundaryForm.complete()
                        },
                        onUploadProgress = null,
                        timeoutMilliSecond = 180_000, //3分鐘
                        headers
                    )

            result.use {
                // Checked before reading the stream, so an error reply is turned into an "EX"
                // result by the catch below.
                it.throwIfNotHttpOk()
                val strJson = BufferedReader(InputStreamReader(it._conn!!.inputStream)).use { reader ->
                    reader.readText()
                }

                // Decodes the server's reply as a single ApiRecordResult of DataRecord.
                KJsonHelper.json.decodeFromString<ApiRecordResult<DataRecord>>(strJson)
            }
        } catch (ex: Exception) {
            ApiRecordResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }

        return res
    }

    //查詢
    fun dataQuery(
        progress: IProgress,
        inDays: Int,
    ): ApiRecordResult<DataRecord> {
        // Same request pattern as cqAlbumQuery, but the parameter is always sent.
        progress.startProgress()
        val res: ApiRecordResult<DataRecord> = try {
            val headers = HashMap<String, String>()
            headers.put("Authorization", String.format("Bearer %s", _auth!!.getAuthToken()))

            val params = HashMap<String, String>()
            // For example, inDays = 7 gives the query string "?inDays=7". Zero and negative values
            // are passed through unchanged.
            params.put("inDays", inDays.toString())

            val url: String = String.format("%s/FA003/Data_Query", _appOptions!!.apiBaseUrl)
            val connTimeOut: Int = _appOptions.timeoutMilliSecond
            var conn: HttpURLConnection? = null
            val result = try {
                val uriBuilder = Uri.parse(url).buildUpon()
                    .let { builder ->
                        params.forEach { builder.appendQueryParameter(it.key, it.value) }
                        builder.build()
                    }

                conn = URL(uriBuilder.toString()).openConnection() as HttpURLConnection
                conn.connectTimeout = connTimeOut
                conn.setRequestProperty(
                    "Content-Type",
                    "application/json; charset=UTF-8"
                )
                // 設置所有自訂 headers
                for ((key, value) in headers) {
                    conn.setRequestProperty(key, value)
                }
                conn.doOutput = true
                // Opening and flushing the output stream with nothing written sends the empty POST
                // body.
                conn.outputStream.use { os -> os.flush() }
                HttpResult(conn, null)
            } catch (e: Exception) {
                HttpResult(conn, e)
            }
            result.use {
                it.throwIfNotHttpOk()
                val strJson = BufferedReader(InputStreamReader(it._conn!!.inputStream)).use { reader ->
                    reader.readText()
                }

                KJsonHelper.json.decodeFromString<ApiRecordResult<DataRecord>>(strJson)
            }
        } catch (ex: Exception) {
            // Any failure, including a null auth service or null options, is returned here as an
            // "EX" result.
            ApiRecordResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }

        return res
    }
}
