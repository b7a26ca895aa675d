package tw.com.soldeto.app.helper

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json

object KJsonHelper {

    /**
     * The server's records carry more fields than the app's classes, so unknown keys are skipped.
     */
    val json = Json { ignoreUnknownKeys = true }

    /**
     * Dates travel as DateHelper.toISO8601NTZ writes them; a zone or fraction the server adds is
     * read too.
     */
    object ISO8601Serializer : KSerializer<Date> {
        override val descriptor: SerialDescriptor =
            PrimitiveSerialDescriptor("ISO8601Date", PrimitiveKind.STRING)

        override fun serialize(encoder: Encoder, value: Date) {
            encoder.encodeString(DateHelper.toISO8601NTZ(value))
        }

        override fun deserialize(decoder: Decoder): Date {
            val text = decoder.decodeString()
            return try {
                // Text without an offset is read as device-local time. Text with one, e.g.
                // "2024-03-09T08:05:00+08:00", fails here and is read by the fallback. Text that
                // neither parse accepts throws the fallback's exception.
                Date.from(LocalDateTime.parse(text).atZone(DateHelper.timeZone.toZoneId()).toInstant())
            } catch (e: Exception) {
                Date.from(OffsetDateTime.parse(text).toInstant())
            }
        }
    }
}
