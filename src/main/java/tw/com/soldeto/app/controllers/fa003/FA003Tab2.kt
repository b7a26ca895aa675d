/*
 * Lets the user collect photos from the camera or gallery into a list, preview or remove them, and
 * upload them with a message. A capture result is processed on the backend queue: each image is
 * copied to a full-size temp file and a 150×150 thumbnail, its EXIF time is read, and the item is
 * added to the adapter on the main queue. The upload button first opens FoodQty; its result starts
 * a background pass that uploads every listed item to the album coded "FOOD" and removes each one
 * as it succeeds. The adapter's item list is the shared state that capture, removal, preview and
 * upload all read or change.
 */
package tw.com.soldeto.app.controllers.fa003

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.stfalcon.imageviewer.StfalconImageViewer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import tw.com.soldeto.app.App
import tw.com.soldeto.app.controllers.TabController
import tw.com.soldeto.app.databinding.Fa003Tab2Binding
import tw.com.soldeto.app.databinding.Fa003Tab2ItemBinding
import tw.com.soldeto.app.helper.ImageHelper
import tw.com.soldeto.app.helper.UIHelper
import tw.com.soldeto.app.repos.FA003Repo
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService
import tw.com.soldeto.app.views.RecycleCommonAdapter

class FA003Tab2: Fragment(), TabController.ITabFragment {
    private lateinit var binding: Fa003Tab2Binding
    private lateinit var _activity: FA003
    private lateinit var _recycleAdapter: RecycleAdapter
    private var _repo: FA003Repo? = null
    private var _albumNames: Array<String>? = null
    /**
     * Filled in the same order as _albumNames, so a dialog choice index picks the matching id.
     */
    private var _albumIds: Array<Int?>? = null
    private var _albumIdSelected: Int? = null
    /**
     * Kept so onPause can dismiss a preview that is still open.
     */
    private var viewer: StfalconImageViewer<Uri>? = null

