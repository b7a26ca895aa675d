/*
 * Wraps the FA001 consultation and chat endpoints as plain synchronous calls that return decoded
 * result objects instead of throwing. Every method follows the same path: it starts the caller's
 * IProgress, builds a Bearer header from the AuthService token, and forms the URL from apiBaseUrl
 * plus "/FA001/" and an action name. It then posts through HttpHelper and decodes the reply into
 * ApiResult, ApiDataResult or ApiRecordResult. Any exception on that path becomes a result
 * carrying "EX" and the exception message, and progress is stopped in every case. The only shared
 * state is the two injected services, which are read on each call.
 */
package tw.com.soldeto.app.repos

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.Date
import kotlin.reflect.typeOf
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tw.com.soldeto.app.helper.DateHelper
import tw.com.soldeto.app.helper.HttpHelper
import tw.com.soldeto.app.helper.KJsonHelper
import tw.com.soldeto.app.internal.HttpMultiBoundaryForm
import tw.com.soldeto.app.models.ApiDataResult
import tw.com.soldeto.app.models.ApiRecordResult
import tw.com.soldeto.app.models.ApiResult
import tw.com.soldeto.app.services.AppOptions
import tw.com.soldeto.app.services.AuthService
import tw.com.soldeto.app.views.IProgress

/**
 * Both constructor values are nullable but are force-unwrapped inside each method's try block. A
 * missing service therefore surfaces as an "EX" result from the call, not as a failure at
 * construction time.
 */
class FA001Repo(private val _auth: AuthService?, private val _appOptions: AppOptions?) {
    /**
     * Consultation record that createConsult sends and that getConsult and getConsults return.
     * SerialName maps the server's PascalCase keys onto these properties, and CreateDate goes
     * through KJsonHelper's ISO8601 serializer. Every property has a default, so keys missing from
     * the JSON decode to null, false or 0.
     */
    @Serializable
    data class ConsultInfo(
        @SerialName("Id") var id: String? = null,
        @SerialName("UserId") var userId: String? = null,
        @SerialName("CreateDate") @Serializable(with = KJsonHelper.ISO8601Serializer::class) var createDate: Date? = null,
        @SerialName("Message") var message: String? = null,
        @SerialName("ConsultTypeCode") var consultTypeCode: String? = null,
        @SerialName("ConsultTypeName") var consultTypeName: String? = null,
        @SerialName("IsFinish") var isFinish: Boolean = false,
        @SerialName("UnReadedCount") var unReadedCount: Int = 0,
        @SerialName("ChatCount") var chatCount: Int = 0,
        @SerialName("LastReadedChatNo") var lastReadedChatNo: Int = 0
    )

    /**
     * Chat message that getChats decodes and that addChat and addChatPhoto send. It uses the same
     * key mapping and date serializer as ConsultInfo.
     */
    @Serializable
    data class ChatInfo(
        @SerialName("ChatNo") var chatNo: Int = 0,
        @SerialName("CreateDate") @Serializable(with = KJsonHelper.ISO8601Serializer::class) var createDate: Date? = null,
        @SerialName("ConsultId") var consultId: String? = null,
        @SerialName("SenderId") var senderId: String? = null,
        @SerialName("Sender") var sender: String? = null,
        @SerialName("Message") var message: String? = null,
        @SerialName("PhotoId") var photoId: String? = null,
        @SerialName("PhotoId_T") var photoId_T: String? = null,
        @SerialName("Tag") var tag: String? = null
    )

    /**
     * Body for setReaded, naming a consultation, a user and a chat number.
     */
    @Serializable
    data class ReadedInfo(
        @SerialName("ConsultId") var consultId: String? = null,
        @SerialName("UserId") var userId: String? = null,
        @SerialName("ChatNo") var chatNo: Int = 0
    )

    /**
     * Posts with a null body and only the auth header. The token is fetched again on each call, so
     * a refreshed token is picked up without rebuilding the repo.
     */
    fun getUserId(progress: IProgress): ApiDataResult<String> {
        try {
            progress.startProgress()
            val reqHeaders: MutableMap<String, String> = HashMap()
            reqHeaders["Authorization"] = String.format("Bearer %s", _auth!!.getAuthToken())
            val uri: String = String.format("%s/FA001/getUserId", _appOptions!!.apiBaseUrl)
            return HttpHelper.postJson<ApiDataResult<String>>(uri, null, typeOf<ApiDataResult<String>>(), _appOptions.timeoutMilliSecond, reqHeaders)
        } catch (ex: Exception) {
            // Covers failures from the token lookup and URL building as well as from the HTTP
            // call, because all of them sit inside this try block.
            return ApiDataResult("EX", ex.localizedMessage)
        } finally {
            // This runs after the return value is computed, on success and on failure alike. It
            // also runs if startProgress itself threw, so every startProgress is paired with a
            // stopProgress.
            progress.stopProgress()
        }
    }

