/*
 * Collects a customer name, contact number, free time and note for the product named in the
 * extras, with name and number prefilled from the signed-in user's stored defaults. On submit,
 * name and number must be filled; then a backendQueue task sends the record through FA004Repo,
 * stores name and number as the new defaults, and finishes with RESULT_OK on the UI thread. A
 * failure is shown as a dialog and the screen stays open.
 */
package tw.com.soldeto.app.controllers.fa004

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import tw.com.soldeto.app.App
import tw.com.soldeto.app.R
import tw.com.soldeto.app.controllers.BaseController
import tw.com.soldeto.app.helper.StringHelper
import tw.com.soldeto.app.repos.FA004Repo
import tw.com.soldeto.app.services.AuthService
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getService

/**
 * Buy-intent form for one product (extras "prodId" and "prodName"); answers RESULT_OK once the
 * intent is sent.
 */
class FA004D : BaseController() {

    private var txtProdName: TextView? = null
    private var txtCustName: EditText? = null
    private var txtContactNum: EditText? = null
    private var txtFreeTime: EditText? = null
    private var txtNote: EditText? = null
    private var btnSubmit: Button? = null

    private var _repo: FA004Repo? = null
    private var _auth: AuthService? = null
    private var _prodId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fa004d)
        setActionBarStyle()

        _repo = ServiceProvider.shared.getService<FA004Repo>()
        _auth = ServiceProvider.shared.getService<AuthService>()

        txtProdName = findViewById(R.id.txtProdName)
        txtCustName = findViewById(R.id.txtCustName)
        txtContactNum = findViewById(R.id.txtContactNum)
        txtFreeTime = findViewById(R.id.txtFreeTime)
        txtNote = findViewById(R.id.txtNote)
        btnSubmit = findViewById(R.id.btnSubmit)
        btnSubmit?.setOnClickListener { btnSubmitClick(it) }

        _prodId = intent.getStringExtra("prodId")
        txtProdName?.text = intent.getStringExtra("prodName")

        // Name and number are filled from this user's last buy intent.
        _auth!!.userId?.let { userId ->
            _repo!!.getBuyIntentDefault(userId)?.let {
                txtCustName?.setText(it.CustName)
                txtContactNum?.setText(it.ContactNum)
            }
        }
    }

    private fun btnSubmitClick(sender: View) {
        closeKeyboard()
        val record = FA004Repo.BuyIntentRecord(
            _prodId,
            txtCustName!!.text.toString(),
            txtContactNum!!.text.toString(),
            txtFreeTime!!.text.toString(),
            txtNote!!.text.toString()
        )
        // StringHelper.isFalse decides when a field counts as missing; free time and note are
        // never checked.
        if (StringHelper.isFalse(record.CustName)) {
            showMessage("輸入提示", "請輸入姓名")
            return
        }
        if (StringHelper.isFalse(record.ContactNum)) {
            showMessage("輸入提示", "請輸入聯絡電話")
            return
        }

        // The record was built before posting, so edits made while the task waits do not change
        // what is sent.
        App.shared.backendQueue.post {
            try {
                // If this throws, the defaults are not saved and the screen does not finish.
                _repo!!.createBuyIntent(this, record).throwIfNotOK()
                _auth!!.userId?.let {
                    // Defaults are saved only after a successful send and only when a user is
                    // signed in.
                    _repo!!.setBuyIntentDefault(it, FA004Repo.BuyIntentDefault(record.CustName, record.ContactNum))
                }
                runOnUiThread {
                    setResult(RESULT_OK)
                    finish()
                }
            } catch (ex: Exception) {
                handleExceptionMq(ex)
            }
        }
    }
}
