/*
 * Shows one consultation's chat thread and lets the user send text and photos into it. Loading
 * runs on App.shared.backendQueue: tryInit waits until FA001Service has a chat user id and fetches
 * the consult, then tryInitChats draws the history and subscribes to ChatHubService pushes. Every
 * fetch goes through refreshChats, which pulls chats numbered after _lastChatNo, merges locally
 * pending photos, and posts view building to the main queue. _lastChatNo acts as the shared
 * high-water mark that keeps a chat from being drawn twice. A photo first gets a placeholder
 * bubble with a random tag, and that tag later ties the upload result and the server copy back to
 * that bubble.
 */
package tw.com.soldeto.app.controllers.fa001

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.children
import com.stfalcon.imageviewer.StfalconImageViewer
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.random.Random
import tw.com.soldeto.app.App
import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.BaseController
import tw.com.soldeto.app.databinding.ChatSayMeBinding
import tw.com.soldeto.app.databinding.ChatSayMePhotoBinding
import tw.com.soldeto.app.databinding.ChatSayOtherBinding
import tw.com.soldeto.app.databinding.ChatSayOtherPhotoBinding
import tw.com.soldeto.app.helper.DateHelper
import tw.com.soldeto.app.helper.ImageHelper
import tw.com.soldeto.app.repos.FA001Repo
import tw.com.soldeto.app.services.ChatHubService
import tw.com.soldeto.app.services.FA001Service
import tw.com.soldeto.app.services.ImageService
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService
import tw.com.soldeto.app.view.NullProgress

/**
 * Chat screen for a single consult, identified by the "consultId" intent extra.
 */
class FA001B : BaseController() {
    /**
     * Kept so that onPause can close an open full-screen viewer.
     */
    private var viewer: StfalconImageViewer<Uri>? = null

    private var lbChatTitle: TextView? = null
    private var scrollView1: ScrollView? = null
    private var linearLayout1: LinearLayout? = null
    private var editMessage: EditText? = null
    private var btnSend: Button? = null
    private var btnCamera: Button? = null
    private var btnPhoto: Button? = null
    private var imagePreview: ImageView? = null
    private var btnClosePreview: Button? = null
    private var includePreview: View? = null

    /**
     * Services are looked up once in onCreate and assumed non-null afterwards.
     */
    private var _chat: ChatHubService? = null
    private var _fa001: FA001Service? = null
    private var _repo: FA001Repo? = null
    private var _imgSrv: ImageService? = null
    private var _chatEvent: ChatHubService.EventListener? = null

    /**
     * Read from the intent; pushes for any other consult id are ignored.
     */
    private var _consultId: String? = null
    private var _consult: FA001Repo.ConsultInfo? = null
    /**
     * Highest server chat number already drawn. It starts at 0, so the first refresh asks for
     * chats from number 1.
     */
    private var _lastChatNo: Int = 0
    /**
     * Highest chat number that a push-triggered refresh has been started for; pushes with lower
     * numbers are dropped.
     */
    private var _tryMaxChatNo: Int = 0
    /**
     * Date header text that the previous batch ended with, used to avoid repeating the header for
     * today.
     */
    private var _lastChatDate: String = ""