    fun createConsult(progress: IProgress, `data`: ConsultInfo?): ApiDataResult<String> {
        try {
            progress.startProgress()
            val reqHeaders: MutableMap<String, String> = HashMap()
            reqHeaders["Authorization"] = String.format("Bearer %s", _auth!!.getAuthToken())
            val uri: String = String.format("%s/FA001/CreateConsult", _appOptions!!.apiBaseUrl)
            // The request type is passed as ConsultInfo so HttpHelper can serialize the nullable
            // body. The reply type is passed separately.
            return HttpHelper.postJson<ApiDataResult<String>>(uri, `data`, typeOf<ConsultInfo>(), typeOf<ApiDataResult<String>>(), _appOptions.timeoutMilliSecond, reqHeaders)
        } catch (ex: Exception) {
            return ApiDataResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }
    }

    /**
     * userId and consultId travel in the params map while the body stays null. The reply is a
     * record result typed to ConsultInfo.
     */
    fun getConsult(progress: IProgress, userId: String, consultId: String): ApiRecordResult<ConsultInfo> {
        try {
            progress.startProgress()
            val reqHeaders: MutableMap<String, String> = HashMap()
            reqHeaders["Authorization"] = String.format("Bearer %s", _auth!!.getAuthToken())
            val params: MutableMap<String, String> = HashMap()
            params["userId"] = userId
            params["consultId"] = consultId
            val uri: String = String.format("%s/FA001/GetConsult", _appOptions!!.apiBaseUrl)
            // The params map is the extra last argument, which only the lookup calls pass.
            return HttpHelper.postJson<ApiRecordResult<ConsultInfo>>(uri, null, typeOf<ApiRecordResult<ConsultInfo>>(), _appOptions.timeoutMilliSecond, reqHeaders, params)
        } catch (ex: Exception) {
            return ApiRecordResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }
    }

    /**
     * Sends a date limit and a count limit alongside the user id.
     */
    fun getConsults(progress: IProgress, userId: String, maxDate: Date?, maxCount: Int): ApiRecordResult<ConsultInfo> {
        try {
            progress.startProgress()
            val reqHeaders: MutableMap<String, String> = HashMap()
            reqHeaders["Authorization"] = String.format("Bearer %s", _auth!!.getAuthToken())
            val params: MutableMap<String, String> = HashMap()
            params["userId"] = userId
            // A null maxDate throws here, and the catch returns it as an "EX" result. A non-null
            // date is turned into text by DateHelper.toISO8601NTZ.
            params["maxDate"] = DateHelper.toISO8601NTZ(maxDate!!)
            // The count is sent as text, for example 20 becomes "20". Every value in the params
            // map must be a String.
            params["maxCount"] = maxCount.toString()
            val uri: String = String.format("%s/FA001/GetConsults", _appOptions!!.apiBaseUrl)
            return HttpHelper.postJson<ApiRecordResult<ConsultInfo>>(uri, null, typeOf<ApiRecordResult<ConsultInfo>>(), _appOptions.timeoutMilliSecond, reqHeaders, params)
        } catch (ex: Exception) {
            return ApiRecordResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }
    }

    /**
     * startChatNo is sent as text alongside the consultation id, and the reply is decoded as
     * ChatInfo records.
     */
    fun getChats(progress: IProgress, consultId: String, startChatNo: Int): ApiRecordResult<ChatInfo> {
        try {
            progress.startProgress()
            val reqHeaders: MutableMap<String, String> = HashMap()
            reqHeaders["Authorization"] = String.format("Bearer %s", _auth!!.getAuthToken())
            val params: MutableMap<String, String> = HashMap()
            params["consultId"] = consultId
            params["startChatNo"] = startChatNo.toString()
            val uri: String = String.format("%s/FA001/GetChats", _appOptions!!.apiBaseUrl)
            return HttpHelper.postJson<ApiRecordResult<ChatInfo>>(uri, null, typeOf<ApiRecordResult<ChatInfo>>(), _appOptions.timeoutMilliSecond, reqHeaders, params)
        } catch (ex: Exception) {
            return ApiRecordResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }
    }

