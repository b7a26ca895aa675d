/*
 * Form for entering one SPO2 reading through the V1 and V2 fields. btnSubmitClick checks both
 * fields, builds a FA002Repo.DataRecord stamped with the current time and sends it with dataCRUD
 * "C" on a worker thread. On success it stores the returned id in the activity's lastVsId, which
 * makes the other tabs reload on their next focus. It then clears the fields and passes
 * setTabFocus(0) as the callback of the success message.
 */
package tw.com.soldeto.app.controllers.fa002

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import java.util.Date
import tw.com.soldeto.app.controllers.TabController
import tw.com.soldeto.app.databinding.Fa002Spo2Tab3Binding
import tw.com.soldeto.app.helper.StringHelper
import tw.com.soldeto.app.repos.FA002Repo
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService

class FA002SPO2Tab3 : Fragment(), TabController.ITabFragment {
    private lateinit var binding: Fa002Spo2Tab3Binding
    private var _activity: FA002SPO2? = null
    private var _repo: FA002Repo? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        binding = Fa002Spo2Tab3Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _activity = activity as FA002SPO2?
        _repo = ServiceProvider.shared.getService<FA002Repo>()
        binding.btnSubmit.setOnClickListener(this::btnSubmitClick)
    }

    override fun getFragment(): Fragment {
        return this
    }

    /**
     * This tab loads nothing; its state lives only in the form fields.
     */
    override fun onTabLoaded() {
    }

    override fun onTabFocused() {
    }

    private fun btnSubmitClick(sender : View) {
        try {
            _activity?.closeKeyboard()
            if (StringHelper.isFalse(binding.V1.text.toString())) {
                _activity!!.showMessage("輸入提示", "請輸入血氧")
                return
            }
            if (StringHelper.isFalse(binding.V2.text.toString())) {
                _activity!!.showMessage("輸入提示", "請輸入脈搏")
                return
            }
            val data = FA002Repo.DataRecord()
            data.kind = "SPO2"
            data.measureTime = Date()
            data.memberId = _repo!!.memberId
            // toFloat throws NumberFormatException on text such as "9a", and the outer catch hands
            // it to handleExceptionMq before anything is sent.
            data.v1 = binding.V1.text.toString().toFloat()
            data.v2 = binding.V2.text.toString().toFloat()

            val thread1 = Thread {
                try {
                    val result = _repo!!.dataCRUD(_activity!!, data, "C")
                    result.throwIfNotOK()
                    // Only the first returned record's id is read; an empty records list throws
                    // and lands in the inner catch.
                    _activity!!.lastVsId = result.records!![0].id
                    _activity!!.runOnUiThread {
                        binding.V1.text.clear()
                        binding.V2.text.clear()
                        _activity!!.showMessage("成功", "新增成功") {
                            _activity!!.setTabFocus(0)
                        }
                    }
                } catch (e : Exception) {
                    _activity!!.handleExceptionMq(e)
                }
            }
            thread1.start()
        } catch (e : Exception) {
            _activity!!.handleExceptionMq(e)
        }
    }
}
