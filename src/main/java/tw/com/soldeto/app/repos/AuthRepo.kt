/*
 * Wraps the family-token HTTP API: creating a token from account credentials, refreshing a token,
 * fetching member info, and checking a returned JWT locally. The create and refresh requests carry
 * a SHA-256 "Verify" digest built from the app id, the shared secret, a second-resolution
 * timestamp and a random UUID nonce. Each call POSTs through HttpHelper and decodes the response
 * body into ApiDataResult. Any exception becomes an ApiDataResult with code "EX" instead of
 * propagating. Token verification uses the same secret as the HS256 key.
 */
package tw.com.soldeto.app.repos

import android.util.Base64
import io.jsonwebtoken.Claims
import io.jsonwebtoken.Jws
import io.jsonwebtoken.Jwts
import java.nio.charset.Charset
import java.util.Locale
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import tw.com.soldeto.app.exceptions.HttpAuthNGException
import tw.com.soldeto.app.helper.CryptoHelper
import tw.com.soldeto.app.helper.HttpHelper
import tw.com.soldeto.app.helper.KJsonHelper
import tw.com.soldeto.app.helper.OSHelper
import tw.com.soldeto.app.models.ApiDataResult
import tw.com.soldeto.app.services.AppOptions
import tw.com.soldeto.app.views.IProgress

/**
 * A null _appOptions is only dereferenced inside each request's try, so it surfaces as an "EX"
 * result rather than a crash.
 */
class AuthRepo(private val _appOptions: AppOptions?) {
    /**
     * Maps the capitalised JSON keys "No", "Name" and "Account" onto Kotlin-style properties.
     */
    @Serializable
    data class MemberRecord(
        @SerialName("No") var no: String? = null,
        @SerialName("Name") var name: String? = null,
        @SerialName("Account") var account: String? = null
    )

    /**
     * No SerialName annotations, so the property names themselves are the JSON keys.
     */
    @Serializable
    data class TokenRefresh(
        var Nonce: String? = null,
        var AppId: String? = null,
        var TimeStamp: String? = null,
        var Verify: String? = null
    )

    @Serializable
    data class TokenRequest(
        var AppId: String? = null,
        var Nonce: String? = null,
        var Account: String? = null,
        var TimeStamp: String? = null,
        var DeviceId: String? = null,

        var Verify: String? = null
    )

    //region private fields
    private val _authId = "family"
    /**
     * Used both as the shared secret in request digests and as the JWT signing key in
     * verifyAndDecodeJwtToken, so the two must stay in step.
     */
    private var _authSecret: String = "soldeto-homecare-family-app-hs256-key"

    //endregion
    //region methods
    fun createTokenAsync(account: String, password: String): ApiDataResult<String> {
        val appId = _authId
        val nonce: String = UUID.randomUUID().toString()
        val deviceId = OSHelper.deviceId
        // Unix seconds: 12345678 ms gives "12345".
        val timeStamp: String = (System.currentTimeMillis() / 1000).toString()
        // Verify is left null here and filled in below, after the digest can read the other
        // fields.
        val tokenRequest = TokenRequest(appId, nonce, account, timeStamp, deviceId)

        // Request signature: SHA-256 over the request fields combined with the shared secret
        tokenRequest.let {
            // Both account and password are lowercased with the default locale before hashing, so
            // "User1"/"PwD" hash the same as "user1"/"pwd". The field order must match what the
            // server recomputes.
            it.Verify = CryptoHelper.getSHA256(
                String.format(
                    "%s%s%s%s%s%s",
                    it.AppId,
                    _authSecret,
                    it.Account!!.lowercase(Locale.getDefault()),
                    password.lowercase(Locale.getDefault()),
                    it.TimeStamp,
                    it.Nonce
                )
            )
        }

        return try {

            val url =
                String.format(
                    "%s/FamilyToken/CreateToken",
                    _appOptions!!.apiBaseUrl
                )

            // use closes the connection wrapper after the body is read. A non-OK status throws and
            // falls into the catch below.
            HttpHelper.postData(url, _appOptions.timeoutMilliSecond, body = tokenRequest).use { http ->
                http.throwIfNotHttpOk()
                http._conn!!.let { bodyContent ->
                    bodyContent.inputStream.bufferedReader().use { br ->
                        br.readText().let { jsonString ->
                            KJsonHelper.json.decodeFromString<ApiDataResult<String>>(
                                jsonString
                            )
                        }
                    }
                }
            }
        } catch (error: Exception) {
            // A null exception message becomes an empty string.
            ApiDataResult("EX", error.localizedMessage ?: "")
        }
    }

