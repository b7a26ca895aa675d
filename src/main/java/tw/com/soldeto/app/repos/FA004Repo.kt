/*
 * Wraps the FA004 product-catalog and buy-intent HTTP calls, plus a saved contact default for each
 * user. Each network method runs its request between startProgress and stopProgress on the given
 * IProgress. An exception from the HTTP call itself becomes a result with code "EX" and the
 * exception message. The default pair stores a BuyIntentDefault as a JSON string in
 * PreferenceService, keyed by user id, and decodes it back. The nested serializable classes give
 * the shapes of the wire and stored JSON.
 */
package tw.com.soldeto.app.repos

import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import tw.com.soldeto.app.helper.HttpHelper
import tw.com.soldeto.app.helper.KJsonHelper
import tw.com.soldeto.app.models.ApiRecordResult
import tw.com.soldeto.app.models.ApiResult
import tw.com.soldeto.app.services.AppOptions
import tw.com.soldeto.app.services.AuthService
import tw.com.soldeto.app.services.PreferenceService
import tw.com.soldeto.app.views.IProgress

class FA004Repo(
    private val _appOptions: AppOptions?,
    private val _auth: AuthService?,
    private var _preference: PreferenceService?
) {
    /**
     * Unlike createBuyIntent, this adds no Authorization header and no query values.
     */
    fun prodQuery(progress: IProgress): ApiRecordResult<ProdCategory>? {
        progress.startProgress()
        
        val headerData = HashMap<String, String>()
        val uriData = HashMap<String, String>()
        
        try {
            return HttpHelper.get<ApiRecordResult<ProdCategory>?>(
                String.format("%s/FA004/Prod_Query", _appOptions!!.apiBaseUrl),
                headerData,
                uriData,
                _appOptions.timeoutMilliSecond
            )
        }
        catch(ex: Exception) {
            return ApiRecordResult("EX", ex.localizedMessage)
        }
        finally {
            // The finally block runs after the return value is computed, so progress stops on both
            // success and the "EX" path.
            progress.stopProgress()
        }
    }
    fun createBuyIntent(progress: IProgress, record: BuyIntentRecord): ApiResult {
        progress.startProgress()
        
        try {
            val headerData = LinkedHashMap<String, String>()
            // This sits in the outer try, which has no catch, so a failure getting the token
            // reaches the caller, though the finally still stops progress.
            headerData["Authorization"] = "Bearer " + _auth!!.getAuthToken()
            val uriData = LinkedHashMap<String, String>()

            // Only the post is guarded, and its exceptions become ApiResult("EX", message).
            try {
                return HttpHelper.post<BuyIntentRecord, ApiResult>(
                    String.format("%s/FA004/BuyIntent_Create", _appOptions!!.apiBaseUrl),
                    headerData,
                    uriData,
                    record,
                    _appOptions.timeoutMilliSecond
                )
            }
            catch(ex: Exception) {
                return ApiResult("EX", ex.localizedMessage)
            }
        }
        finally {
            progress.stopProgress()
        }
    }
    fun getBuyIntentDefault(userId: String): BuyIntentDefault?
    {
        // A missing stored value gives null, while a stored string that is not valid
        // BuyIntentDefault JSON makes decodeFromString throw.
        val json = _preference!!.getBuyIntentDefault(userId)
        if (json == null) return null
        else return KJsonHelper.json.decodeFromString<BuyIntentDefault>(json)
    }
    fun setBuyIntentDefault(userId: String, buyIntent: BuyIntentDefault?)
    {
        // A null default is passed to the preference store as null rather than encoded as JSON.
        if (buyIntent == null)
            _preference!!.setBuyIntentDefault(userId, null)
        else
            _preference!!.setBuyIntentDefault(userId, KJsonHelper.json.encodeToString(buyIntent))
    }
    
    /**
     * Cates holds child categories of the same type, so categories form a recursive tree.
     */
    @Serializable
    data class ProdCategory(
        var Name: String? = null,
        @SerialName("Prods") var prods: List<ProdRecord>? = null,
        @SerialName("PhotoId") var photoId: String? = null,
        @SerialName("Cates") var cates: List<ProdCategory>? = null
    ) {
        /**
         * This field is marked Transient, so it is never read from or written to JSON and starts
         * at 0.
         */
        @Transient
        var pvProdCount: Int = 0
    }
    /**
     * The ISO 8601 serializer parses both dates, and fields without SerialName use their own names
     * as JSON keys.
     */
    @Serializable
    data class ProdRecord(
        @SerialName("Id") var id: String? = null,
        var No: String? = null,
        @SerialName("Name") var name: String? = null,
        @Serializable(with = KJsonHelper.ISO8601Serializer::class)
        var EnableDate: Date? = null,
        @Serializable(with = KJsonHelper.ISO8601Serializer::class)
        var DisableDate: Date? = null,
        @SerialName("UnitPrice") var unitPrice: Int? = null,
        @SerialName("PhotoId") var photoId: String? = null,
        @SerialName("PhotoId_T") var photoId_T: String? = null,
        @SerialName("Description") var description: String? = null,
        @SerialName("StockDesc") var stockDesc: String? = null
    )
    /**
     * This is the request body posted to BuyIntent_Create.
     */
    @Serializable
    data class BuyIntentRecord(
        var ProductId: String? = null,
        var CustName: String? = null,
        var ContactNum: String? = null,
        var FreeTime: String? = null,
        var Note: String? = null
    )
    /**
     * It keeps only the name and contact number from BuyIntentRecord.
     */
    @Serializable
    data class BuyIntentDefault(
        var CustName: String? = null,
        var ContactNum: String? = null
    )
}
