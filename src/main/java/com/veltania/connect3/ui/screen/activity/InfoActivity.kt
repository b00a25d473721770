/*
 * Shows the connected device's configuration and status on one screen and keeps the status current
 * by running device commands one after another in the background. Values come first from the
 * session store and the model passed in the intent, and each command result is written back to
 * both before the views are redrawn. The normal chain runs the SD card test, then comms
 * technology, then comms status, and the last step then polls itself for as long as the screen is
 * active. A reload runs the IP address and MCU configuration requests first and then starts the
 * chain again, or is queued as a pending action while a command is running. Demo mode sends no
 * commands and blanks the device fields.
 */
package com.veltania.connect3.ui.screen.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil

import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.ActivityInfoBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Constant
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.SocketHelper
import com.veltania.connect3.helper.WifiHelper
import com.veltania.connect3.helper.action
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.customSnackBar
import com.veltania.connect3.helper.currentYear
import com.veltania.connect3.helper.hideKeyboard
import com.veltania.connect3.helper.loadUDPDataOldTry
import com.veltania.connect3.helper.makeString
import com.veltania.connect3.helper.progressDialog
import com.veltania.connect3.helper.runBackground
import com.veltania.connect3.helper.count
import com.veltania.connect3.helper.setDataCentre
import com.veltania.connect3.helper.setStatus
import com.veltania.connect3.helper.setStatusBarColor
import com.veltania.connect3.model.ErrorCode
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.PendingAction
import com.veltania.connect3.model.Setting
import com.veltania.connect3.model.SnackBarType
import com.veltania.connect3.model.Status
import com.veltania.connect3.model.TestStatus

import java.util.Calendar

class InfoActivity : BaseActivity(), ActionListener {

    private lateinit var binding: ActivityInfoBinding
    private var wifiHelper: WifiHelper? = null
    /**
     * Set when a command step starts. Cleared by stopChain or by a non-retrying comms status
     * result. While it is true, a reload click only records a pending refresh.
     */
    var isCallOngoing = false
    /**
     * Only REFRESH_MCU_DATA is set here. It is acted on after the next comms status result and
     * cleared by initInfo and performPendingAction.
     */
    var pendingAction: PendingAction? = null
    private var pbDialog: Dialog? = null
    /**
     * Once true, the SD card step fetches a new result instead of reusing the stored one. Nothing
     * here sets it back to false.
     */
    private var isRefreshPressed = false
    private lateinit var activity: Activity
    /**
     * Every chain step reads this flag. onPause and back press clear it, so the next step calls
     * stopChain instead of sending a command.
     */
    private var isActive: Boolean = true
    /**
     * Set only by stopChain. onResume reads it to decide whether to start the chain again.
     */
    private var isChainStopped = false
    private var isSendingFailed = false
    /**
     * Set when the SD card command answers INVALID_POINT_NUMBER. From then on the stored value is
     * reused, even after a reload.
     */
    private var isSDCardCommandInvalid: Boolean = false
    /**
     * Set when the comms technology command answers INVALID_POINT_NUMBER. From then on that step
     * is skipped and the chain goes straight to comms status.
     */
    private var isCommsTechnologyInvalid: Boolean = false
    private var isCommsStatusInvalid: Boolean = false
    /**
     * True while a socket or UDP request is waiting for its result. Back press reads it to decide
     * whether to delay leaving.
     */
    private var isAnyCommandFired: Boolean = false

