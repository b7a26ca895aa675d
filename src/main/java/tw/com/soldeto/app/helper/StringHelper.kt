package tw.com.soldeto.app.helper

import android.text.TextUtils

object StringHelper {
    /**
     * Two empty strings count as equal.
     */
    fun isEquals(txt1 : String, txt2 : String) : Boolean {
        return if (TextUtils.isEmpty(txt1)) {
            TextUtils.isEmpty(txt2)
        } else txt1 == txt2
    }

    /**
     * Empty or null counts as false; any other text counts as true.
     */
    fun isFalse(text: String?)  : Boolean {
        return TextUtils.isEmpty(text)
    }
    fun isTrue(text : String?) : Boolean {
        return !isFalse(text)
    }
}
