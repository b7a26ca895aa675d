/*
 * Reads blood-pressure and pulse values from three fields, checks them, and saves them as one "BP"
 * record through FA002Repo on a background thread. onViewCreated must run first, because it binds
 * the fields, host activity and repo that btnSubmitClick dereferences with !!. After a save, the
 * code clears the fields and asks a discomfort question. It then returns to the first tab, either
 * straight away or after FA002DiscomfortDlg closes.
 */
package tw.com.soldeto.app.controllers.fa002

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import androidx.fragment.app.Fragment

import java.util.Date

import tw.com.soldeto.app.App
import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.TabController
import tw.com.soldeto.app.helper.StringHelper
import tw.com.soldeto.app.repos.FA002Repo
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService

class FA002BPTab3 : Fragment(), TabController.ITabFragment {

  private var _repo: FA002Repo? = null
  private var _activity: FA002BP? = null

  private var numPulse: EditText? = null
  private var numDbp: EditText? = null
  private var numSbp: EditText? = null
  private var btnSubmit: Button? = null


  override fun getFragment(): Fragment {
    return this
  }

  override fun onTabLoaded() {
  }

  override fun onTabFocused() {
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fa002_bp_tab3, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    _activity = activity as FA002BP?
    _repo = ServiceProvider.shared.getService<FA002Repo>()

    numPulse = view.findViewById(R.id.numPulse)
    numDbp = view.findViewById(R.id.numDbp)
    numSbp = view.findViewById(R.id.numSbp)

    btnSubmit = view.findViewById(R.id.btnSubmit)
    btnSubmit?.setOnClickListener {
      btnSubmitClick(it)
    }
  }

  private fun btnSubmitClick(sender: View) {
    try {
      _activity?.closeKeyboard()

      // Blocks the submit only when all three fields are empty according to StringHelper.isFalse,
      // so an entry with only numPulse filled passes this check.
      if (StringHelper.isFalse(numSbp!!.text.toString()) &&
        StringHelper.isFalse(numDbp!!.text.toString()) &&
        StringHelper.isFalse(numPulse!!.text.toString())
      ) {
        _activity!!.showMessage("輸入提示", "請輸入數值")
        return
      }

      // If numSbp or numDbp is filled, both become required; for example, numSbp 120 with numDbp
      // empty stops at the second prompt, while a lone pulse value skips this block.
      if (StringHelper.isTrue(numSbp!!.text.toString()) ||
        StringHelper.isTrue(numDbp!!.text.toString()) ) {
        if (StringHelper.isFalse(numSbp!!.text.toString())) {
          _activity!!.showMessage("輸入提示", "請輸入收縮壓")
          return
        }
        else if (StringHelper.isFalse(numDbp!!.text.toString())) {
          _activity!!.showMessage("輸入提示", "請輸入舒張壓")
          return
        }
      }

      val record = FA002Repo.DataRecord()
      record.kind = "BP"
      record.measureTime = Date()
      record.memberId = _repo!!.memberId
      // Only filled fields are set, with numSbp going to v1, numDbp to v2 and numPulse to v3;
      // toFloat throws on text it cannot parse, and the outer catch handles that.
      if (StringHelper.isTrue(numSbp!!.text.toString())) {
        record.v1 = numSbp!!.text.toString().toFloat()
      }
      if (StringHelper.isTrue(numDbp!!.text.toString())) {
        record.v2 = numDbp!!.text.toString().toFloat()
      }
      if (StringHelper.isTrue(numPulse!!.text.toString())) {
        record.v3 = numPulse!!.text.toString().toFloat()
      }

      // The repo call runs off the UI thread, so clearing the fields and showing dialogs is posted
      // back with runOnUiThread.
      val thread = Thread() {
        try {
          val result = _repo!!.dataCRUD(_activity!!, record, "C")
          // Runs before records is read, so a failed result goes to the catch instead of being
          // indexed.
          result.throwIfNotOK()

          _activity!!.lastVsId = result.records!![0].id
          _activity!!.runOnUiThread() {
            numSbp!!.text.clear()
            numDbp!!.text.clear()
            numPulse!!.text.clear()

            // The callback receives true for the first button, which opens the discomfort dialog;
            // any other answer shows a success message and then switches tabs.
            _activity!!.confirmMessage(
              "身體狀況關懷", "請問你有身體不適的情況嗎?",
              arrayOf("有", "沒有")
            ) { ic ->
              if (ic) {
                discomfortConfirm(result.records!![0].id)
              }
              else {
                _activity!!.showMessage("成功", "新增成功") {
                  gotoTab1()
                }
              }
            }
          }
        }
        catch (ex: Exception) {
          _activity!!.handleExceptionMq(ex)
        }
      }
      thread.start()
    }
    catch (ex: Exception) {
      _activity!!.handleExceptionMq(ex)
    }
  }

  private fun gotoTab1() {
    // Posts the switch to tab index 0 on App.shared.mainQueue instead of calling it directly.
    App.shared.mainQueue.post() {
      _activity!!.setTabFocus(0)
    }
  }

  private fun discomfortConfirm(vsId: Int?) {
    // vsId is forced non-null here, and closing the dialog returns to the first tab.
    val dlg = FA002DiscomfortDlg(_activity!!, vsId!!)
    dlg.show() {
      gotoTab1()
    }
  }
}
