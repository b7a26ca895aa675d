/*
 * Holds a deserialized response whose Result and Message fill the shared status fields and whose
 * Records list, typed T, may be absent.
 */
package tw.com.soldeto.app.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import tw.com.soldeto.app.exceptions.ExpectedException

@Serializable
data class ApiRecordResult<T>(
    @SerialName("Result") override var result: String,
    @SerialName("Message") override var message: String? = null,
    @SerialName("Records") var records: List<T>? = null
) : IApiResult {
    override fun throwIfNotOK() {
        // The check is case-sensitive, so "ok" also throws.
        if (result != "OK")
            throw ExpectedException(result, message)
    }

    override fun toString(): String {
        return "$result-$message"
    }
}
