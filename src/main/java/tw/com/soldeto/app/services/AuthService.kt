/*
 * Keeps the login token, saves it in AuthConfig.json in the app's files folder, and tracks whether
 * the token is still valid. The init block loads the file, checks any saved token, and starts a
 * refresh loop on the main queue. Login, logout and refresh each change config.Token, write the
 * config back to the file, and then re-check the token where needed. applyToken is the only place
 * that sets jwtSub, jwtExpired and isJwtValid, and isAuthOk and userId read them. The refresh
 * thread and logout lock on this instance, so their token updates can't interleave.
 */
package tw.com.soldeto.app.services

import java.io.File
import java.io.IOException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import tw.com.soldeto.app.App
import tw.com.soldeto.app.exceptions.HttpAuthNGException
import tw.com.soldeto.app.models.ApiDataResult
import tw.com.soldeto.app.models.ApiResult
import tw.com.soldeto.app.models.IApiResult
import tw.com.soldeto.app.repos.AuthRepo
import tw.com.soldeto.app.views.IProgress

class AuthService(private val _repo: AuthRepo?) : JsonConfigService<AuthOptions>() {

    /**
     * Decoded JWT state; filled only once applyToken's expiry check passes, so a rejected token
     * leaves the earlier values in place.
     */
    private var jwtSub:String?=null
    /**
     * Expiry in epoch seconds, taken from the token's "exp" claim.
     */
    private var jwtExpired=0L
    private var isJwtValid=false

    init{
        // A missing file, empty text or an IOException all fall back to an empty AuthOptions, so
        // config is never left unset.
        val file= File(context.filesDir,"AuthConfig.json")
        if(!file.exists()) config = AuthOptions()
        else{
            try {
                val text=file.readText(Charsets.UTF_8)
                if(text.isEmpty()) config = AuthOptions()
                else
                    config = Json.decodeFromString<AuthOptions>(text)
            }catch (e:IOException){
                config = AuthOptions()
            }
        }

        // A saved token that fails verification with HttpAuthNGException is cleared and the file
        // rewritten; any other exception is only printed, which leaves the token stored but
        // isJwtValid false.
        if(!config.Token.isNullOrEmpty()){
            try {
                applyToken(config.Token)
            }catch (e: HttpAuthNGException){
                config.Token=null
                try{file.writeText(if(config==null) "" else Json.encodeToString(config), Charsets.UTF_8)}
                catch (e1:IOException){e1.printStackTrace()}
            }
            catch (e: Exception){
                e.printStackTrace()
            }
        }

        // The first refresh check runs 3 s after construction, and each check then schedules the
        // next one.
        App.shared.mainQueue.postDelayed(
            {
                autoRefreshTokenSchedule()
            },3000)
    }

    fun loginAsync(account:String,password:String): IApiResult {
        return try {
            // Any exception, including from throwIfNotOK or applyToken, is turned into an
            // ApiResult with code "EX" and the exception message.
            val result=_repo!!.createTokenAsync(account, password)
            result.throwIfNotOK()
            // The new token is written to the file before applyToken checks it, so a token that
            // then fails the check stays saved.
            config.Token=result.data
            try{File(context.filesDir,getFile().name).writeText(if(config==null) "" else Json.encodeToString(config), Charsets.UTF_8)}
            catch (e:IOException){e.printStackTrace()}
            applyToken(config.Token)
            result
        }
        catch (e:Exception){
            ApiResult("EX",e.localizedMessage ?: "")

        }
    }

    /**
     * Gives the JWT subject only while isAuthOk holds, and null otherwise.
     */
    val userId:String? get(){
        return if(isAuthOk()) jwtSub else null
    }
    /**
     * Takes the same lock as the refresh thread's update, so clearing the token and writing the
     * file can't interleave with a token swap.
     */
    fun logout() = synchronized(this) {
        config.Token=null;
        isJwtValid=false
        try{File(context.filesDir,getFile().name).writeText(if(config==null) "" else Json.encodeToString(config), Charsets.UTF_8)}
        catch (e:IOException){e.printStackTrace()}
    }

    fun getAuthToken():String?{
        return config.Token
    }

    fun getMemberInfo(progress: IProgress?) : ApiDataResult<AuthRepo.MemberRecord> {
        // Passes the stored token as it is, without checking isAuthOk first.
        return this._repo!!.getMemberInfo(progress!!, config.Token)
    }

    private fun autoRefreshTokenSchedule(){
        // The next run is posted before any other work, so the 10-minute loop goes on whatever
        // this pass does.
        App.shared.mainQueue.postDelayed({autoRefreshTokenSchedule()},10*60*1000)
        // Example: now = 1,000,000 s, and the limit is 1,000,000 + 259,200 = 1,259,200; a token
        // with exp = 1,200,000 is refreshed, one with exp = 1,300,000 is not.
        if(isAuthOk()){
            // refresh the token once it expires within three days
            if(jwtExpired < (System.currentTimeMillis()/1000).toInt() + 3*24*3600){
                // The network call runs off the main queue; only a result of "OK" replaces the
                // token, and only while it is still the token that was refreshed (no logout came
                // in between).
                val token=config.Token
                Thread{
                    val result=_repo!!.refreshTokenAsync(token)
                    if(result.result=="OK") synchronized(this){ if(config.Token==token){
                        config.Token=result.data
                        try{File(context.filesDir,getFile().name).writeText(if(config==null) "" else Json.encodeToString(config), Charsets.UTF_8)
                            applyToken(config.Token)
                        }
                        catch (e:Exception){e.printStackTrace()}
                    }}
                }.start()
            }
        }
    }

    fun isAuthOk():Boolean{
        // The expiry must be later than the current second. A token whose exp equals now already
        // counts as invalid, which matches the check in applyToken.
        return (isJwtValid && jwtExpired > (System.currentTimeMillis()/1000).toInt())
    }

    /**
     * This is the same path the init block reads, and login, logout and refresh write back to it.
     */
    override fun getFile():File=File(context.filesDir,"AuthConfig.json")
    override fun getDefaultConfig()=AuthOptions()

    @Throws(HttpAuthNGException::class)
    private fun applyToken(token:String?){
        val jwt=_repo!!.verifyAndDecodeJwtToken(token)
        // The "exp" claim is read as an Integer and widened to Long.
        val expVal=jwt.body.get("exp",Int::class.javaObjectType).toLong()
        // A token that is already expired throws, and none of the fields below change.
        if((System.currentTimeMillis()/1000).toInt() >= expVal){
            throw  HttpAuthNGException(String.format("Jwt exp=%d is expired",expVal))
        }
        jwtSub=jwt.body.subject
        jwtExpired=expVal
        isJwtValid=true
    }
}
