// Stand-in for the app's backend, which can't be had here: the records it keeps and answers with,
// its JSON settings, dates and the multipart reader. Property names are those of the app's
// @Serializable classes, because they are the JSON keys on the wire.
@file:Suppress("PropertyName")

package standin.backend

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** A refusal: answered as Result "NG" with this message (HTTP 200). */
class Refusal(message: String) : Exception(message)

internal val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; isLenient = true; coerceInputValues = true }

// ---- seed data (data/*.json) ----
@Serializable data class Member(val No: String, val Name: String, val Account: String, val Password: String)

/** CodeQuery.CQ_Record: albums and discomfort codes. */
@Serializable data class CodeRecord(val Id: Int, val Code: String, val Name: String, val Prop1: String? = null, val Prop2: String? = null)

/** FA004Repo.ProdCategory; a category without products or sub-categories sends null for them. */
@Serializable data class ProdCategory(
    val Name: String, val Prods: List<ProdRecord>? = null, val PhotoId: String? = null, val Cates: List<ProdCategory>? = null
)

@Serializable data class ProdRecord(
    val Id: String, val No: String? = null, val Name: String, val EnableDate: String? = null, val DisableDate: String? = null,
    val UnitPrice: Int? = null, val PhotoId: String? = null, val PhotoId_T: String? = null, val Description: String? = null,
    val StockDesc: String? = null
)

@Serializable data class Settings(
    val NewestVersion: String, val StaffId: String, val StaffName: String,
    val ConsultTypes: Map<String, String> = emptyMap(), val VitalKinds: Map<String, String> = emptyMap()
)

// ---- records the app sends and reads ----
@Serializable data class TokenRequest(
    val AppId: String? = null, val Nonce: String? = null, val Account: String? = null, val TimeStamp: String? = null,
    val DeviceId: String? = null, val Verify: String? = null
)

@Serializable data class TokenRefresh(val Nonce: String? = null, val AppId: String? = null, val TimeStamp: String? = null, val Verify: String? = null)

/** FA001Repo.ConsultInfo (dates are "yyyy-MM-dd'T'HH:mm:ss" strings here). */
@Serializable data class Consult(
    var Id: String? = null, var UserId: String? = null, var CreateDate: String? = null, var Message: String? = null,
    var ConsultTypeCode: String? = null, var ConsultTypeName: String? = null, var IsFinish: Boolean = false,
    var UnReadedCount: Int = 0, var ChatCount: Int = 0, var LastReadedChatNo: Int = 0
)

/** FA001Repo.ChatInfo. */
@Serializable data class Chat(
    var ChatNo: Int = 0, var CreateDate: String? = null, var ConsultId: String? = null, var SenderId: String? = null,
    var Sender: String? = null, var Message: String? = null, var PhotoId: String? = null, var PhotoId_T: String? = null,
    var Tag: String? = null
)

@Serializable data class ReadedInfo(val ConsultId: String? = null, val UserId: String? = null, val ChatNo: Int = 0)

@Serializable data class Discomfort(val CodeId: Int? = null, val Name: String? = null)

@Serializable data class DiscomfortRecord(val MasterId: Int? = null, val Discomforts: List<Discomfort>? = null)

/** FA002Repo.DataRecord: one vital-sign reading. */
@Serializable data class VitalSign(
    var Id: Int? = null, var CreateTime: String? = null, var MeasureTime: String? = null, var Kind: String? = null,
    var KindName: String? = null, var V1: Float? = null, var V2: Float? = null, var V3: Float? = null, var SIT: String? = null,
    var ModifyBy: String? = null, var MemberId: String? = null, var ModifyDate: String? = null, var SourceName: String? = null,
    var SourceKind: String? = null, var Discomforts: List<Discomfort>? = null
)

/** FA003Repo.DataRecord: one uploaded photo. */
@Serializable data class Upload(
    var Id: String? = null, var FileId: String? = null, var FileId_T: String? = null, var MemberId: String? = null,
    var Name: String? = null, var AlbumId: Int? = null, var AlbumName: String? = null, var Comment: String? = null,
    var CreateDate: String? = null, var HappenDate: String? = null
)

/** FA004Repo.BuyIntentRecord, kept with the member who sent it (MemberNo, CreateDate are ours). */
@Serializable data class BuyIntent(
    var ProductId: String? = null, var CustName: String? = null, var ContactNum: String? = null, var FreeTime: String? = null,
    var Note: String? = null, var MemberNo: String? = null, var CreateDate: String? = null
)

// ---- dates: ISO 8601 local time without zone, as the app sends and parses them ----
internal val DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")

internal fun LocalDateTime.iso(): String = format(DATE_FORMAT)

/** Reads what a client may send: local date-time (fractions allowed), one with an offset, or a date. */
internal fun parseDate(s: String?, zone: ZoneId): LocalDateTime? {
    if (s.isNullOrBlank()) return null
    val t = s.trim()
    return runCatching { LocalDateTime.parse(t) }.getOrNull()
        ?: runCatching { OffsetDateTime.parse(t).atZoneSameInstant(zone).toLocalDateTime() }.getOrNull()
        ?: runCatching { LocalDate.parse(t).atStartOfDay() }.getOrNull()
        ?: throw Refusal("日期格式錯誤: $s")
}

// ---- multipart/form-data, as internal/HttpMultiBoundaryForm writes it ----
class Part(val name: String, val fileName: String?, val data: ByteArray) {
    val text: String get() = String(data, Charsets.UTF_8)
}

private fun ByteArray.indexOf(what: ByteArray, from: Int): Int {
    outer@ for (i in from..size - what.size) {
        for (j in what.indices) if (this[i + j] != what[j]) continue@outer
        return i
    }
    return -1
}

internal fun parseMultipart(contentType: String?, body: ByteArray): Map<String, Part> {
    val boundary = contentType?.split(';')?.map { it.trim() }?.firstOrNull { it.startsWith("boundary=", true) }
        ?.substringAfter('=')?.trim('"') ?: throw Refusal("not multipart/form-data (no boundary)")
    val delim = "--$boundary".toByteArray(Charsets.UTF_8)
    val headEnd = "\r\n\r\n".toByteArray()
    val parts = LinkedHashMap<String, Part>()
    var pos = body.indexOf(delim, 0)
    while (pos >= 0) {
        var start = pos + delim.size
        if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
        val next = body.indexOf(delim, start)
        if (next < 0) break
        if (start + 1 < body.size && body[start] == '\r'.code.toByte() && body[start + 1] == '\n'.code.toByte()) start += 2
        var end = next
        if (end - 2 >= start && body[end - 2] == '\r'.code.toByte() && body[end - 1] == '\n'.code.toByte()) end -= 2
        val h = body.indexOf(headEnd, start)
        if (h in start until end + 1) {
            val disposition = String(body, start, h - start, Charsets.UTF_8).lines()
                .firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            if (name != null) parts[name] = Part(name, fileName, body.copyOfRange(minOf(h + 4, end), end))
        }
        pos = next
    }
    return parts
}
