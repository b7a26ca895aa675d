/*
 * Gives every screen shared UI support: an app bar whose up button finishes the screen, alert,
 * confirm and text prompt dialogs, toasts, a centred progress indicator driven by a counter, and
 * error reporting. The *Mq methods only post work to App.shared.mainQueue, so a backendQueue task
 * can call them directly. On each resume the screen asks the AndroidUpdateService, when one is
 * registered, to check for updates. Camera and gallery results come back through onActivityResult,
 * which hands them to the screen's own ImageCapture.
 */
package tw.com.soldeto.app.controllers

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import java.io.File
import java.io.InputStream
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import tw.com.soldeto.app.App
import tw.com.soldeto.app.R
import tw.com.soldeto.app.databinding.AppBarBinding
import tw.com.soldeto.app.exceptions.ExpectedException
import tw.com.soldeto.app.services.AndroidUpdateService
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService
import tw.com.soldeto.app.views.IProgress

/**
 * Base of every screen: the app bar, dialogs, progress, error display and photo capture. The *Mq
 * members may be called from any thread; they run on the main queue.
 */
open class BaseController : AppCompatActivity(), IProgress {

    /**
     * True while the screen is resumed.
     */
    var isVisible2 = false
        private set

    /**
     * One ImageCapture per screen holding a single pending callback, so a second request before
     * the first result replaces the first callback.
     */
    val imageCapture = ImageCapture()

    /**
     * Number of startProgress calls not yet matched by stopProgress; atomic because workers may
     * start and stop progress.
     */
    private val _progressLevel = AtomicInteger(0)
    private var _progressBar: ProgressBar? = null

