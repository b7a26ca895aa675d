// Stand-in for the app's backend, which can't be had here: its FamilyToken signing rules.
// Request signatures are lower-hex SHA-256 over AppId + secret + ...; tokens are HS256 JWTs whose key
// is the UTF-8 bytes of the shared secret (only jjwt-api calls, so jjwt-jackson or jjwt-orgjson both do).
package standin.backend

import io.jsonwebtoken.Claims
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.security.Keys
import java.security.MessageDigest
import java.util.Date
import java.util.concurrent.TimeUnit

internal object Auth {
    const val SECRET = "soldeto-homecare-family-app-hs256-key"
    const val APP_ID = "family"
    private val TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(7)
    private val key = Keys.hmacShaKeyFor(SECRET.toByteArray(Charsets.UTF_8))

    fun sha256Hex(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    /** The Verify that AuthRepo.createTokenAsync sends for this member. */
    fun createVerify(r: TokenRequest, m: Member): String =
        sha256Hex("${r.AppId}$SECRET${m.Account.lowercase()}${m.Password.lowercase()}${r.TimeStamp}${r.Nonce}")

    /** The Verify that AuthRepo.refreshTokenAsync sends. */
    fun refreshVerify(r: TokenRefresh): String = sha256Hex("${r.AppId}$SECRET${r.TimeStamp}${r.Nonce}")

    fun issue(subject: String, audience: String): String {
        val now = System.currentTimeMillis()
        return Jwts.builder().setSubject(subject).setAudience(audience).setIssuedAt(Date(now))
            .setExpiration(Date(now + TOKEN_LIFETIME_MS)).signWith(key, SignatureAlgorithm.HS256).compact()
    }

    /** The claims of a well-signed, unexpired token; null otherwise. */
    fun verify(token: String?): Claims? =
        if (token.isNullOrBlank()) null
        else runCatching { Jwts.parserBuilder().setSigningKey(key).build().parseClaimsJws(token).body }.getOrNull()
}
