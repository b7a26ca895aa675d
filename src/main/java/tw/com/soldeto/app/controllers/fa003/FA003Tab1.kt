/*
 * Shows a tab that lists FA003Repo records with thumbnails and upload dates, and opens a full-size
 * image viewer when a row is tapped. onViewCreated gets the host activity, the repo and the image
 * service, then wires up the RecyclerView. Refreshes run on the app's backend queue, and the
 * adapter's list is replaced on the UI thread. onTabLoaded always refreshes, but onTabFocused
 * refreshes only when the activity's lastUploadId has changed since the last refresh it triggered.
 */
package tw.com.soldeto.app.controllers.fa003

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.stfalcon.imageviewer.StfalconImageViewer
import java.io.IOException
import java.util.Calendar
import java.util.Date
import tw.com.soldeto.app.App
import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.TabController
import tw.com.soldeto.app.helper.DateHelper
import tw.com.soldeto.app.helper.UIHelper
import tw.com.soldeto.app.repos.FA003Repo
import tw.com.soldeto.app.services.ImageService
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService
import tw.com.soldeto.app.views.RecycleCommonAdapter

class FA003Tab1 : Fragment(), TabController.ITabFragment {

    private var _activity: FA003? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fa003_tab1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Later callbacks dereference _activity with !!, so the host must be an FA003 and this
        // must run before any tab callback or tap.
        _activity = this.activity as FA003?
        _repo = ServiceProvider.shared.getService<FA003Repo>()
        _imgSrv = ServiceProvider.shared.getService<ImageService>()

        imagePreview = view.findViewById(R.id.imagePreview)
        btnClosePreview = view.findViewById(R.id.btnClosePreview)
        includePreview = view.findViewById<View>(R.id.preview)
        // The close button can be absent from the layout, and then no listener is attached.
        if (btnClosePreview != null) {
            btnClosePreview!!.setOnClickListener { view -> btnPreviewCloseClick(view) }
        }

        val recycleView: RecyclerView = view.findViewById(R.id.recycleView1)
        val layoutManager = LinearLayoutManager(context)
        recycleView.layoutManager = layoutManager
        _recycleAdapter = RecycleAdapter(_imgSrv)
        recycleView.adapter = _recycleAdapter
        recycleView.visibility = View.VISIBLE

