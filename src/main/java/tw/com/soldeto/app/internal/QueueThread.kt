/*
 * Runs a Looper on its own thread and exposes its Handler, so callers can post work that runs
 * there in order. start() blocks until run() has created the handler, and close() posts a task
 * that quits the looper from inside the thread.
 */
package tw.com.soldeto.app.internal

import android.os.Handler
import android.os.Looper

class QueueThread : Thread() {
    private var _handler: Handler? = null
    val handler: Handler?
        get() = _handler
    private val _monitor = java.lang.Object()
    private var _isStarted = false
    override fun start() {
        super.start()
        waitHandlerActive()
    }

    override fun run() {
        Looper.prepare()
        val looper = Looper.myLooper() ?: return
        _handler = Handler(looper)
        // The flag is set under the monitor, so a waiting caller either sees it set or is already
        // waiting when notify fires.
        synchronized(_monitor) {
            _isStarted = true
            _monitor.notify()
        }
        Looper.loop()
        println("thread end")
    }

    // Blocks the caller until run() has created the handler.
    private fun waitHandlerActive() {
        synchronized(_monitor) { if (!_isStarted) _monitor.wait() }
    }

    fun close() {
        if (_isStarted) {
            _handler?.post {
                val looper = Looper.myLooper()
                looper?.quit()
                // After close, handler returns null, and the thread ends once loop() returns.
                _handler = null
                _isStarted = false
            }
        }
    }
}
