package tw.com.soldeto.app.helper

import java.security.MessageDigest

object CryptoHelper {
    /**
     * Lower-case hex of SHA-256 over the UTF-8 bytes of text.
     */
    fun getSHA256(text: String): String {
        // Each byte becomes two hex digits (0x0a gives "0a"), so the result is always 64
        // characters.
        return MessageDigest.getInstance("SHA-256")
            .digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }
}
