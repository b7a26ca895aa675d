package tw.com.soldeto.app.models

import kotlinx.serialization.Serializable
import tw.com.soldeto.app.exceptions.ExpectedException

@Serializable
class ApiResult(
    override var Result: String,
    override var Message: String? = null
) : IApiResult {
    /**
     * Only the exact, case-sensitive "OK" passes; anything else throws with Result and Message.
     */
    override fun throwIfNotOK() {
        if (Result != "OK")
            throw ExpectedException(Result, Message)
    }

    /**
     * Gives "Result-Message", e.g. "OK-null".
     */
    override fun toString(): String {
        return "$Result-$Message"
    }
}