    /**
     * Starts as the intent's "extraModel" parcel, or an empty model if the extra is missing or
     * null. Command results overwrite its fields, and a successful MCU config load replaces it
     * entirely.
     */
    private var master = MasterModel()
    val interval = 6000
    val TAG = "Counter"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before init and addListener, because both touch its views.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_info)
        applyInsetsTo(binding.root)
        setStatusBarColor()
        activity = this
        init()
        addListener()
    }

    /**
     * In demo mode the password button is dimmed and disabled and no command runs. Otherwise a
     * warning is shown when both coordinates are exactly 0.0, and the chain starts behind a
     * progress dialog. The views are filled from the session in both cases.
     */
    private fun init() {
        pbDialog = progressDialog()
        wifiHelper = WifiHelper(this, this)
        intent?.let {
            if (it.hasExtra("extraModel"))
                master = it.getParcelableExtra("extraModel") ?: MasterModel()
        }
        if (SessionManager.isDemo) {
            binding.btnChangePassword.isEnabled = false
            binding.btnChangePassword.alpha = Constant.DISABLE_VIEW_ALPHA
        } else {
            if (SessionManager.latitude == 0.0 && SessionManager.longitude == 0.0) if (!isFinishing) showMessage(
                getString(R.string.no_location_data_msg),
                SnackBarType.SB_ERROR
            )
            if (!isFinishing) showProgress()
            initInfo()
        }
        setToolBar()
        setConfigData()
    }

    override fun onResume() {
        isActive = true
        super.onResume()
        // A chain that stopped while the screen was away starts again from its first step.
        if (isChainStopped) {
            isChainStopped = false
            initInfo()
        }
    }

    override fun onPause() {
        isActive = false
        super.onPause()
    }

    /**
     * isActive is cleared first, so the chain stops at its next step. If a request is still
     * waiting, leaving is held back by 1500 ms with the progress dialog shown.
     */
    override fun onBackPressed() {
        isActive = false
        if (isAnyCommandFired) {
            if (!isFinishing) showProgress()
            Handler(mainLooper).postDelayed({
                hideProgress()
                super.onBackPressed()
            }, 1500)
        } else super.onBackPressed()
    }

    private fun addListener() {
        binding.toolbar.ivBack.setOnClickListener { onBackPressed() }
        binding.btnChangePassword.setOnClickListener {
            startActivity(Intent(this, AdminPasswordActivity::class.java))
        }
        // When a command is running, the progress dialog is left showing, and the refresh waits in
        // pendingAction until comms status reports. Otherwise the helper's shared count is reset,
        // and the IP address and MCU config requests run off the main thread.
        binding.toolbar.reload?.setOnClickListener {
            hideKeyboard()
            if (!SessionManager.isDemo) {
                if (!isFinishing) runOnUiThread { showProgress() }
                if (isCallOngoing) {
                    pendingAction = PendingAction.REFRESH_MCU_DATA
                    return@setOnClickListener
                }
                try {
                    isRefreshPressed = true
                    count = 0
                    runBackground { refreshData() }
                } catch (_: Exception) {
                }
            }
        }
        // Wi-Fi is switched off only outside demo mode. finishAffinity then closes every activity
        // in the task below the login screen just started.
        binding.btnDisconnect.setOnClickListener {
            if (!SessionManager.isDemo) wifiHelper?.toggleWifi(false)
            startActivity(Intent(this, LoginActivity::class.java))
            finishAffinity()
        }

    }

    private fun setToolBar() {
        setSupportActionBar(findViewById(R.id.appBar))
        binding.toolbar.ivBack.visibility = View.VISIBLE
        binding.toolbar.tvTitle.text = getString(R.string.tvToolBarInfo)
        binding.toolbar.ivInfo.visibility = View.GONE
        binding.toolbar.reload?.visibility =
            if (SessionManager.isDemo) View.GONE else View.VISIBLE
    }

    /**
     * Runs on the UI thread because chain callbacks call it from background work. Demo mode blanks
     * every device field and labels the provider as demo. The provider data reads disconnected
     * only when the model's signal level is zero or less outside demo mode.
     */
    private fun setConfigData() {
        runOnUiThread {
            binding.tvDNONameData.text =
                if (SessionManager.isDemo) "" else SessionManager.dnoName.check().replaceKeywords()
            binding.tvIpAddressData.text =
                if (SessionManager.isDemo) "" else SessionManager.ipAddress.setDataCentre()
            binding.tvSIMOPData.text = if (SessionManager.isDemo) "" else SessionManager.operatorName.check()
            binding.tvCommsData.text = if (SessionManager.isDemo) "" else SessionManager.commsTechnology.check()
            binding.tvSWIdentityData.text = if (SessionManager.isDemo) "" else SessionManager.softwareIdentity.check()
            binding.tvSwRevisionData.text = if (SessionManager.isDemo) "" else SessionManager.softwareRevision.check()
            binding.tvICDVersionData.text = if (SessionManager.isDemo) "" else SessionManager.iCDVersion.check()
            binding.tvLatitudeData.text = if (SessionManager.isDemo) "" else SessionManager.latitude.makeString()
            binding.tvLongitudeData.text = if (SessionManager.isDemo) "" else SessionManager.longitude.makeString()
            binding.tvProviderName.text =
                if (SessionManager.isDemo) getString(R.string.demo) else SessionManager.selectedWifi.check(
                    remove = "\""
                )
            binding.tvProviderNameData.text =
                if (master.signal.level <= 0 && !SessionManager.isDemo) getString(R.string.disconnected) else getString(
                    R.string.connected
                )
            binding.tvCopyRight.text = getString(R.string.copyright, currentYear)
            binding.tvVersion.text = Helper.getDisplayableVersion(this)
            binding.ledNw.setColorFilter(
                ContextCompat.getColor(
                    activity, SessionManager.gsm.setStatus()
                ), android.graphics.PorterDuff.Mode.MULTIPLY
            )
            binding.ledDC.setColorFilter(
                ContextCompat.getColor(
                    activity, SessionManager.dc.setStatus()
                ), android.graphics.PorterDuff.Mode.MULTIPLY
            )
            if (SessionManager.isDemo) {
                binding.ledSDCard.setVisibility(View.VISIBLE)
                binding.tvSdCard.setVisibility(View.VISIBLE)
                binding.ledCommsStatus.setVisibility(View.VISIBLE)
                binding.tvCommsStatus.setVisibility(View.VISIBLE)
            } else {
                // Both the SD card LED and the comms status LED take their colour from
                // TestStatus.getSDCardTestValue.
                binding.ledSDCard.setColorFilter(
                    ContextCompat.getColor(
                        activity, TestStatus.getSDCardTestValue(SessionManager.sDCardTest)
                    ), android.graphics.PorterDuff.Mode.MULTIPLY
                )
                binding.ledCommsStatus.setColorFilter(
                    ContextCompat.getColor(
                        activity, TestStatus.getSDCardTestValue(SessionManager.commsStatus)
                    ), android.graphics.PorterDuff.Mode.MULTIPLY
                )
                binding.ledSDCard.setVisibility(View.VISIBLE)
                binding.tvSdCard.setVisibility(View.VISIBLE)
                binding.ledCommsStatus.setVisibility(View.VISIBLE)
                binding.tvCommsStatus.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Both patterns match only whole words. Underscore is a word character, so the first pattern
     * finds no word boundary inside the longer underscored token. That token is therefore left
     * alone by the first replace and rewritten only by the second.
     */
    private fun String.replaceKeywords(): String {
        return this.replace("\\bWPD\\b".toRegex(), "NGED")
            .replace("\\bWPD_PREM\\b".toRegex(), "NGEDPREM")
    }

    private fun setLedColor(test1: Int, test2: Int, test3: Int): Int {
        return when {
            (test1 == Status.Strong.tint && test2 == Status.Strong.tint && test3 == Status.Strong.tint) -> {
                Status.Strong.tint
            }

            (test1 == Status.Weak.tint && test2 == Status.Weak.tint && test3 == Status.Weak.tint) -> {
                Status.Weak.tint
            }

            else -> {
                Status.Normal.tint
            }
        }
    }


    /**
     * The dialog message is set before the dialog is shown. Both steps are skipped once the
     * activity is finishing.
     */
    private fun showProgress(message: String = getString(R.string.please_wait)) {
        if (!isFinishing) {
            pbDialog?.findViewById<TextView>(R.id.pbMessage)?.text = message
            pbDialog.action()
        }
    }

    private fun hideProgress() {
        if (!isFinishing) pbDialog.action(true)
    }

    private fun showMessage(
        message: String,
        type: SnackBarType = SnackBarType.SB_SUCCESS
    ) {
        this.customSnackBar(findViewById(R.id.snackBar), message, type)
    }

    /**
     * A refresh starts at the IP address request, which leads into the MCU config request and then
     * back into initInfo.
     */
    private fun refreshData() = getIpAddressDataNew()

    /**
     * Blocks the calling thread between steps. If interrupted, it restores the thread's interrupt
     * flag instead of swallowing it.
     */
    fun wait(ms: Int) {
        try {
            Thread.sleep(ms.toLong())
        } catch (_: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    /**
     * Clears any queued refresh and restarts the chain at its first step, off the main thread.
     */
    private fun initInfo() {
        pendingAction = null
        runBackground { getSDCardTestDataNew() }
    }

    /**
     * The stored result is reused when it is non-blank and either no reload has been pressed or
     * the command was marked invalid. For example, with a stored value and isRefreshPressed false,
     * the step only waits 1500 ms and moves on. After a reload it fetches again. This reuse branch
     * does not check isActive.
     */
    private fun getSDCardTestDataNew() {
        // Reuse the stored SD card result unless a refresh asks for a new one
        if (!SessionManager.sDCardTest.isNullOrBlank() && ((!(SessionManager.sDCardTest?.isEmpty() ?: true)) && (((!isRefreshPressed) || isSDCardCommandInvalid)))) {
            master.sdCardTest = SessionManager.sDCardTest
            wait(1500)
            getCommsTechnologyNew()
        } else if (isActive) {
            isCallOngoing = true
            isAnyCommandFired = true
            SocketHelper.loadSDCardData {
                when (it) {
                    is CommandResult.Success -> {
                        master.sdCardTest = it.data
                        // Stored in the session with check(remove = true) applied, while master
                        // keeps the raw data.
                        SessionManager.sDCardTest = master.sdCardTest.check(remove = true)
                        isAnyCommandFired = false
                        wait(1500)
                        getCommsTechnologyNew()
                    }

                    is CommandResult.Failure -> {
                        when (it.errorCode) {
                            // Both terminal errors still move the chain on to the next step. Only
                            // INVALID_POINT_NUMBER also stops future fetches.
                            ErrorCode.INVALID_POINT_NUMBER, ErrorCode.MAX_RETRIES_REACHED -> {
                                if (it.errorCode == ErrorCode.INVALID_POINT_NUMBER) {
                                    isSDCardCommandInvalid = true
                                }
                                isAnyCommandFired = false
                                wait(1500)
                                getCommsTechnologyNew()
                            }

                            // RETRYING, other error codes and InProgress do not advance the chain.
                            // It moves on only through the branches above.
                            ErrorCode.RETRYING -> {}
                            else -> {}
                        }
                    }

                    CommandResult.InProgress -> {}
                }
            }
        } else stopChain()
    }

    /**
     * Leaves the current step unsent and marks the chain so onResume restarts it from the SD card
     * step.
     */
    private fun stopChain() {
        isCallOngoing = false
        isChainStopped = true
    }

    private fun getCommsTechnologyNew() {
        // Every step checks isActive first, so onPause or back stops the chain at the next step
        // rather than mid-command; onResume starts it again.
        if (!isActive) return stopChain()
        if (!isCommsTechnologyInvalid) {

            isCallOngoing = true
            isAnyCommandFired = true
            SocketHelper.getCommsTechnology {
                when (it) {
                    is CommandResult.Success -> {
                        master.commsTechnology = it.data
                        SessionManager.commsTechnology = master.commsTechnology.check()
                        isAnyCommandFired = false
                        wait(1500)
                        getCommsStatusDataNew()
                    }

                    is CommandResult.Failure -> {
                        when (it.errorCode) {
                            ErrorCode.INVALID_POINT_NUMBER, ErrorCode.MAX_RETRIES_REACHED -> {
                                if (it.errorCode == ErrorCode.INVALID_POINT_NUMBER) {
                                    isCommsTechnologyInvalid = true
                                }
                                isAnyCommandFired = false
                                wait(1500)
                                getCommsStatusDataNew()
                            }

                            ErrorCode.RETRYING -> {}
                            else -> {}
                        }
                    }

                    CommandResult.InProgress -> {}
                }
            }
        } else {
            getCommsStatusDataNew()
        }
    }

    // Keeps polling the comms status while the screen is active
    private fun getCommsStatusDataNew() {
        if (!isActive) return stopChain()
        isCallOngoing = true
        isAnyCommandFired = true
        SocketHelper.loadCommsStatusData {
            when (it) {
                is CommandResult.Success -> {
                    isCallOngoing = false
                    master.commsStatus = it.data
                    SessionManager.commsStatus = master.commsStatus.check(remove = true)
                    runOnUiThread {
                        hideProgress()
                        setConfigData()
                        isAnyCommandFired = false
                        if (pendingAction == PendingAction.REFRESH_MCU_DATA) {
                            performPendingAction()
                            return@runOnUiThread
                        }
                        runBackground { wait(2000); getCommsStatusDataNew() }
                    }
                }

                is CommandResult.Failure -> {
                    // RETRYING keeps isCallOngoing true, so a reload click during retries is still
                    // queued rather than run.
                    if (it.errorCode != ErrorCode.RETRYING) isCallOngoing = false
                    runOnUiThread {
                        hideProgress()
                        when (it.errorCode) {
                            ErrorCode.INVALID_POINT_NUMBER, ErrorCode.MAX_RETRIES_REACHED -> {
                                if (it.errorCode == ErrorCode.INVALID_POINT_NUMBER) {
                                    isCommsStatusInvalid = true
                                }
                                isAnyCommandFired = false
                                if (pendingAction == PendingAction.REFRESH_MCU_DATA) {
                                    performPendingAction()
                                    return@runOnUiThread
                                }
                                runBackground { getCommsStatusDataNew() }
                            }

                            ErrorCode.RETRYING -> {}
                            else -> {}
                        }
                    }
                }

                CommandResult.InProgress -> {}
            }
        }
    }

    /**
     * The MCU config request follows any result except RETRYING, so a failed IP lookup leaves
     * master.ipAddress unchanged and does not block the rest of the refresh. The pause before it
     * comes from Helper.delayMillies(master).
     */
    private fun getIpAddressDataNew() {
        val startTime = Calendar.getInstance().timeInMillis

        isCallOngoing = true
        isAnyCommandFired = true

        SocketHelper.loadIpAddressData {
            when (it) {
                is CommandResult.Success -> {
                    master.ipAddress = it.data
                    // Kept true so reload clicks stay queued while the MCU config request that
                    // follows is running.
                    isCallOngoing = true
                    isAnyCommandFired = false
                    wait(Helper.delayMillies(master))
                    initMCUConfigCall()
                }

                is CommandResult.Failure -> {
                    when (it.errorCode) {
                        ErrorCode.RETRYING -> {}
                        else -> {
                            isAnyCommandFired = false
                            wait(Helper.delayMillies(master))
                            initMCUConfigCall()
                        }
                    }
                }

                CommandResult.InProgress -> {}
            }
        }
    }

    /**
     * Requests the information configuration over UDP with Setting.InformationTC and
     * forSensorConfig false. Either outcome ends in initInfo, so the chain always restarts from
     * the SD card step after a refresh.
     */
    private fun initMCUConfigCall() {
        isCallOngoing = true
        isAnyCommandFired = true
        var startTime = Calendar.getInstance().timeInMillis
        master.loadUDPDataOldTry(
            requestCode = Setting.InformationTC.value,
            forSensorConfig = false
        ) {
            when (it) {
                CommandResult.InProgress -> {}
                is CommandResult.Failure -> {
                    // On failure, the progress dialog is hidden and shown again 1000 ms later,
                    // with another 1000 ms pause before the chain restarts.
                    runOnUiThread { hideProgress() }
                    wait(1000)
                    runOnUiThread { showProgress() }
                    isAnyCommandFired = false
                    startTime = Calendar.getInstance().timeInMillis - startTime
                    wait(1000)
                    initInfo()
                }

                is CommandResult.Success<MasterModel> -> {
                    // The whole model is replaced, so later chain steps write their fields into
                    // the returned model.
                    master = it.data
                    isAnyCommandFired = false
                    wait(500)
                    initInfo()
                }
            }
        }
    }

    /**
     * The queued refresh waits 500 ms on the main looper and then another 500 ms on a background
     * thread before refreshData. isRefreshPressed is set so the restarted SD card step fetches
     * fresh data. For any other pending value, the dialog is hidden and the action is cleared on
     * the UI thread.
     */
    private fun performPendingAction() {
        if (pendingAction == PendingAction.REFRESH_MCU_DATA) {
            runOnUiThread {
                hideProgress()
                isRefreshPressed = true
                pendingAction = null
                if (!isFinishing) showProgress()
                Handler(mainLooper).postDelayed({
                    runBackground {
                        try {
                            isRefreshPressed = true
                            count = 0
                            wait(500)
                            refreshData()
                        } catch (_: Exception) {
                        }
                    }
                }, 500)
            }
            return
        }
        runOnUiThread {
            hideProgress()
            pendingAction = null
        }
    }

    companion object {
        var commsTechnology: String = ""
    }
}
