package tw.com.soldeto.app.helper

import tw.com.soldeto.app.App

/**
 * Debounces work: each call removes any pending post of the same Runnable instance before posting
 * it again, so only the latest delay runs.
 */
object QueueHelper {
    fun postdelayLastMq(r : Runnable, delayMillis: Long) {
        App.shared.mainQueue.removeCallbacks(r)
        App.shared.mainQueue.postDelayed(r, delayMillis)
    }
    fun postdelayLastBq(r : Runnable, delayMillis: Long) {
        App.shared.backendQueue.removeCallbacks(r)
        App.shared.backendQueue.postDelayed(r, delayMillis)
    }
}
