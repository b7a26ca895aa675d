package tw.com.soldeto.app.repos

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.Date
import kotlin.reflect.typeOf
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
 * Every call reports failure through the returned result's "EX" code and the exception message and
 * never throws. stopProgress always runs in finally, once for each startProgress.
 */
class FA001Repo(private val _auth: AuthService?, private val _appOptions: AppOptions?) {
    /**
     * Property names are capitalised to match the JSON keys exactly, since no serial names are
     * given. CreateDate travels as an ISO 8601 string.
     */
    @Serializable
    data class ConsultInfo(
        var Id: String? = null,
        var UserId: String? = null,
        @Serializable(with = KJsonHelper.ISO8601Serializer::class) var CreateDate: Date? = null,
        var Message: String? = null,
        var ConsultTypeCode: String? = null,
        var ConsultTypeName: String? = null,
        var IsFinish: Boolean = false,
        var UnReadedCount: Int = 0,
        var ChatCount: Int = 0,
        var LastReadedChatNo: Int = 0
    )

    /**
     * ChatNo numbers messages within one consult. getChats and ReadedInfo refer to a message by
     * this number.
     */
    @Serializable
    data class ChatInfo(
        var ChatNo: Int = 0,
        @Serializable(with = KJsonHelper.ISO8601Serializer::class) var CreateDate: Date? = null,
        var ConsultId: String? = null,
        var SenderId: String? = null,
        var Sender: String? = null,
        var Message: String? = null,
        var PhotoId: String? = null,
        var PhotoId_T: String? = null,
        var Tag: String? = null
    )

    /**
     * Body for SetReaded. ChatNo is the chat number the user has read up to in ConsultId.
     */
    @Serializable
    data class ReadedInfo(
        var ConsultId: String? = null,
        var UserId: String? = null,
        var ChatNo: Int = 0
    )

    fun getUserId(progress: IProgress): ApiDataResult<String> {
        try {
            progress.startProgress()
            val reqHeaders: MutableMap<String, String> = HashMap()
            reqHeaders["Authorization"] = String.format("Bearer %s", _auth!!.getAuthToken())
            val uri: String = String.format("%s/FA001/getUserId", _appOptions!!.getApiBaseUrl())
            // A missing auth service or options object makes `!!` throw inside the try, so the
            // caller gets an "EX" result instead of an exception.
            return HttpHelper.postJson<ApiDataResult<String>>(uri, null, typeOf<ApiDataResult<String>>(), _appOptions.getTimeoutMilliSecond(), reqHeaders)
        } catch (ex: Exception) {
            return ApiDataResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }
    }

    fun createConsult(progress: IProgress, `data`: ConsultInfo?): ApiDataResult<String> {
        try {
            progress.startProgress()
            val reqHeaders: MutableMap<String, String> = HashMap()
            reqHeaders["Authorization"] = String.format("Bearer %s", _auth!!.getAuthToken())
            val uri: String = String.format("%s/FA001/CreateConsult", _appOptions!!.getApiBaseUrl())
            return HttpHelper.postJson<ApiDataResult<String>>(uri, `data`, typeOf<ConsultInfo>(), typeOf<ApiDataResult<String>>(), _appOptions.getTimeoutMilliSecond(), reqHeaders)
        } catch (ex: Exception) {
            return ApiDataResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }
    }

    /**
     * Both ids go as request parameters with no body. The result is a record list, even though a
     * single consult is asked for.
     */
    fun getConsult(progress: IProgress, userId: String, consultId: String): ApiRecordResult<ConsultInfo> {
        try {
            progress.startProgress()
            val reqHeaders: MutableMap<String, String> = HashMap()
            reqHeaders["Authorization"] = String.format("Bearer %s", _auth!!.getAuthToken())
            val params: MutableMap<String, String> = HashMap()
            params["userId"] = userId
            params["consultId"] = consultId
            val uri: String = String.format("%s/FA001/GetConsult", _appOptions!!.getApiBaseUrl())
            return HttpHelper.postJson<ApiRecordResult<ConsultInfo>>(uri, null, typeOf<ApiRecordResult<ConsultInfo>>(), _appOptions.getTimeoutMilliSecond(), reqHeaders, params)
        } catch (ex: Exception) {
            return ApiRecordResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }
    }

    /**
     * maxDate is sent as ISO 8601 without a time zone, and maxCount as its decimal text.
     */
    fun getConsults(progress: IProgress, userId: String, maxDate: Date?, maxCount: Int): ApiRecordResult<ConsultInfo> {
        try {
            progress.startProgress()
            val reqHeaders: MutableMap<String, String> = HashMap()
            reqHeaders["Authorization"] = String.format("Bearer %s", _auth!!.getAuthToken())
            val params: MutableMap<String, String> = HashMap()
            params["userId"] = userId
            // maxDate is non-null in practice. A null makes `!!` throw, and the catch turns that
            // into an "EX" result without a request being sent.
            params["maxDate"] = DateHelper.toISO8601NTZ(maxDate!!)
            params["maxCount"] = maxCount.toString()
            val uri: String = String.format("%s/FA001/GetConsults", _appOptions!!.getApiBaseUrl())
            return HttpHelper.postJson<ApiRecordResult<ConsultInfo>>(uri, null, typeOf<ApiRecordResult<ConsultInfo>>(), _appOptions.getTimeoutMilliSecond(), reqHeaders, params)
        } catch (ex: Exception) {
            return ApiRecordResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }
    }

