/*
 * Shows the signed-in member's number, name and account, fetched through AuthService after the
 * view is set up, and offers logout and a way to review the usage agreement. onCreate resolves
 * both services before posting refreshInfo, because refreshInfo and the click handlers use them.
 * Withdrawing agreement on the agreement screen clears the stored flag and logs out.
 */
package tw.com.soldeto.app.controllers

import android.content.Intent
import android.os.Bundle
import tw.com.soldeto.app.App
import tw.com.soldeto.app.databinding.Home006Binding
import tw.com.soldeto.app.repos.AuthRepo
import tw.com.soldeto.app.services.AuthService
import tw.com.soldeto.app.services.PreferenceService
import tw.com.soldeto.app.services.ServiceProvider
import tw.com.soldeto.app.services.getRequiredService

class Home006: BaseController() {


    private lateinit var binding : Home006Binding
    private lateinit var _auth: AuthService
    private lateinit var _preference: PreferenceService

    private var _member: AuthRepo.MemberRecord? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = Home006Binding.inflate(layoutInflater)
        setContentView(binding.root)
        setActionBarStyle()

        _auth = ServiceProvider.shared.getRequiredService<AuthService>()

        _preference = ServiceProvider.shared.getRequiredService<PreferenceService>()

        binding.btnSubmit.setOnClickListener { btnLogoutClick() }
        binding.btnUseAgree.setOnClickListener { btnUseAgreeClick() }

        // The fields start blank so nothing is shown until refreshInfo fills them from the member
        // record.
        binding.txtNo.text = null
        binding.txtName.text = null
        binding.txtAccount.text = null


        // refreshInfo makes the member request on App.shared.backendQueue rather than inside
        // onCreate, and hands the view updates back through runOnUiThread.
        App.shared.backendQueue.post { refreshInfo() }




    }

    private fun refreshInfo() {

        try {
            val resp = _auth.getMemberInfo(this)
            // Any exception here, from the request or the check, skips the field updates and goes
            // to handleExceptionMq. The fields then stay blank.
            resp.throwIfNotOK()
            _member = resp.data


            // View text is set on the UI thread, not on the queue that made the request.
            this.runOnUiThread {
                binding.txtNo.text = _member!!.no
                binding.txtName.text = _member!!.name
                binding.txtAccount.text = _member!!.account
            }
        } catch (exception: Exception) {

            this.handleExceptionMq(exception)
        }
    }

    private fun btnLogoutClick() {

        // Logout happens only when the dialog answers true; finish then closes this screen.
        confirmMessage("登出", "確定要登出嗎?") { which -> if (which) {
            _auth.logout()
            finish()
        } }

    }

    private fun btnUseAgreeClick() {
        // Request code 100 is what onActivityResult checks to recognise the agreement screen's
        // result.
        startActivityForResult(Intent(this, Home005::class.java), 100)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request 100 is the agreement screen; RESULT_NOTAGREE withdraws agreement, clearing the
        // agree flag for this user and logging out. A missing user id falls back to an empty string.
        if ((requestCode == 100) && (resultCode == RESULT_NOTAGREE)) {
            _preference.setAgree(_auth.userId ?: "", false)
            _auth.logout()
            finish()
        }

    }

}
