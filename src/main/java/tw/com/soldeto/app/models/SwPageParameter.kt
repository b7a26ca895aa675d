/*
 * Mutable holder of Pg_ fields, an optional OrderBy and CRO, with no behaviour of its own.
 */
package tw.com.soldeto.app.models

class SwPageParameter {
    var Pg_Idx = 0
    var Pg_Size = 0
    var Pg_Name: String? = null
    var Pg_OName: String? = null

    var OrderBy: SwPageOrderBy? = null

    class SwPageOrderBy {
        var Column: String? = null
        /**
         * Nullable, so null stays distinct from false.
         */
        var Desc: Boolean? = null
    }

    var CRO: String? = null
}