    /**
     * startChatNo is sent as decimal text.
     */
    fun getChats(progress: IProgress, consultId: String, startChatNo: Int): ApiRecordResult<ChatInfo> {
        try {
            progress.startProgress()
            val reqHeaders: MutableMap<String, String> = HashMap()
            reqHeaders["Authorization"] = String.format("Bearer %s", _auth!!.getAuthToken())
            val params: MutableMap<String, String> = HashMap()
            params["consultId"] = consultId
            params["startChatNo"] = startChatNo.toString()
            val uri: String = String.format("%s/FA001/GetChats", _appOptions!!.getApiBaseUrl())
            return HttpHelper.postJson<ApiRecordResult<ChatInfo>>(uri, null, typeOf<ApiRecordResult<ChatInfo>>(), _appOptions.getTimeoutMilliSecond(), reqHeaders, params)
        } catch (ex: Exception) {
            return ApiRecordResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }
    }

    fun addChat(progress: IProgress, `data`: ChatInfo?): ApiResult {
        try {
            progress.startProgress()
            val reqHeaders: MutableMap<String, String> = HashMap()
            reqHeaders["Authorization"] = String.format("Bearer %s", _auth!!.getAuthToken())
            val uri: String = String.format("%s/FA001/AddChat", _appOptions!!.getApiBaseUrl())
            return HttpHelper.postJson<ApiResult>(uri, `data`, typeOf<ChatInfo>(), typeOf<ApiResult>(), _appOptions.getTimeoutMilliSecond(), reqHeaders)
        } catch (ex: Exception) {
            return ApiResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }
    }

    /**
     * A null stream or record is passed on to the form writer and the encoder as is.
     */
    fun addChatPhoto(progress: IProgress, `data`: ChatInfo?, inStream: InputStream?): ApiResult {
        try {
            progress.startProgress()
            val multiForm: HttpMultiBoundaryForm = HttpMultiBoundaryForm()
            val reqHeaders: MutableMap<String, String> = HashMap()
            reqHeaders["Authorization"] = String.format("Bearer %s", _auth!!.getAuthToken())
            // The Content-Type carries the form's boundary, so it must come from the same
            // multiForm instance that writes the body.
            reqHeaders["Content-Type"] = multiForm.getContentType()
            val uri: String = String.format("%s/FA001/AddChat_Photo", _appOptions!!.getApiBaseUrl())
            // multipart body: the chat record as JSON, then the photo stream
            val writeBody = { outStream: OutputStream ->
                multiForm.writeField(outStream, "data", Json.encodeToString(`data`))
                multiForm.writeFile(outStream, "file", inStream)
                multiForm.writeEnd(outStream)
            }
            // The closing `use` releases the stream result even when the status check throws, and
            // any non-OK status ends up in the catch as an "EX" result.
            return HttpHelper.postStreamObject(uri, writeBody, null, _appOptions.getTimeoutMilliSecond(), reqHeaders).use { result ->
                result.throwIfNotHttpOk()
                // The reply is read whole and decoded with the shared KJsonHelper settings, not
                // the default Json that encoded the request field.
                BufferedReader(InputStreamReader(result._conn!!.inputStream)).use { reader ->
                    KJsonHelper.json.decodeFromString<ApiResult>(reader.readText())
                }
            }
        } catch (ex: Exception) {
            return ApiResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }
    }

    fun setReaded(progress: IProgress, `data`: ReadedInfo?): ApiResult {
        try {
            progress.startProgress()
            val reqHeaders: MutableMap<String, String> = HashMap()
            reqHeaders["Authorization"] = String.format("Bearer %s", _auth!!.getAuthToken())
            val uri: String = String.format("%s/FA001/SetReaded", _appOptions!!.getApiBaseUrl())
            return HttpHelper.postJson<ApiResult>(uri, `data`, typeOf<ReadedInfo>(), typeOf<ApiResult>(), _appOptions.getTimeoutMilliSecond(), reqHeaders)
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
            val uri: String = String.format("%s/FA001/GetNow", _appOptions!!.getApiBaseUrl())
            // Unlike getUserId, this sends an empty string encoded as JSON for the body rather
            // than null, declared with the String type.
            return HttpHelper.postJson<ApiDataResult<Long>>(uri, "", typeOf<String>(), typeOf<ApiDataResult<Long>>(), _appOptions.getTimeoutMilliSecond(), reqHeaders)
        } catch (ex: Exception) {
            return ApiDataResult("EX", ex.localizedMessage)
        } finally {
            progress.stopProgress()
        }
    }

}