    /**
     * Shows each item's thumbnail and tags both the image and the remove icon with the item, so
     * the fragment's click handlers can find which item was tapped.
     */
    class RecycleAdapter(var parent: FA003Tab2): RecycleCommonAdapter<PhotoItem, RecycleHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecycleHolder {
            val binding = Fa003Tab2ItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return RecycleHolder(binding)
        }
        override fun onBindViewHolder(holder: RecycleHolder, position: Int) {
            val item = items[position]
            holder.binding.imgMenu.setImageURI(item.PhotoUri_T)
            holder.binding.imgMenu.tag = item
            holder.binding.imgMenu.setOnClickListener { parent.onPhotoClick(it) }
            holder.binding.imageRemove.tag = item
            holder.binding.imageRemove.setOnClickListener { parent.onPhotoRemove(it) }
        }
    }

    /**
     * Holds a photo's full-size and thumbnail file URIs, and a separate random id for each. The
     * ids name the temp files and are sent as fileId and fileId_T. All fields are set in
     * onImageCaptureResult before the item reaches the list.
     */
    class PhotoItem {
        lateinit var PhotoUri: Uri
        lateinit var PhotoUri_T: Uri
        lateinit var PhotoId: String
        lateinit var PhotoId_T: String
        lateinit var PhotoTime: Date
    }

    class RecycleHolder(var binding: Fa003Tab2ItemBinding): RecyclerView.ViewHolder(binding.root)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = Fa003Tab2Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        _activity = activity as FA003

        // This lookup can return null; later uses of _repo assert non-null with !!.
        _repo = ServiceProvider.shared.getService<FA003Repo>()

        //闡述:原件事件
        UIHelper.setSafeOnClickListener(binding.btnUpload, this::btnUploadClick)
        binding.btnCamera.setOnClickListener { btnCameraClick(it) }
        binding.btnPhoto.setOnClickListener { btnPhotoClick(it) }

        //闡述:recycle
        _recycleAdapter = RecycleAdapter(this)
        binding.recyclePhotos.adapter = _recycleAdapter
    }

    private fun onPhotoRemove(sender: View?) {
        // The tag is the PhotoItem set in onBindViewHolder; a view with no tag is ignored.
        val itemLocal = sender?.tag as PhotoItem?

        if (itemLocal != null) {
            _recycleAdapter.items.remove(itemLocal)
            _recycleAdapter.notifyDataSetChanged()
        }
    }

    private fun onPhotoClick(sender: View?) {
        val itemLocal = sender?.tag as PhotoItem?

        if (itemLocal != null) {
            // The tapped item's position becomes the viewer's start page. The viewer pages through
            // the full-size PhotoUri values, while the list shows thumbnails.
            val index = _recycleAdapter.items.indexOf(itemLocal)
            showImagePreview(index, _recycleAdapter.items.map { it.PhotoUri })
        }
    }

    private fun btnCameraClick(sender: View) {
        _activity.imageCapture.getCamera() { isSuccess, imageUris ->
            this.onImageCaptureResult(isSuccess, imageUris)
        }
    }

    private fun btnPhotoClick(sender: View) {
        _activity.imageCapture.getPhoto(true) { isSuccess, imageUris ->
            onImageCaptureResult(isSuccess, imageUris)
        }
    }

    private fun onImageCaptureResult(isSuccess: Boolean, imageUris: List<Uri>) {
        // A failed or cancelled capture adds nothing and shows no progress.
        if (!isSuccess) return

        _activity.startProgress()
        val runnable = Runnable {
            try {
                for (imageUri in imageUris) {
                    val item = PhotoItem()
                    item.PhotoId = UUID.randomUUID().toString()
                    item.PhotoId_T = UUID.randomUUID().toString()
                    item.PhotoTime = Date()
                    // 拍攝時間以 EXIF 為準，讀不到則保留目前時間
                    try{
                        _activity.imageCapture.getImageStream(imageUri)?.use { inputStream ->
                            val exif = ExifInterface(inputStream)
                            val datetime = exif.getAttribute(ExifInterface.TAG_DATETIME)
                            if (datetime != null && datetime.isNotEmpty()){
                                // The pattern matches EXIF's colon-separated date form. A value
                                // that fails to parse throws here and is caught below, so the
                                // current time set above stays.
                                item.PhotoTime = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).parse(datetime)!!
                            }
                        }
                    }catch (ex: Exception){
                        println(ex.message)
                    }
                    // The source stream is opened once more for each copy, after the EXIF read. A
                    // null stream fails the !!, which the outer catch handles: items already
                    // posted stay in the list and the rest are skipped.
                    item.PhotoUri = Uri.fromFile(ImageHelper.saveImageToTemp(_activity.imageCapture.getImageStream(imageUri)!!, item.PhotoId + ".jpg"))
                    item.PhotoUri_T = Uri.fromFile(ImageHelper.saveImageThumbnailToTemp(_activity.imageCapture.getImageStream(imageUri)!!, item.PhotoId_T + ".jpg", 150, 150))
                    // The list is changed and notified on the main queue, where the list is
                    // drawn, because adapter updates must run on the UI thread.
                    App.shared.mainQueue.post(Runnable {
                        _recycleAdapter.items.add(item)
                        _recycleAdapter.notifyDataSetChanged()
                    })
                }

                // Called after the posts are queued, so progress can end before the last items
                // appear in the list.
                _activity.stopProgress()
            } catch (e: Exception) {
                _activity.stopProgress()
                _activity.handleExceptionMq(e)
            }
        }

        App.shared.backendQueue.post(runnable)
    }

    private fun btnAlbumClick(sender: View) {
        val runnable = Runnable {
            try {
                // Albums are queried only on the first run and then cached. Later opens of the
                // dialog reuse the same names and ids without a network call.
                if (_albumNames == null) {
                    val resultData = _repo!!.cqAlbumQuery(_activity, "")
                    resultData.throwIfNotOK()

                    val dataRecords = resultData.records!!
                    val albums = dataRecords.map { it.name }
                    _albumNames = albums.toTypedArray()
                    val albumIds = dataRecords.map { it.id }
                    _albumIds = albumIds.toTypedArray()
                }

                _activity.runOnUiThread(Runnable {
                    AlertDialog.Builder(_activity)
                        .setSingleChoiceItems(_albumNames, -1) { dialog, which ->
                            _albumIdSelected = _albumIds!![which]
                            App.shared.mainQueue.postDelayed({
                                dialog.cancel()
                            }, 500)
                        }
                        .setTitle("請設定圖片類型")
                        .setNegativeButton("取消", null)
                        .show()
                })
            } catch (e: Exception) {
                _activity.handleExceptionMq(e)
            }
        }

        Thread(runnable).start()
    }

    private fun btnUploadClick(sender: View) {
        try {
            // An empty list stops here with a prompt, so FoodQty is never opened without photos.
            if(_recycleAdapter.itemCount == 0) {
                _activity.showMessage("提示", "請先選擇圖片")
                return
            }

            startActivityForResult(Intent(_activity, FoodQty::class.java), 123001)
        } catch (e: Exception) {
            _activity.handleExceptionMq(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Both the request code and the result code must be 123001. A cancelled FoodQty returns
        // Android's RESULT_CANCELED (0), which does not match, so nothing is uploaded.
        if(requestCode == 123001 && resultCode == 123001) {
            val message = data!!.getStringExtra("message")

            try {
                App.shared.backendQueue.post {
                    try {
                        val resultData = _repo!!.cqAlbumQuery(_activity, "")
                        resultData.throwIfNotOK()

                        val dataRecords = resultData.records!!
                        // first throws when no record has the code "FOOD". The catch below reports
                        // it, and no upload starts.
                        _albumIdSelected = dataRecords.first { it.code == "FOOD" }.id

                        // Items are uploaded one at a time, in list order, and removed (on the main
                        // queue, where the list is drawn) only after their upload succeeds, so a
                        // failure leaves the failed photo and every later one in the list.
                        for (item in _recycleAdapter.items.toList()) {
                            val data = FA003Repo.DataRecord()
                            data.albumId = _albumIdSelected
                            data.comment = message
                            data.happenDate = item.PhotoTime
                            data.memberId = _repo!!.memberId
                            data.fileId = item.PhotoId
                            data.fileId_T = item.PhotoId_T
                            val resultData2 = _activity.imageCapture.getImageStream(item.PhotoUri)
                                .use { inputStream ->
                                    _repo!!.dataUploadPhoto(_activity, data, "helloworld.jpg", inputStream)
                                }
                            resultData2.throwIfNotOK()

                            // Overwritten on each success, so it ends up holding the id of the
                            // last photo that uploaded.
                            _activity.lastUploadId = resultData2.records!![0].id
                            App.shared.mainQueue.post {
                                _recycleAdapter.items.remove(item)
                                _recycleAdapter.notifyDataSetChanged()
                            }
                        }

                        // Posted after the removal posts, so the list is already cleared when the
                        // message appears. Closing the message switches to tab 0.
                        App.shared.mainQueue.post {
                            _activity.showMessage("成功", "圖片上傳成功"){
                                _activity.setTabFocus(0)
                            }
                        }
                    } catch (e: Exception) {
                        // An error whose message contains "duplicate" ends the pass silently. No
                        // message is shown, and the unsent photos stay in the list.
                        if(e.message?.contains("duplicate") == true){return@post}
                        _activity.handleExceptionMq(e)
                    }
                }
            } catch (e: Exception) {
                // This catch only covers posting the task. Failures inside the task are handled by
                // the catch within it.
                _activity.handleExceptionMq(e)
            }
        }
    }

    fun showImagePreview(imageUrl: Uri){
        // Opens a single image as a one-page preview that starts at page 0.
        showImagePreview(0, listOf(imageUrl))
    }
    fun showImagePreview(startPosition: Int, imageUrls: List<Uri>){
        viewer = StfalconImageViewer.Builder<Uri>(context, imageUrls) { view, image ->
            view?.setImageURI(image)
        }
            .withStartPosition(startPosition)
            .withImageChangeListener { }
            .withDismissListener { }
            .show()
    }

    override fun onPause() {
        super.onPause()
        // Closes the preview so it does not outlive the paused fragment.
        viewer?.dismiss()
    }

    override fun getFragment(): Fragment {
        return this
    }

    /**
     * The tab hooks do nothing here, so the list keeps its photos across tab switches.
     */
    override fun onTabFocused() {}
    override fun onTabLoaded() {}
}
