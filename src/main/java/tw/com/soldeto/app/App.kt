package tw.com.soldeto.app

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import tw.com.soldeto.app.internal.QueueThread

/**
 * The application: every class reaches the context and the three queues through App.shared.
 */
class App : Application() {

    companion object {
        /**
         * Assigned in onCreate; reading it before Application.onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var shared: App
    }

    val context: Context
        get() = applicationContext

    lateinit var mainQueue: Handler
    lateinit var backendQueue: Handler
    lateinit var backendQueue2: Handler

    override fun onCreate() {
        super.onCreate()
        shared = this
        mainQueue = Handler(Looper.getMainLooper())
        // Two worker threads: backendQueue for requests, backendQueue2 for long uploads.
        backendQueue = QueueThread().also { it.start() }.handler!!
        backendQueue2 = QueueThread().also { it.start() }.handler!!
    }
}
