package tw.com.soldeto.app.exceptions

/**
 * The server refused the token (HTTP 401) or the token failed verification.
 */
class HttpAuthNGException(message: String?) : Exception(message)