        // Taps are routed to recycleItemClick with the adapter position of the row.
        UIHelper.setRecyclerViewItemClick(recycleView, this::recycleItemClick)
    }

    private var _repo: FA003Repo? = null
    private var _imgSrv: ImageService? = null
    private var _recycleAdapter: RecycleAdapter? = null
    /**
     * Starts as null. onTabFocused compares it with the activity's value and only refreshes when
     * the two differ.
     */
    private var _lastUploadId: String? = null
    private var imagePreview: ImageView? = null
    private var btnClosePreview: Button? = null
    private var includePreview: View? = null
    private var viewer: StfalconImageViewer<Uri>? = null

    /**
     * Opens the full photo by fileId, not the thumbnail id. The progress indicator is shown before
     * the request and hidden in both the success and the failure callback.
     */
    private fun recycleItemClick(view: View, position: Int) {
        val record = _recycleAdapter!!.items[position]
        val fileId = record.fileId
        _activity!!.showProgressMq(true)
        _imgSrv!!.getPhoto(fileId!!, object : ImageService.EventListener {
            override fun onSuccess(photoId: String, imageUri: Uri) {
                _activity!!.showProgressMq(false)
                showImagePreview(imageUri)
            }

            override fun onFailure(photoId: String, ex: IOException) {
                _activity!!.showProgressMq(false)
                _activity!!.handleExceptionMq(ex)
            }
        })
    }

    private fun btnPreviewCloseClick(sender: View) {
        // Only the included preview panel is hidden. The full-screen viewer opened by
        // showImagePreview is a separate object.
        includePreview!!.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        // A viewer left open by a tap is dismissed when the fragment pauses.
        if (viewer != null) viewer!!.dismiss()
    }

    override fun onTabFocused() {
        // On the first focus, both values can be null and compare equal, so no refresh happens.
        // onTabLoaded covers the initial load.
        if (_lastUploadId == _activity!!.lastUploadId) return
        _lastUploadId = _activity!!.lastUploadId
        refreshDataBq()
    }

    override fun onTabLoaded() {
        refreshDataBq()
    }

    override fun getFragment(): Fragment {
        return this
    }

    /**
     * The query runs off the UI thread. A non-OK result is thrown by throwIfNotOK and, like any
     * other exception, goes to handleExceptionMq, which leaves the current list untouched.
     */
    private fun refreshDataBq() {
        App.shared.backendQueue.post {
            try {
                val result = _repo!!.dataQuery(_activity!!, 30)
                result.throwIfNotOK()

                _activity!!.runOnUiThread {
                    // Clearing and then adding replaces the whole list, so notifyDataSetChanged
                    // rebinds every row.
                    _recycleAdapter!!.items.clear()
                    _recycleAdapter!!.items.addAll(result.records!!)
                    _recycleAdapter!!.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                _activity!!.handleExceptionMq(e)
            }
        }
    }

    /**
     * Builds a one-image viewer starting at position 0 and keeps it in viewer so that onPause can
     * dismiss it. The change and dismiss listeners do nothing.
     */
    fun showImagePreview(imageUrl: Uri) {
        val images = listOf(imageUrl)
        viewer = StfalconImageViewer.Builder(context, images) { view, image ->
            view?.setImageURI(image!!)
        }
                .withStartPosition(0)
                .withImageChangeListener { position -> }
                .withDismissListener { }
                .show()
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding only assigns
     * values.
     */
    class RecycleHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imgIcon: ImageView
        var lbDate: TextView
        var lbAlbum: TextView
        var lbComment: TextView

        init {
            imgIcon = view.findViewById(R.id.imgIcon)
            lbDate = view.findViewById(R.id.lbDate)
            lbAlbum = view.findViewById(R.id.lbAlbum)
            lbComment = view.findViewById(R.id.lbComment)
        }
    }

    class RecycleAdapter(private val _imageService: ImageService?) : RecycleCommonAdapter<FA003Repo.DataRecord, RecycleHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecycleHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.fa003_tab1_item, parent, false)
            return RecycleHolder(view)
        }

        /**
         * Throws if the record or its fileId_T is null.
         */
        override fun onBindViewHolder(holder: RecycleHolder, position: Int) {
            val record = items[position]
            holder.lbAlbum.text = record!!.albumName
            holder.lbComment.text = record.comment
            holder.lbDate.text = getUploadDateText(record.createDate)
            // Thumbnails load through fileId_T, while a tap opens fileId. The holder remembers the
            // thumbnail of the record it shows now, so a late result of a recycled row is dropped.
            holder.imgIcon.tag = record.fileId_T
            _imageService!!.getPhoto(record.fileId_T!!, object : ImageService.EventListener {
                override fun onSuccess(photoId: String, imageUri: Uri) {
                    if (holder.imgIcon.tag == photoId)
                        holder.imgIcon.setImageURI(imageUri)
                }

                override fun onFailure(photoId: String, ex: IOException) {
                    if (holder.imgIcon.tag == photoId)
                        holder.imgIcon.setImageResource(android.R.drawable.stat_notify_error)
                }
            })
        }

        /**
         * Compares only the date part with today and with yesterday before formatting. Example: a
         * non-recent Tuesday, 5 March, at 14:07 gives MONTH 2 → 3, DAY_OF_WEEK 3 → "二", and the
         * result "3月5日 週二 14:07". A null date throws.
         */
        private fun getUploadDateText(chatDate: Date?): String? {
            if (DateHelper.getDate(chatDate!!) == DateHelper.getToday()) return "今天"
            if (DateHelper.getDate(chatDate) == DateHelper.getToday(-1)) return "昨天"

            val calendar = DateHelper.getCalendar(chatDate)
            // Calendar.MONTH is zero-based, hence the +1.
            val month = calendar[Calendar.MONTH] + 1
            val day = calendar[Calendar.DAY_OF_MONTH]
            // Index 0 is unused: Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7
            val weekText = arrayOf("", "日", "一", "二", "三", "四", "五", "六")
            val week = calendar[Calendar.DAY_OF_WEEK]
            val hour = calendar[Calendar.HOUR_OF_DAY]
            val minutes = calendar[Calendar.MINUTE]
            // Month and day use %s, so they are not zero-padded, while hour and minutes are padded
            // to two digits.
            return String.format("%s月%s日 週%s %02d:%02d", month, day, weekText[week], hour, minutes)
        }
    }
}
