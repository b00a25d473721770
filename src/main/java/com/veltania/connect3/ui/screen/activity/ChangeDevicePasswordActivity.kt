/*
 * Lets the user change the device's Wi-Fi access point password or reset it to the default. Each
 * choice builds a key/value map and sends it with sendPasswordUDPData. A button press resets
 * attempt, shows the progress dialog and starts the send. The send callback updates the progress
 * percentage, counts failures against Constant.MAX_TRIES and records them in isSendingFailed. When
 * sending completes, it shows either an error snackbar or a dialog that returns to LoginActivity.
 * showProgress and hideProgress post to the UI thread, so the callback can call them.
 */
package com.veltania.connect3.ui.screen.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.databinding.DataBindingUtil

import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.ActivityChangeDevicePasswordBinding
import com.veltania.connect3.helper.Constant
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.action
import com.veltania.connect3.helper.alertDialog
import com.veltania.connect3.helper.customSnackBar
import com.veltania.connect3.helper.progressDialog
import com.veltania.connect3.helper.sendPasswordUDPData
import com.veltania.connect3.model.Config.NewPassword
import com.veltania.connect3.model.Config.SSID
import com.veltania.connect3.model.Config.WiFiAP
import com.veltania.connect3.model.SendingStatus
import com.veltania.connect3.model.SnackBarType
import com.veltania.connect3.model.SnackBarType.SB_ERROR
import com.veltania.connect3.model.SnackBarType.SB_SUCCESS

class ChangeDevicePasswordActivity : BaseActivity(), View.OnClickListener {
    private lateinit var binding: ActivityChangeDevicePasswordBinding
    private lateinit var activity: Activity

    private var pbDialog: Dialog? = null
    private var alertDialog: Dialog? = null
    /**
     * Set by a Failure result and cleared by a later ONGOING update or once COMPLETED is handled.
     * COMPLETED reads it to choose between the error snackbar and the reconnect dialog.
     */
    private var isSendingFailed: Boolean = false
    /**
     * Counts Failure results for the current send and is reset to 0 before every new send.
     */
    var attempt: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(
            this@ChangeDevicePasswordActivity,
            R.layout.activity_change_device_password
        )
        applyInsetsTo(binding.root)
        activity = this@ChangeDevicePasswordActivity

