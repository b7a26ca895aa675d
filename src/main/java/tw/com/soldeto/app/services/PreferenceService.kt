/*
 * Stores per-user settings in one private SharedPreferences file named after the package. Each key
 * is a prefix, '@' and the user id, so users on one device keep separate values.
 */
package tw.com.soldeto.app.services

import android.content.Context
import android.content.SharedPreferences
import tw.com.soldeto.app.App

class PreferenceService {

    private val _preference: SharedPreferences = run {
        val context = App.shared.context
        val tag = String.format("%s_%s", context.packageName, "preferences")
        context.getSharedPreferences(tag, Context.MODE_PRIVATE)
    }

    fun setAgree(userId: String, value: Boolean) {
        val key = String.format("%s@%s", "UseAgree", userId)
        _preference.edit().putBoolean(key, value).apply()
    }

    /**
     * Returns false when the flag was never set for this user.
     */
    fun getAgree(userId: String): Boolean {
        val key = String.format("%s@%s", "UseAgree", userId)
        return _preference.getBoolean(key, false)
    }

    /**
     * A null value removes the key, so getBuyIntentDefault returns null again afterwards. apply()
     * queues the write rather than waiting for the disk.
     */
    fun setBuyIntentDefault(userId: String, value: String?) {
        val key = String.format("%s@%s", "tBuyIntent", userId)
        if (value == null) {
            _preference.edit().remove(key).apply()
        } else {
            _preference.edit().putString(key, value).apply()
        }
    }

    fun getBuyIntentDefault(userId: String): String? {
        val key = String.format("%s@%s", "tBuyIntent", userId)
        return _preference.getString(key, null)
    }
}
