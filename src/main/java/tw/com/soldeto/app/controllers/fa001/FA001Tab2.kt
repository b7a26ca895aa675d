/*
 * Provides a tab fragment where the user picks a consultation type and types a message, then
 * submits it as a new consultation. onViewCreated looks up the FA001 host activity, the FA001Repo
 * and FA001Service, and the views, and wires the submit button. btnSubmitClick validates on the
 * main thread, then creates the consultation on a worker thread and posts back to the UI to reset
 * the form and open FA001B with the new id. Errors from both stages go to the host's
 * handleExceptionMq.
 */
package tw.com.soldeto.app.controllers.fa001

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.TabController
import tw.com.soldeto.app.exceptions.ExpectedException
import tw.com.soldeto.app.repos.FA001Repo
import tw.com.soldeto.app.services.FA001Service
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService

class FA001Tab2 : Fragment(), TabController.ITabFragment {
    private var btnSubmit: Button? = null
    private var radioGroup1: RadioGroup? = null
    private var txtContent: EditText? = null
    private var _fa001srv: FA001Service? = null
    private var _repo: FA001Repo? = null
    /**
     * Set in onViewCreated by casting the host activity, so this fragment only works inside an
     * FA001; any other host makes the cast throw.
     */
    private var _activity : FA001? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fa001_tab2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _activity = activity as FA001?

        _repo = ServiceProvider.shared.getService<FA001Repo>()
        _fa001srv = ServiceProvider.shared.getService<FA001Service>()

        btnSubmit = view.findViewById(R.id.btnSubmit)
        radioGroup1 = view.findViewById(R.id.radioGroup1)
        txtContent = view.findViewById(R.id.txtContent)

        // All fields used by btnSubmitClick are filled above, so a click can only reach them after
        // this setup has run.
        btnSubmit?.setOnClickListener { btnSubmitClick(it) }
    }

    private fun btnSubmitClick(sender: View) {
        try {
            // The checks run in this order and stop at the first failure: chat user id, selected
            // type, non-empty text, at most 200 characters. Each ExpectedException goes to the
            // catch at the end of this method.
            if (_fa001srv!!.chatUserid == null) {
                throw ExpectedException("IM", "the chat user id is null")
            }
            // A RadioGroup reports -1 when no button is checked, so this means "please choose a
            // consultation type".
            if (radioGroup1!!.checkedRadioButtonId == -1) {
                throw ExpectedException("IM", "請選擇諮詢類型")
            }
            if (txtContent!!.text.length == 0) {
                throw ExpectedException("IM", "必須要有內容")
            }
            // Length counts characters. For example, a 201-character message fails with "content
            // limited to 200 characters, current=201", while exactly 200 passes.
            if (txtContent!!.text.length > 200) {
                throw ExpectedException("IM", String.format("內容限制200字內目前=%d", txtContent!!.text.length))
            }
            val consultNew = FA001Repo.ConsultInfo()
            consultNew.message = txtContent!!.text.toString()
            // The type code is the tag of the checked RadioButton, so each button in the layout
            // carries its code as its tag.
            consultNew.consultTypeCode = requireView().findViewById<RadioButton>(
                radioGroup1!!.checkedRadioButtonId).tag.toString()

            // createConsult runs off the main thread, and view changes are posted back through
            // runOnUiThread.
            Thread(Runnable {
                try {
                    // The user id is read again on the worker thread, after validation has already
                    // checked it was not null.
                    consultNew.userId = _fa001srv!!.chatUserid
                    val result = _repo!!.createConsult(_activity!!, consultNew)
                    result.throwIfNotOK()
                    _activity!!.runOnUiThread(Runnable {
                        // The form is cleared before FA001B opens, so the tab is empty when the
                        // user comes back.
                        txtContent!!.text.clear()
                        radioGroup1!!.clearCheck()
                        val intent = Intent(_activity, FA001B::class.java)
                        // The result data is the new consultation id; a missing one throws inside
                        // the runnable, outside this try block.
                        intent.putExtra("consultId", result.data!!)
                        // Request code 123 marks this launch for whatever receives the result.
                        startActivityForResult(intent, 123)
                    })
                } catch (ex: Exception) {
                    _activity!!.handleExceptionMq(ex)
                }
            }).start()
        } catch (ex: Exception) {
            _activity!!.handleExceptionMq(ex)
        }
    }

    override fun getFragment(): Fragment {
        return this
    }

    /**
     * Tab focus and load hooks required by ITabFragment; this tab does nothing on either.
     */
    override fun onTabFocused() {
    }

    override fun onTabLoaded() {
    }
}
