/*
 * Nests one serializable record type whose fields are all mutable.
 */
package tw.com.soldeto.app.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

class CodeQuery {
    /**
     * Id, Code and Name use capitalized JSON keys; Name defaults to empty, the others to null.
     */
    @Serializable
    data class CQ_Record(
        @SerialName("Id") var id: Int? = null,
        @SerialName("Code") var code: String? = null,
        @SerialName("Name") var name: String = "",
        var Prop1: String? = null,
        var Prop2: String? = null
    )
}