    /**
     * Call after setContentView, since the toolbar is looked up inside the appBar view of the
     * current layout.
     */
    fun setActionBarStyle() {
        setSupportActionBar(AppBarBinding.bind(findViewById(R.id.appBar)).toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * The up arrow closes this screen instead of navigating to a declared parent.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onResume() {
        super.onResume()
        isVisible2 = true
        // getService gives null when no update service is registered, and the check is then
        // skipped.
        ServiceProvider.shared.getService<AndroidUpdateService>()?.checkUpdate(this)
    }

    override fun onPause() {
        super.onPause()
        isVisible2 = false
    }

    // Nested pairs keep the indicator up until the outermost stop.
    override fun startProgress() {
        // Only the step from 0 to 1 shows the bar: two starts and one stop leave the count at 1
        // and the bar still visible.
        if (_progressLevel.incrementAndGet() == 1) showProgressMq(true)
    }

    override fun stopProgress() {
        if (_progressLevel.decrementAndGet() == 0) showProgressMq(false)
    }

    /**
     * The bar is made on first use, added centred over the content frame, and afterwards only
     * toggled between VISIBLE and GONE, all on the main queue.
     */
    fun showProgressMq(show: Boolean) {
        App.shared.mainQueue.post {
            val bar = _progressBar ?: ProgressBar(this).also {
                findViewById<ViewGroup>(android.R.id.content).addView(it,
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
                _progressBar = it
            }
            bar.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * Not cancelable, so back and outside touches do nothing and the dialog closes only through
     * its button, which runs then.
     */
    fun showMessage(title: String?, message: String?, then: Runnable? = null) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("確定") { _, _ -> then?.run() }
            .show()
    }

    fun confirmMessage(title: String?, message: String?, cb: (Boolean) -> Unit) {
        confirmMessage(title, message, arrayOf("確定", "取消"), cb)
    }

    /**
     * buttons[0] answers yes, buttons[1] no.
     */
    fun confirmMessage(title: String?, message: String?, buttons: Array<String>, cb: (Boolean) -> Unit) {
        // Needs at least two labels; cb gets true from the first button and false from the second.
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(buttons[0]) { _, _ -> cb(true) }
            .setNegativeButton(buttons[1]) { _, _ -> cb(false) }
            .show()
    }

    /**
     * This dialog keeps the default cancelable setting, so closing it with back or an outside
     * touch never calls cb; both buttons pass the typed text.
     */
    fun prompt(title: String?, message: String?, cb: (Boolean, String) -> Unit) {
        val input = EditText(this)
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setView(input)
            .setPositiveButton("確定") { _, _ -> cb(true, input.text.toString()) }
            .setNegativeButton("取消") { _, _ -> cb(false, input.text.toString()) }
            .show()
    }

    fun toast(text: String?) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Toasts must be made on the main thread, so this posts toast there.
     */
    fun toastMq(text: String?) {
        App.shared.mainQueue.post { toast(text) }
    }

    /**
     * Shows the error once the main queue gets to it; then runs after the user closes it. Nothing
     * is shown, and then is not run, once the screen is gone.
     */
    fun handleExceptionMq(ex: Exception, then: Runnable? = null) {
        // Expected errors are messages for the user and are not logged; any other error prints its
        // stack trace at once, on the calling thread.
        if (ex !is ExpectedException) ex.printStackTrace()
        App.shared.mainQueue.post {
            if (isFinishing || isDestroyed) return@post
            // ExpectedException gets the hint title and anything else the error title; the text
            // falls back to toString when the exception has no message.
            showMessage(if (ex is ExpectedException) "提示" else "錯誤", ex.message ?: ex.toString(), then)
        }
    }

    fun handleFatalExceptionMq(ex: Exception) {
        // The screen finishes once the user closes the error dialog.
        handleExceptionMq(ex) { finish() }
    }

    fun closeKeyboard() {
        val imm = getSystemService(InputMethodManager::class.java)
        // With nothing focused the decor view's token is used, so the keyboard can still be
        // hidden.
        imm.hideSoftInputFromWindow((currentFocus ?: window.decorView).windowToken, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so ImageCapture sees its results; it ignores any other request code.
        imageCapture.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Photos from the camera (written to a file of the app's through its FileProvider) or the
     * gallery; cb gets false and an empty list when the user cancels.
     */
    inner class ImageCapture {
        /**
         * These two codes mark results as ImageCapture's in onActivityResult.
         */
        private val REQ_CAMERA = 9101
        private val REQ_PHOTO = 9102

        private var _callback: ((Boolean, List<Uri>) -> Unit)? = null
        private var _cameraUri: Uri? = null

        fun getCamera(cb: (Boolean, List<Uri>) -> Unit) {
            // Each photo gets a fresh random name under cache/camera, so earlier photos are not
            // overwritten; mkdirs makes the folder on first use.
            val file = File(File(cacheDir, "camera").apply { mkdirs() }, "${UUID.randomUUID()}.jpg")
            // getUriForFile throws IllegalArgumentException when the file lies outside the roots
            // configured for this provider.
            _cameraUri = FileProvider.getUriForFile(this@BaseController, "$packageName.fileprovider", file)
            _callback = cb
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, _cameraUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(intent, REQ_CAMERA)
        }

        fun getPhoto(multiple: Boolean, cb: (Boolean, List<Uri>) -> Unit) {
            _callback = cb
            val intent = Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
            startActivityForResult(intent, REQ_PHOTO)
        }

        fun getImageStream(uri: Uri): InputStream? {
            // The caller owns the returned stream and must close it; null is possible.
            return contentResolver.openInputStream(uri)
        }

        internal fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if (requestCode != REQ_CAMERA && requestCode != REQ_PHOTO) return
            // The callback is cleared before it runs, so a result is delivered at most once; a
            // result with no pending callback is dropped.
            val cb = _callback ?: return
            _callback = null
            val uris = ArrayList<Uri>()
            if (resultCode == RESULT_OK) {
                if (requestCode == REQ_CAMERA) {
                    // With EXTRA_OUTPUT the camera writes into the given URI, so the URI saved in
                    // getCamera is the result.
                    uris.add(_cameraUri!!)
                } else {
                    // Several picks arrive in clipData, one pick in data.data; choosing three
                    // images gives a list of three URIs.
                    val clip = data?.clipData
                    if (clip != null) {
                        for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
                    } else {
                        data?.data?.let { uris.add(it) }
                    }
                }
            }
            // The flag is true only when at least one URI came back, so a cancel or an empty pick
            // gives false and an empty list.
            cb(uris.isNotEmpty(), uris)
        }
    }
}
