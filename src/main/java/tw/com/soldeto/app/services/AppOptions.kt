/*
 * Holds app settings decoded from JSON; a field missing from the JSON keeps its default, and
 * SerialName maps capitalized keys onto camel-case properties.
 */
package tw.com.soldeto.app.services

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppOptions(
    var Version: Int = 0,
    @SerialName("WebBaseUrl") var webBaseUrl: String = "https://portal.example",
    @SerialName("ApiBaseUrl") var apiBaseUrl: String = "https://portal.example/App1",
    @SerialName("TimeoutMilliSecond") var timeoutMilliSecond: Int = 15000,
    @SerialName("PhotoBaseUrl") var photoBaseUrl: String = "https://storage.example/photos"
)