    fun refreshTokenAsync(oldToken: String?): ApiDataResult<String> {
        val appId = _authId
        val nonce: String = UUID.randomUUID().toString()

        val timeStamp: String = (System.currentTimeMillis() / 1000).toString()
        val tokenRequest = TokenRefresh(nonce, appId, timeStamp)

        tokenRequest.let {
            // Unlike token creation, this digest covers only app id, secret, timestamp and nonce.
            // The old token travels separately in the Authorization header.
            it.Verify = CryptoHelper.getSHA256(
                String.format(
                    "%s%s%s%s",
                    it.AppId,
                    _authSecret,
                    it.TimeStamp,
                    it.Nonce
                )
            )
        }

        return try {

            val url =
                String.format(
                    "%s/FamilyToken/RefreshToken",
                    _appOptions!!.apiBaseUrl
                )

            val headers = hashMapOf<String, String>().let {

                // A null oldToken is formatted as the literal text "Bearer null".
                it["Authorization"] = String.format("Bearer %s", oldToken)
                it
            }

            HttpHelper.postData(url, _appOptions.timeoutMilliSecond, headers, tokenRequest).use { http ->
                http.throwIfNotHttpOk()
                http._conn!!.let { bodyContent ->
                    bodyContent.inputStream.bufferedReader().use { br ->
                        br.readText().let { jsonString ->
                            KJsonHelper.json.decodeFromString<ApiDataResult<String>>(
                                jsonString
                            )
                        }
                    }
                }
            }
        } catch (error: Exception) {
            ApiDataResult("EX", error.localizedMessage ?: "")
        }
    }

    @Throws(HttpAuthNGException::class)
    fun verifyAndDecodeJwtToken(
        token: String?
    ): Jws<Claims> {
        try {
            // jjwt's setSigningKey(String) treats its argument as Base64, so the secret's bytes
            // are Base64-encoded first to give back the raw secret as the HMAC key.
            return Jwts
                .parserBuilder()
                .setSigningKey(
                    Base64.encodeToString(
                        Charset.defaultCharset().let { charSet ->
                            _authSecret.toByteArray(charSet)
                        }, Base64.DEFAULT
                    )
                )
                .build()
                .parseClaimsJws(token).let {

                    // The token must be issued for this device: its audience claim has to equal
                    // the local device id.
                    if(it.body.audience != OSHelper.deviceId)
                       throw RuntimeException("the device id is not valid")
                    it
                }

        } catch (error: Exception) {
            // Signature, expiry, parsing and audience failures are all rethrown as
            // HttpAuthNGException with the original message.
            throw HttpAuthNGException(
                error.localizedMessage
            )
        }
    }

    fun getMemberInfo(progress: IProgress, token: String?): ApiDataResult<MemberRecord> {
        try {
            // startProgress sits inside the outer try, so stopProgress in the finally runs on
            // every path, including an "EX" result or a throw from startProgress itself.
            progress.startProgress()

            val headers = hashMapOf<String, String>().let {

                it["Authorization"] = String.format("Bearer %s", token)
                it
            }

            return try {

                val url =
                    String.format(
                        "%s/FamilyToken/GetMemberInfo",
                        _appOptions!!.apiBaseUrl
                    )

                // The type argument is Any because this request sends no body, only the
                // Authorization header.
                HttpHelper.postData<Any>(url, _appOptions.timeoutMilliSecond, headers).use { httpWrapper ->
                    httpWrapper.throwIfNotHttpOk()
                    httpWrapper._conn!!.let { bodyContent ->
                        bodyContent.inputStream.bufferedReader().use { br ->
                            br.readText().let { jsonString ->
                                KJsonHelper.json.decodeFromString<ApiDataResult<MemberRecord>>(
                                    jsonString
                                )
                            }
                        }
                    }
                }
            } catch (error: Exception) {
                ApiDataResult("EX", error.localizedMessage ?: "")
            }
        } finally {
            progress.stopProgress()
        }
    }

    //endregion

}
