/*
 * Gates access to ChangeDevicePasswordActivity behind an admin password typed on this screen.
 * onCreate sets the data-bound layout, applies window insets, configures the toolbar and then
 * attaches click listeners, so the views exist before any handler runs. Submitting checks the
 * trimmed input against BuildConfig.ADMIN_PASSWORD_SET. It then either shows an error snack bar or
 * opens the next screen.
 */
package com.veltania.connect3.ui.screen.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.veltania.connect3.BuildConfig
import com.veltania.connect3.R
import com.veltania.connect3.databinding.ActivityAdminPasswordBinding
import com.veltania.connect3.helper.customSnackBar
import com.veltania.connect3.model.SnackBarType

class AdminPasswordActivity : BaseActivity(), View.OnClickListener {

    private lateinit var binding: ActivityAdminPasswordBinding
    private lateinit var activity: Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_admin_password)
        applyInsetsTo(binding.root)
        activity = this@AdminPasswordActivity

        init()
        addListener()
    }

    private fun init(){
        setToolBar()
    }

    private fun setToolBar() {
        setSupportActionBar(findViewById(R.id.appBar))
        binding.toolbar?.ivBack?.visibility = View.VISIBLE
        binding.toolbar?.ivBack?.setImageResource(R.drawable.ic_back_white)
        binding.toolbar?.tvTitle?.text = getString(R.string.admin_password)
        binding.toolbar?.ivInfo?.visibility = View.GONE
    }
    private fun addListener(){
        binding.toolbar.ivBack.setOnClickListener(this)
        binding.btnSubmit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }
            R.id.btnSubmit ->{
                if (checkValidation()){
                    val nextIntent = Intent(this, ChangeDevicePasswordActivity::class.java)
                    startActivity(nextIntent)
                    // finish removes this screen from the back stack, so pressing back on the next
                    // screen does not return to the password prompt.
                    finish()
                }
            }
        }
    }

    private fun checkValidation(): Boolean {
        // Input is trimmed before both checks, so spaces alone count as empty and surrounding
        // spaces are ignored in the comparison. The empty case is reported first, with its own
        // message.
        return if (binding.edtAdminPassword.text.toString().trim().isEmpty()){
            customSnackBar(binding.snackBar.snackBar, getString(R.string.err_admin_password_req_msg), SnackBarType.SB_ERROR)
            false
        }else if (binding.edtAdminPassword.text.toString().trim() != BuildConfig.ADMIN_PASSWORD_SET){
            customSnackBar(binding.snackBar.snackBar, getString(R.string.err_incorrect_admin_password_msg), SnackBarType.SB_ERROR)
            false
        }else
            true
    }
}
