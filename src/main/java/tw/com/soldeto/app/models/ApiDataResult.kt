/*
 * Holds an API reply read from the JSON keys Result, Message and Data; throwIfNotOK throws an
 * ExpectedException with the result and message when result is anything but exactly "OK".
 */
package tw.com.soldeto.app.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import tw.com.soldeto.app.exceptions.ExpectedException

@Serializable
data class ApiDataResult<T>(
    @SerialName("Result") override var result: String,
    @SerialName("Message") override var message: String?,
    @SerialName("Data") var data: T? = null
) : IApiResult {
    override fun throwIfNotOK() {
        if (result != "OK") {
            throw ExpectedException(result, message)
        }
    }

    override fun toString(): String {
        return "$result-$message"
    }
}
