package tw.com.soldeto.app.exceptions

/**
 * A failure the user is told about as is: code is the server's Result (or a local code such as
 * "IM"), message its text.
 */
class ExpectedException(val code: String?, message: String?) : Exception(message)
