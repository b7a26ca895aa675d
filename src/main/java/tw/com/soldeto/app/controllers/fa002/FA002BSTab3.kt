/*
 * Collects one reading in V1 and one situation code from a radio group, checks both, and saves
 * them as a new "BS" data record through FA002Repo on a background thread. onViewCreated must run
 * before any click, because it sets the host activity and repository that btnSubmitClick uses with
 * !!. After a successful create, the new record id goes into the activity's lastVsId, the form is
 * cleared on the UI thread, and closing the success message moves focus to tab 0. If anything
 * fails, the form keeps its input.
 */
package tw.com.soldeto.app.controllers.fa002

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import java.util.Date
import tw.com.soldeto.app.controllers.TabController
import tw.com.soldeto.app.databinding.Fa002BsTab3Binding
import tw.com.soldeto.app.helper.StringHelper
import tw.com.soldeto.app.repos.FA002Repo
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService

class FA002BSTab3 : Fragment(), TabController.ITabFragment
{
    // Set in onViewCreated. The nullable cast gives null when no activity is attached, and it
    // throws if the host is some other activity type.
    private var _activity: FA002BS? = null
    private var _repo: FA002Repo? = null
    private lateinit var binding: Fa002BsTab3Binding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        binding = Fa002BsTab3Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun getFragment(): Fragment
    {
        return this
    }

    // No work is needed when this tab gains focus or loads. Whatever the user typed stays in the
    // form.
    override fun onTabFocused()
    {
    }

    override fun onTabLoaded()
    {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        _activity = activity as FA002BS?
        _repo = ServiceProvider.shared.getService<FA002Repo>()
        binding.btnSubmit.setOnClickListener { view -> btnSubmitClick(view) }
    }

    private fun btnSubmitClick(sender: View)
    {
        try
        {
            _activity?.closeKeyboard()
            // If StringHelper.isFalse flags the V1 text, a prompt is shown and the method returns
            // before any record is built.
            if (StringHelper.isFalse(binding.V1.text.toString())) {
                _activity!!.showMessage("輸入提示", "請輸入血糖")
                return
            }
            // The first checked button in this order decides the code. For example, radioSit1
            // checked gives "1". If none is checked, a prompt is shown and the method returns.
            val sit = if(binding.radioSit0.isChecked) { "0" }
                else if(binding.radioSit1.isChecked) { "1" }
                else if(binding.radioSit2.isChecked) { "2" }
                else if(binding.radioSit3.isChecked) { "3" }
                else if(binding.radioSitX.isChecked) { "X" }
                else
                {
                    _activity!!.showMessage("輸入提示", "請輸入情境")
                    return
                }
            val rec = FA002Repo.DataRecord()
            rec.kind = "BS"
            rec.measureTime = Date()
            rec.memberId = _repo!!.memberId
            // Text that is not a number, such as "12a", makes toFloat throw NumberFormatException.
            // The outer catch passes it to handleExceptionMq and nothing is saved.
            rec.v1 = binding.V1.text.toString().toFloat()
            rec.SIT = sit
            // The repository call runs off the UI thread. Everything after it that touches views
            // is posted back through runOnUiThread.
            Thread {
                try {
                    val datares = _repo!!.dataCRUD(_activity!!, rec, "C")
                    datares.throwIfNotOK()
                    // The id comes from the first returned record. A null or empty records list
                    // throws here, so the form is not reset and the error goes to the catch below.
                    _activity!!.lastVsId = datares.records!![0].id
                    _activity!!.runOnUiThread {
                        // reset the form after a successful save
                        binding.V1.text.clear()
                        binding.radioSit0.isChecked = false
                        binding.radioSit1.isChecked = false
                        binding.radioSit2.isChecked = false
                        binding.radioSit3.isChecked = false
                        binding.radioSitX.isChecked = false
                        _activity!!.showMessage("成功", "新增成功") {
                            _activity!!.setTabFocus(0)
                        }
                    }
                } catch (e: Exception) {
                    _activity!!.handleExceptionMq(e)
                }
            }.start()
        }
        catch (e: Exception)
        {
            _activity!!.handleExceptionMq(e)
        }
    }
}