        init()
        addListener()
    }

    private fun init() {
        setToolBar()
        pbDialog = progressDialog()
    }

    private fun setToolBar() {
        setSupportActionBar(findViewById(R.id.appBar))
        binding.toolbar?.ivBack?.visibility = View.VISIBLE
        binding.toolbar?.ivBack?.setImageResource(R.drawable.ic_back_white)
        binding.toolbar?.tvTitle?.text = getString(R.string.change_password)
        binding.toolbar?.ivInfo?.visibility = View.GONE
    }

    private fun addListener() {
        binding.toolbar.ivBack.setOnClickListener(this)
        binding.btnChangePassword.setOnClickListener(this)
        binding.btnSetDefaultPassword.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivBack -> {
                onBackPressed()
            }

            // Sends a map with WiFiAP "1", the selected SSID and the new password, after
            // validation passes. The progress dialog starts at 0%.
            R.id.btnChangePassword -> {
                if (checkValidation()) {
                    val map: HashMap<String, String> = hashMapOf()
                    map[WiFiAP.key] = "1"
                    map[SSID.key] = SessionManager.selectedWifi
                    // Trimmed so the password sent matches the trimmed value that checkValidation
                    // measured.
                    map[NewPassword.key] = binding.edtNewPassword!!.text!!.toString().trim()
                    val message = getString(R.string.changing_device_password_progress_msg, 0)
                    showProgress(message)
                    attempt = 0
                    sendPasswordData(map, false)
                }
            }

            // The default reset sends only WiFiAP "0", with no SSID or password, and skips
            // validation.
            R.id.btnSetDefaultPassword -> {
                val map: HashMap<String, String> = hashMapOf()
                map[WiFiAP.key] = "0"
                val message = getString(R.string.setting_default_password_progress_msg, 0)
                showProgress(message)
                attempt = 0
                sendPasswordData(map, true)
            }
        }
    }

    /**
     * Sends the map and handles each result in its callback, so later results can still change
     * isSendingFailed and attempt after this method returns. isDefaultPassword only selects which
     * progress string is shown.
     */
    fun sendPasswordData(map: HashMap<String, String>, isDefaultPassword: Boolean) {
        map.sendPasswordUDPData {
            when (it) {
                is CommandResult.Success -> {

                    when (it.status) {
                        SendingStatus.ONGOING -> {

                            // Treats map.size + 2 as the total and uses float division before
                            // scaling. A three-entry change map gives a total of 5, and
                            // remainingSize 2 gives (5-2)/5*100 = 60. A one-entry default map
                            // gives a total of 3, and remainingSize 1 gives 66, because toInt
                            // truncates 66.67.
                            val progress = ((map.size
                                    + 2).toFloat() - it.remainingSize).div((map.size
                                    + 2))
                                .times(100).toInt()

                            val message =
                                if (isDefaultPassword) getString(
                                    R.string.setting_default_password_progress_msg,
                                    progress
                                ) else getString(
                                    R.string.changing_device_password_progress_msg,
                                    progress
                                )
                            showProgress(message)
                            // An ONGOING update after a failure clears the flag, so a later
                            // COMPLETED is reported as success.
                            isSendingFailed = false
                        }

                        SendingStatus.COMPLETED -> {
                            // Posts a reset to the default message and then the hide; both run on
                            // the UI thread in that order.
                            showProgress()
                            hideProgress()
                            runOnUiThread {
                                if (isSendingFailed) {
                                    customSnackBar(
                                        binding.snackBar.snackBar,
                                        getString(R.string.password_change_failure_msg),
                                        SB_ERROR
                                    )
                                } else {
                                    showReconnectDialog()
                                }
                                // Cleared so the next send does not inherit this outcome.
                                isSendingFailed = false
                            }
                        }

                        else -> {
                        }
                    }
                }

                is CommandResult.Failure -> {
                    isSendingFailed = true
                    // The pre-increment counts this failure before the comparison. Failures below
                    // MAX_TRIES only show the retry message; the failure that reaches MAX_TRIES
                    // hides the dialog and shows the error. This branch does not call
                    // sendPasswordData again.
                    if (++attempt < Constant.MAX_TRIES) {
                        // Blocks whatever thread runs the callback for one second before the retry
                        // message appears.
                        Thread.sleep(1000)
                        showProgress(getString(R.string.please_wait_retry))
                    } else {
                        hideProgress()
                        Helper.showErrorMessage(it.errorMessage, this.activity)
                    }
                }

                is CommandResult.InProgress -> {
                    //Ignore
                }
            }
        }
    }

    /**
     * Posts a snackbar on the UI thread and defaults to the success style.
     */
    fun showMessage(message: String, type: SnackBarType = SB_SUCCESS) {
        runOnUiThread {
            customSnackBar(findViewById(R.id.snackBar), message, type)
        }
    }

    /**
     * Checks the rules in order and stops at the first one that fails, showing its snackbar and
     * returning false. For example, "abc" fails the 8..12 length rule. Both fields are trimmed
     * before comparing, so "password1 " matches "password1".
     */
    private fun checkValidation(): Boolean {
        when {
            binding.edtNewPassword.text.toString().trim().isEmpty() -> {
                customSnackBar(
                    binding.snackBar.snackBar,
                    getString(R.string.err_new_password_req_msg),
                    SB_ERROR
                )
                return false
            }

            binding.edtNewPassword.text.toString().trim().length !in 8..12 -> {
                customSnackBar(
                    binding.snackBar.snackBar,
                    getString(R.string.err_invalid_password_msg),
                    SB_ERROR
                )
                return false
            }

            binding.edtConfirmPassword.text.toString().trim().isEmpty() -> {
                customSnackBar(
                    binding.snackBar.snackBar,
                    getString(R.string.err_reenter_password_msg),
                    SB_ERROR
                )
                return false
            }

            binding.edtNewPassword.text.toString()
                .trim() != binding.edtConfirmPassword.text.toString().trim() -> {
                customSnackBar(
                    binding.snackBar.snackBar,
                    getString(R.string.err_password_mismatch_msg),
                    SB_ERROR
                )
                return false
            }
        }
        return true
    }

    /**
     * Shows a dialog with no cancel option that cannot be dismissed, so the user can only leave
     * through the exit button. Pressing exit opens LoginActivity, and finishAffinity closes this
     * task's activities.
     */
    private fun showReconnectDialog() {
        alertDialog = alertDialog(getString(R.string.device_password_change_restart_device_msg), showCancel = false, cancelable = false, confirmMessage = getString(R.string.exit)) { positiveBtnCallback ->
            if (positiveBtnCallback) {
                startActivity(Intent(this, LoginActivity::class.java))
                finishAffinity()
            }
        }
        alertDialog.action()
    }

    /**
     * Writes the message into the dialog's pbMessage view and calls action() on the UI thread. It
     * falls back to the generic please-wait text.
     */
    private fun showProgress(message: String = getString(R.string.please_wait)) {
        runOnUiThread {
            pbDialog?.findViewById<TextView?>(R.id.pbMessage)?.text = message
            pbDialog.action()
        }
    }

    /**
     * Calls action(true) on the progress dialog, posted to the UI thread like showProgress.
     */
    private fun hideProgress() {
        runOnUiThread {
            pbDialog.action(true)
        }
    }
}
