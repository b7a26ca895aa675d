/*
 * Click listener that ignores clicks arriving within defaultInterval milliseconds of the last
 * accepted click, timed with elapsedRealtime.
 */
package tw.com.soldeto.app.views

import android.os.SystemClock
import android.view.View

class SafeClickListener(private var defaultInterval: Int = 1000, private val onSafeCLick: (View) -> Unit) : View.OnClickListener {
    private var lastTimeClicked: Long = 0
    override fun onClick(v: View) {
        if (SystemClock.elapsedRealtime() - lastTimeClicked < defaultInterval) {
            return
        }
        // Only accepted clicks reset the timer: with a 1000 ms interval, clicks at 0, 600 and 1100
        // ms are accepted, dropped and accepted.
        lastTimeClicked = SystemClock.elapsedRealtime()
        onSafeCLick(v)
    }
}
