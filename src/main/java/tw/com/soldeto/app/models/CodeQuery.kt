package tw.com.soldeto.app.models

import kotlinx.serialization.Serializable

class CodeQuery {
    /**
     * Only Name is non-null, defaulting to an empty string; every other field may be absent and
     * stays null when not supplied.
     */
    @Serializable
    data class CQ_Record(
        var Id: Int? = null,
        var Code: String? = null,
        var Name: String = "",
        var Prop1: String? = null,
        var Prop2: String? = null
    )
}
