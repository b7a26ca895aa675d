/*
 * Holds a deserialized response with only Result and Message, for calls that return no records.
 */
package tw.com.soldeto.app.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import tw.com.soldeto.app.exceptions.ExpectedException

@Serializable
class ApiResult(
    @SerialName("Result") override var result: String,
    @SerialName("Message") override var message: String? = null
) : IApiResult {
    override fun throwIfNotOK() {
        if (result != "OK")
            throw ExpectedException(result, message)
    }

    override fun toString(): String {
        // A null message prints as null, for example "NG-null".
        return "$result-$message"
    }
}
