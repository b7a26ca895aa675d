/*
 * A tab fragment that shows an input form for one measurement kind, checks the entered value and
 * creates a new record through FA002Repo. Kind, label and unit come from the fragment arguments.
 * onViewCreated stores the host FA002V1 activity and the repo, so it must run before a submit. The
 * submit builds the record on the UI thread, sends it on a background thread, then clears the
 * field and moves to tab 0 on the UI thread.
 */
package tw.com.soldeto.app.controllers.fa002

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import java.util.Date

import tw.com.soldeto.app.controllers.TabController
import tw.com.soldeto.app.databinding.Fa002V1Tab3Binding
import tw.com.soldeto.app.helper.StringHelper
import tw.com.soldeto.app.repos.FA002Repo
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService

class FA002V1Tab3(): Fragment(),
    TabController.ITabFragment {

    // Arguments are held in a Bundle, so they are restored when the system recreates the fragment
    // through the constructor without arguments.
    constructor(vsKind: String, vsName: String, vsUnit: String) : this() {
        arguments = bundleOf("vsKind" to vsKind, "vsName" to vsName, "vsUnit" to vsUnit)
    }

    /**
     * Each getter reads the Bundle on every access. requireArguments throws IllegalStateException
     * when no arguments were set, and !! throws when a key is missing.
     */
    private val vsKind: String get() = requireArguments().getString("vsKind")!!
    private val vsName: String get() = requireArguments().getString("vsName")!!
    private val vsUnit: String get() = requireArguments().getString("vsUnit")!!

    private lateinit var binding: Fa002V1Tab3Binding
    private var _activity: FA002V1? = null
    private var _repo: FA002Repo? = null

    override fun getFragment(): Fragment
        = this

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = Fa002V1Tab3Binding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast is nullable, so a detached fragment yields null, while a host of any other type
        // throws ClassCastException.
        _activity = activity as FA002V1?
        _repo = ServiceProvider.shared.getService<FA002Repo>()

        binding.btnSubmit.setOnClickListener {
            btnSubmitClick(it)
        }

        binding.textTitle.text=  vsName + " 輸入"
        binding.V1.hint = "請輸入 $vsName"
    }

    override fun onTabLoaded() {

    }

    override fun onTabFocused() {

    }

    private fun btnSubmitClick(sender: View) {
        try {
            _activity?.closeKeyboard()
            // When this check fails, a prompt is shown and no record is built or sent.
            if (StringHelper.isFalse(binding.V1.text.toString())) {
                _activity!!.showMessage("輸入提示", "請輸入$vsName")
                return
            }

            val dr = FA002Repo.DataRecord()
            dr.kind = vsKind
            dr.measureTime = Date()
            dr.memberId = _repo!!.memberId
            // Text such as "72.5" becomes 72.5f, while a non-numeric value throws
            // NumberFormatException, which the outer catch passes to handleExceptionMq.
            dr.v1 = binding.V1.text.toString().toFloat()

            // The repo call runs off the main thread, so the views are only touched inside
            // runOnUiThread.
            Thread {
                try {
                    // "C" creates a new record
                    val response = _repo!!.dataCRUD(_activity!!, dr, "C")
                    response.throwIfNotOK()
                    // Keeps the id of the first returned record on the host activity. A null or
                    // empty records list throws here and is handled below.
                    _activity!!.lastVsId = response.records!![0].id
                    _activity!!.runOnUiThread {
                        binding.V1.text.clear()
                        // Tab 0 gets focus only after the user dismisses the success message.
                        _activity!!.showMessage("成功", "新增成功") {
                            _activity!!.setTabFocus(0)
                        }
                    }
                } catch (e: Exception) {
                    // Failures inside the thread happen after the outer try has returned, so they
                    // need their own handler.
                    _activity!!.handleExceptionMq(e)
                }
            }.start()
        } catch (e: Exception) {
            _activity!!.handleExceptionMq(e)
        }
    }
}
