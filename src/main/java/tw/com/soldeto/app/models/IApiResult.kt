/*
 * Contract for results with a result string, optional message and a throwing check.
 */
package tw.com.soldeto.app.models

interface IApiResult {
    var result: String
    var message: String?
    fun throwIfNotOK()
}
