/*
 * Serializable holder for the saved auth token, stored under key "Token".
 */
package tw.com.soldeto.app.services

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthOptions(
    @SerialName("Token")
    var Token:String?=null,
)