    /**
     * Photos picked locally but not yet merged by a refresh; each has chatNo -1 and a random tag.
     */
    private val _uploadingPhotos = java.util.ArrayList<FA001Repo.ChatInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fa001b)
        setActionBarStyle()

        _chat = ServiceProvider.shared.getService<ChatHubService>()
        _fa001 = ServiceProvider.shared.getService<FA001Service>()
        _imgSrv = ServiceProvider.shared.getService<ImageService>()
        _repo = ServiceProvider.shared.getService<FA001Repo>()
        // Pushes are forwarded only while the activity is alive; the listener is registered in
        // tryInitChats and removed in onDestroy.
        _chatEvent = object : ChatHubService.EventListener {
            override fun onMessage(type: String?, consultId: String?, message: String?) {
                if (!isDestroyed)
                    consultOnMessage(type, consultId, message)
            }

            override fun onPing(message: String?) {
                Log.i("ChatService", "onPing %s".format(message))
            }

            override fun onError(message: String?) {
            }
        }

        lbChatTitle = findViewById<TextView>(R.id.lbTitle)
        scrollView1 = findViewById<ScrollView>(R.id.scrollView1)
        linearLayout1 = findViewById<LinearLayout>(R.id.linear1)
        editMessage = findViewById<EditText>(R.id.editMessage)
        btnSend = findViewById<Button>(R.id.btnSend)
        btnCamera = findViewById<Button>(R.id.btnCamera)
        btnPhoto = findViewById<Button>(R.id.btnPhoto)
        imagePreview = findViewById<ImageView>(R.id.imagePreview)
        btnClosePreview = findViewById<Button>(R.id.btnClosePreview)
        includePreview = this.findViewById<View>(R.id.preview)

        btnSend?.setOnClickListener { this.btnSendClick(it) }
        btnCamera?.setOnClickListener { this.btnCameraClick(it) }
        btnPhoto?.setOnClickListener { this.btnPhotoClick(it) }
        btnClosePreview?.setOnClickListener { this.btnPreviewCloseClick(it) }

        _consultId = intent.getStringExtra("consultId")

        editMessage?.setText(null)
        lbChatTitle?.text = null
        linearLayout1?.removeAllViews()

        // tryInit makes blocking repo calls, so it runs on the backend queue instead of the UI
        // thread.
        App.shared.backendQueue.post {
            tryInit()
        }
        // The result is set up front, so the caller receives RESULT_OK however the screen is
        // closed.
        this.setResult(Activity.RESULT_OK)
    }

    override fun onPause() {
        super.onPause()

        // Closes the photo viewer so it does not stay open over a paused screen.
        viewer?.dismiss()
    }

    private fun tryInit() {
        if (isDestroyed)
            return
        // Polls once a second until a chat user id exists; the isDestroyed check ends the loop
        // once the screen is gone.
        if (_fa001!!.chatUserid == null) {
            App.shared.backendQueue.postDelayed({ tryInit() }, 1000)
        } else {
            try {
                val consult = _repo!!.getConsult(this, _fa001!!.chatUserid!!, _consultId!!)
                consult.throwIfNotOK()
                // The first record is taken as this consult; throwIfNotOK has already rejected a
                // failed response.
                _consult = consult.records!![0]
                if (_consult!!.isFinish) {
                    // This runs on the backend queue, so the view changes are moved to the UI
                    // thread.
                    runOnUiThread { setConsultFinish() }
                }
                tryInitChats()
            } catch (e: Exception) {
                // Hands the error handler a block that reruns the whole load on the backend queue.
                handleExceptionMq(e) { App.shared.backendQueue.post { tryInit() } }
            }
        }
    }

    /**
     * The contains check lets this run more than once, from tryInit and from an "FH" push, without
     * appending the marker twice. Hiding all input controls stops further messages on a finished
     * consult.
     */
    private  fun setConsultFinish() {
        val currentTitle = title.toString()
        if (!currentTitle.contains("(已結案)"))
            title = "%s%s".format(currentTitle, "(已結案)")
        btnCamera!!.visibility = View.GONE
        btnPhoto!!.visibility = View.GONE
        editMessage!!.visibility = View.GONE
        btnSend!!.visibility = View.GONE
    }

    private fun tryInitChats() {
        if (isDestroyed)
            return
        try {
            // Int.MAX_VALUE always passes the guard in refreshChats, so the full history is
            // fetched.
            refreshChats(Int.MAX_VALUE)

            // The listener is added only after the history is drawn; if the refresh throws, it is
            // not added and the retry block starts over.
            _chat!!.addListener(_chatEvent!!)
        } catch (e: Exception) {
            handleExceptionMq(e) { App.shared.backendQueue.post { tryInitChats() } }
        }
    }

    /**
     * Runs on a backend queue and fetches only chats after _lastChatNo. maxChatNo lets a push skip
     * the fetch: with _lastChatNo at 12, a push for 12 returns at once, while a push for 13
     * fetches from 13.
     */
    private fun refreshChats(maxChatNo: Int) {
        if (maxChatNo <= _lastChatNo)
            return

        val chats = _repo!!.getChats(this, _consultId!!, _lastChatNo + 1)
        chats.throwIfNotOK()
        val recs = chats.records!!.toMutableList()
        // Local photos still uploading are merged in unless the server list already has a chat
        // with the same tag, so a photo is not drawn twice; the pending list is emptied once
        // merged. Refreshes run on both backend queues, so the list is locked while merged.
        synchronized(_uploadingPhotos) {
            for (m in _uploadingPhotos)
                if (!recs.any { it.tag == m.tag})
                    recs.add(m)
            _uploadingPhotos.clear()
        }
        // Sorting by createDate places pending photos, stamped with server time, among the server
        // chats.
        if (recs.size > 1)
            recs.sortBy { it.createDate }

        // Views and _lastChatNo are only touched on the main queue, which serialises batches
        // coming from both backend queues.
        App.shared.mainQueue.post {
            try {
                var firstChatDateView: View? = null

                var layout : View
                val inflater = LayoutInflater.from(this)
                // Bubble times are shown as hours and minutes in DateHelper's time zone.
                val sdf = SimpleDateFormat("HH:mm", Locale.TAIWAN)
                sdf.timeZone = DateHelper.timeZone
                // Starts empty, so the first message of every batch gets a date header.
                var chatDate: String = ""

                for (m in recs) {
                    // Pending photos (chatNo -1) skip the number check. Server chats already drawn
                    // by an overlapping refresh are skipped.
                    if (m.chatNo != -1) {
                        if (m.chatNo <= _lastChatNo)
                            continue
                        _lastChatNo = m.chatNo
                    }

                    val chatDate2 = getChatDateText(m.createDate)

                    // A header is inserted whenever the date text changes between consecutive
                    // messages.
                    if (chatDate2 != chatDate) {
                        chatDate = chatDate2

                        layout = inflater.inflate(R.layout.chat_date, linearLayout1!!, false)
                        layout.findViewById<TextView>(R.id.txtDate).text = chatDate

                        linearLayout1!!.addView(layout)
                        if (firstChatDateView == null)
                            firstChatDateView = layout
                    }

                    // A message is the user's own when its sender id equals the current chat user
                    // id.
                    if (m.senderId == _fa001!!.chatUserid) {
                        // A thumbnail id marks a photo message; a message without one is drawn as
                        // text.
                        if (m.photoId_T != null) {
                            val layout = ChatSayMePhotoBinding.inflate(inflater, linearLayout1, false)

                            // When the server copy of one of the user's photos arrives, the
                            // placeholder bubble with the same tag is removed so the photo is not
                            // shown twice.
                            if (m.chatNo > 0) {
                                val oldView = linearLayout1!!.children.firstOrNull { x -> x.tag != null && x.tag == m.tag }
                                linearLayout1!!.removeView(oldView)
                            }

                            // The thumbnail loads asynchronously, and the callback fills in this
                            // bubble's image view.
                            _imgSrv!!.getPhoto(m.photoId_T!!, object: ImageService.EventListener {
                                override fun onSuccess(photoId: String, imageUri: Uri) {
                                    layout.imagePhoto.setImageURI(imageUri)
                                }
                                override fun onFailure(photoId: String, ex: IOException) {
                                    layout.imagePhoto.setImageResource(android.R.drawable.stat_notify_error)
                                }
                            })
                            // The full-size photo id is stored for imagePhotoClick, while the
                            // bubble shows the thumbnail.
                            layout.imagePhoto.setTag(R.id.tag_photoId, m.photoId)
                            layout.imagePhoto.setOnClickListener { this.imagePhotoClick(it) }

                            // The root tag lets onPhotoUploadFinish and later refreshes find this
                            // bubble.
                            layout.root.tag = m.tag
                            layout.lbTime.text = sdf.format(m.createDate!!)
                            // Only a local pending photo has a negative chatNo, so only it shows
                            // the uploading indicator.
                            if (m.chatNo < 0)
                                layout.imageUploading.visibility = View.VISIBLE
                            linearLayout1!!.addView(layout.root)
                        }else {
                            val layout = ChatSayMeBinding.inflate(inflater, linearLayout1, false)

                            layout.lbMessage.text = m.message
                            layout.lbTime.text = sdf.format(m.createDate!!)
                            linearLayout1!!.addView(layout.root)
                        }
                    } else {
                        if (m.photoId_T != null) {
                            val layout = ChatSayOtherPhotoBinding.inflate(inflater, linearLayout1, false)

                            layout.lbTime.text = sdf.format(m.createDate!!)
                            layout.lbMemberName.text = m.sender
                            layout.imagePhoto.setTag(R.id.tag_photoId, m.photoId)
                            layout.imagePhoto.setOnClickListener { this.imagePhotoClick(it) }
                            _imgSrv!!.getPhoto(m.photoId_T!!, object: ImageService.EventListener {
                                override fun onSuccess(photoId: String, imageUri: Uri) {
                                    layout.imagePhoto.setImageURI(imageUri)
                                }
                                override fun onFailure(photoId: String, ex: IOException) {
                                    layout.imagePhoto.setImageResource(android.R.drawable.stat_notify_error)
                                }
                            })
                            linearLayout1!!.addView(layout.root)
                        } else {
                            val layout = ChatSayOtherBinding.inflate(inflater, linearLayout1, false)

                            layout.lbMessage.text = m.message
                            layout.lbTime.text = sdf.format(m.createDate!!)
                            layout.lbMemberName.text = m.sender
                            linearLayout1!!.addView(layout.root)
                        }
                    }
                }

                // Only the first header of this batch is checked; a batch that starts today would
                // otherwise repeat the header that the last batch ended with.
                if (firstChatDateView != null) {
                    // If first day is today and already shown above, remove it.
                    val firstDay = firstChatDateView!!.findViewById<TextView>(R.id.txtDate).text.toString()
                    val today = getChatDateText(DateHelper.getToday())
                    if (firstDay == today && firstDay == _lastChatDate)
                        linearLayout1!!.removeView(firstChatDateView)
                    // Records the date that this batch ended with, for the next batch's check.
                    _lastChatDate = chatDate
                }

                // The short delay lets the new views lay out before scrolling to the bottom.
                App.shared.mainQueue.postDelayed({ scrollView1!!.fullScroll(View.FOCUS_DOWN) }, 200)
                // The read position is reported only when it is past the consult's recorded
                // lastReadedChatNo, after a one-second delay on the backend queue.
                if (_lastChatNo > _consult!!.lastReadedChatNo) {
                    App.shared.backendQueue.postDelayed({
                        try {
                            val readed = FA001Repo.ReadedInfo()
                            readed.chatNo = _lastChatNo
                            readed.consultId = _consultId
                            readed.userId = _fa001!!.chatUserid
                            _repo!!.setReaded(this, readed)
                        } catch (ex: Exception) {
                            handleFatalExceptionMq(ex)
                        }
                    }, 1000)
                }
            } catch (ex: Exception) {
                handleFatalExceptionMq(ex)
            }
        }
    }

    /**
     * Returns a fixed label for today and for yesterday, otherwise month, day and weekday.
     * Calendar's DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so slot 0 of the array is
     * never used. For example, MONTH 2 (zero-based), day 5 and DAY_OF_WEEK 1 give "3月5日 週日".
     * chatDate must not be null.
     */
    private fun getChatDateText(chatDate: Date?): String {
        if (DateHelper.getDate(chatDate!!) == DateHelper.getToday())
            return "今天"
        if (DateHelper.getDate(chatDate) == DateHelper.getToday(-1))
            return "昨天"

        val cal = DateHelper.getCalendar(chatDate)
        val m = cal.get(Calendar.MONTH) + 1
        val d = cal.get(Calendar.DAY_OF_MONTH)
        val n = arrayOf("", "日", "一", "二", "三", "四", "五", "六")[cal.get(Calendar.DAY_OF_WEEK)]
        return "%s月%s日 週%s".format(m, d, n)
    }

    private fun consultOnMessage(type: String?, consultId: String?, message: String?) {
        if (isDestroyed)
            return
        // Pushes for other consults are ignored.
        if (consultId != _consultId)
            return

        // For "NC", the message text carries the new chat number, which is parsed as an Int.
        if (type == "NC") {
            // Receive new chat, get from server.
            val no = message!!.toInt()
            // A number below the high-water mark has already been drawn.
            if (no < _lastChatNo)
                return

            App.shared.backendQueue.post {
                tryRefreshChats(no)
            }
        }else if (type == "FH") {
            // Finish
            setConsultFinish()
        }
    }

    /**
     * Retries every second until the refresh succeeds. If pushes arrive for 20 and then 18, the
     * one for 18 returns here. An equal number passes, so a retry of the same number goes ahead.
     */
    private fun tryRefreshChats(chatNo: Int) {
        if (chatNo < _tryMaxChatNo)
            return
        _tryMaxChatNo = chatNo

        try {
            refreshChats(chatNo)
        } catch (ex: Exception) {
            // Shows the error and tries the same chat number again one second later.
            toastMq(ex.localizedMessage)
            App.shared.backendQueue.postDelayed({ tryRefreshChats(chatNo) }, 1000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops the chat service from calling into this destroyed activity.
        _chat!!.removeListener(_chatEvent!!)
    }

    private fun btnCameraClick(sender: View) {
        // Camera and gallery both hand their result to onImageCaptureResult.
        imageCapture.getCamera { isSuccess, imageUris -> onImageCaptureResult(isSuccess, imageUris) }
    }

    private fun btnPhotoClick(sender: View) {
        imageCapture.getPhoto(true) { isSuccess, imageUris -> onImageCaptureResult(isSuccess, imageUris) }
    }

    /**
     * On the backend queue, this builds a ChatInfo for each image with new photo ids, a random tag
     * and the server's time, saves the full image and a 150×150 thumbnail to temp files named by
     * those ids, and queues the info in _uploadingPhotos. It then moves to backendQueue2, where it
     * draws the placeholders and uploads the photos.
     */
    private fun onImageCaptureResult(isSuccess: Boolean, imageUris: List<Uri>?) {
        if (isSuccess) {
            App.shared.backendQueue.post {
                try {
                    val now = _repo!!.getNow(this)
                    now.throwIfNotOK()
                    val serverTime = now.data!!
                    // The server returns seconds, and Date takes milliseconds.
                    val date = Date(serverTime * 1000)

                    val photos = ArrayList<Pair<FA001Repo.ChatInfo, Uri>>()
                    for (uri in imageUris!!) {
                        val info = FA001Repo.ChatInfo()
                        info.chatNo = -1
                        info.senderId = _fa001!!.chatUserid
                        info.consultId = _consultId
                        info.photoId = UUID.randomUUID().toString()
                        info.photoId_T = UUID.randomUUID().toString()
                        info.createDate = date
                        // The tag matches the bubble to its upload result and to its later server
                        // copy.
                        info.tag = Random.nextInt(1, 10000000).toString()

                        // Each save opens its own stream from getImageStream.
                        ImageHelper.saveImageToTemp(imageCapture.getImageStream(uri)!!, "${info.photoId}.jpg")
                        ImageHelper.saveImageThumbnailToTemp(imageCapture.getImageStream(uri)!!, "${info.photoId_T}.jpg", 150, 150)
                        photos.add(Pair(info, uri))

                        // The list is locked because refreshChats on the other backend queue
                        // drains it.
                        synchronized(_uploadingPhotos) { _uploadingPhotos.add(info) }
                    }
                    App.shared.backendQueue2.post {
                        try {
                            // Refreshing first draws the placeholder bubbles before any upload
                            // starts.
                            refreshChats(Int.MAX_VALUE)

                            // Uploads run one after another. Each result is reported separately,
                            // so one failure does not stop the rest.
                            for (m in photos) {
                                try {
                                    _repo!!.addChatPhoto(NullProgress.shared, m.first, imageCapture.getImageStream(m.second))
                                        .throwIfNotOK()
                                    App.shared.mainQueue.post { onPhotoUploadFinish(m.first, true) }
                                } catch (ex: Exception) {
                                    App.shared.mainQueue.post { onPhotoUploadFinish(m.first, false) }
                                }
                            }
                        } catch (ex: Exception) {
                            handleExceptionMq(ex)
                        }
                    }
                } catch (ex: Exception) {
                    handleExceptionMq(ex)
                }
            }
        }
    }

    /**
     * Finds the placeholder by tag and returns if it is already gone, for example when the server
     * copy replaced it. It hides the uploading indicator and, on failure, shows the failure mark.
     */
    private fun onPhotoUploadFinish(chatInfo: FA001Repo.ChatInfo, isOK: Boolean) {
        val oldView = linearLayout1!!.children.firstOrNull { x -> x.tag == chatInfo.tag } ?: return

        val layout = ChatSayMePhotoBinding.bind(oldView)
        layout.imageUploading.visibility = View.GONE

        if (!isOK)
            layout.imageUploadNG.visibility = View.VISIBLE
    }

    private fun btnPreviewCloseClick(sender: View) {
        includePreview!!.visibility = View.GONE
    }

    private fun imagePhotoClick(sender: View) {
        // refreshChats set this tag to the full-size photo id.
        val photoId = sender.getTag(R.id.tag_photoId) as String
        // A progress indicator shows while the full-size image is fetched.
        showProgressMq(true)
        _imgSrv!!.getPhoto(photoId, object: ImageService.EventListener {
            override fun onSuccess(photoId: String, imageUri: Uri) {
                showProgressMq(false)
                showImagePreview(imageUri)
            }

            override fun onFailure(photoId: String, ex: IOException) {
                showProgressMq(false)
                handleExceptionMq(ex)
            }
        })
    }

    override fun onBackPressed() {
        // Back closes an open preview first and leaves the screen only when no preview is open.
        if (includePreview!!.visibility == View.VISIBLE) {
            includePreview!!.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Rejects an empty message or one longer than 200 characters with a toast, so 200 characters
     * are accepted and 201 are not. A valid message is sent on the backend queue, followed by a
     * refresh.
     */
    private fun btnSendClick(sender: View) {
        val m = FA001Repo.ChatInfo()
        m.senderId = _fa001!!.chatUserid
        m.consultId = _consultId
        m.message = editMessage!!.text.toString()
        if (m.message!!.isEmpty()) {
            toast("請輸入內容")
            return
        }
        if (m.message!!.length > 200) {
            toast("內容必須在200字內")
            return
        }

        // The text has already been copied into m, so clearing the field does not change what is
        // sent.
        editMessage?.setText(null)
        App.shared.backendQueue.post {
            try {
                _repo!!.addChat(this, m).throwIfNotOK()
                // The refresh draws the user's own message without waiting for a push.
                refreshChats(Int.MAX_VALUE)
            } catch (ex: Exception) {
                handleExceptionMq(ex)
            }
        }
    }

    /**
     * Opens a single-image viewer and keeps it in viewer so that onPause can dismiss it.
     */
    fun showImagePreview(imageUrl: Uri) {
        viewer = StfalconImageViewer.Builder<Uri>(this, listOf(imageUrl)) { view, image ->
            view?.setImageURI(image!!)
        }
            .withStartPosition(0)
            .withImageChangeListener { position: Int  ->

            }
            .withDismissListener {

            }
            .show()
    }
}