    /**
     * Posts the chat as JSON. The reply is decoded only into the base ApiResult, with no data
     * payload.
     */
    fun addChat(progress: IProgress, `data`: ChatInfo?): ApiResult {
        try {
            progress.startProgress()
            val reqHeaders: MutableMap<String, String> = HashMap()
            reqHeaders["Authorization"] = String.format("Bearer %s", _auth!!.getAuthToken())
            val uri: String = String.format("%s/FA001/AddChat", _appOptions!!.apiBaseUrl)
            return HttpHelper.postJson<ApiResult>(uri, `data`, typeOf<ChatInfo>(), typeOf<ApiResult>(), _appOptions.timeoutMilliSecond, reqHeaders)
        } catch (ex: Exception) {
            return ApiResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }
    }

    /**
     * Unlike the JSON calls, this builds a multipart request. The HttpMultiBoundaryForm supplies
     * the Content-Type header, and the body is written by ChatPhotoWriter.
     */
    fun addChatPhoto(progress: IProgress, `data`: ChatInfo?, inStream: InputStream?): ApiResult {
        try {
            progress.startProgress()
            val multiForm: HttpMultiBoundaryForm = HttpMultiBoundaryForm()
            val reqHeaders: MutableMap<String, String> = HashMap()
            reqHeaders["Authorization"] = String.format("Bearer %s", _auth!!.getAuthToken())
            // The Content-Type value comes from the same form object that writes the body, so the
            // header and the body share one boundary.
            reqHeaders["Content-Type"] = multiForm.contentType
            val uri: String = String.format("%s/FA001/AddChat_Photo", _appOptions!!.apiBaseUrl)
            // multipart body: the chat record as JSON, then the photo stream
            val writeBody = ChatPhotoWriter(`data`, multiForm, inStream)
            // use closes the stream result even when the status check or the decoding throws.
            return HttpHelper.postStreamObject(uri, writeBody, null, _appOptions.timeoutMilliSecond, reqHeaders).use { result ->
                result.throwIfNotHttpOk()
                // The reply is read straight from the connection as text and decoded with
                // KJsonHelper.json. The reader is closed before the outer result is closed.
                BufferedReader(InputStreamReader(result._conn!!.inputStream)).use { reader ->
                    KJsonHelper.json.decodeFromString<ApiResult>(reader.readText())
                }
            }
        } catch (ex: Exception) {
            // Any exception thrown by throwIfNotHttpOk or by decoding lands here as an "EX"
            // result.
            return ApiResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }
    }

    /**
     * Posts a ReadedInfo as JSON and returns only the base result.
     */
    fun setReaded(progress: IProgress, `data`: ReadedInfo?): ApiResult {
        try {
            progress.startProgress()
            val reqHeaders: MutableMap<String, String> = HashMap()
            reqHeaders["Authorization"] = String.format("Bearer %s", _auth!!.getAuthToken())
            val uri: String = String.format("%s/FA001/SetReaded", _appOptions!!.apiBaseUrl)
            return HttpHelper.postJson<ApiResult>(uri, `data`, typeOf<ReadedInfo>(), typeOf<ApiResult>(), _appOptions.timeoutMilliSecond, reqHeaders)
        } catch (ex: Exception) {
            return ApiResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }
    }

    fun getNow(progress: IProgress): ApiDataResult<Long> {
        try {
            progress.startProgress()
            val reqHeaders: MutableMap<String, String> = HashMap()
            reqHeaders["Authorization"] = String.format("Bearer %s", _auth!!.getAuthToken())
            val uri: String = String.format("%s/FA001/GetNow", _appOptions!!.apiBaseUrl)
            // Sends an empty string typed as String rather than a null body, and decodes the
            // reply's data as a Long.
            return HttpHelper.postJson<ApiDataResult<Long>>(uri, "", typeOf<String>(), typeOf<ApiDataResult<Long>>(), _appOptions.timeoutMilliSecond, reqHeaders)
        } catch (ex: Exception) {
            return ApiDataResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }
    }

}
