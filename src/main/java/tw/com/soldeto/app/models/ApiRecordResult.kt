package tw.com.soldeto.app.models

import kotlinx.serialization.Serializable
import tw.com.soldeto.app.exceptions.ExpectedException

@Serializable
data class ApiRecordResult<T>(
    override var Result: String,
    override var Message: String? = null,
    var Records: List<T>? = null
) : IApiResult {
    /**
     * Any Result other than the exact string "OK" is a failure, including case variants; Records
     * are not checked here.
     */
    override fun throwIfNotOK() {
        if (Result != "OK")
            throw ExpectedException(Result, Message)
    }

    override fun toString(): String {
        // A null Message prints as "null", e.g. "ERR-null".
        return "$Result-$Message"
    }
}
