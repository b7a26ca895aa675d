package tw.com.soldeto.app.services

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so AppOptions() works as the fallback when no stored options exist.
 */
@Serializable
data class AppOptions(
    var Version: Int = 0,
    var WebBaseUrl: String = "https://portal.example",
    var ApiBaseUrl: String = "https://portal.example/App1",
    var TimeoutMilliSecond: Int = 15000,
    var PhotoBaseUrl: String = "https://storage.example/photos"
)
