/*
 * Runs the app's entry screen: a password step, then a Wi-Fi step that finds, selects and joins an
 * MCU access point before opening the next screen. A password matching one of six Setting values
 * swaps the loginBefore layout for loginAfter. It then starts a scan through WifiHelper once
 * runtime permissions and GPS are in place. Results return through the ActionListener callback
 * onWifiListSuccess and fill the device field via setWiFiName. Connect either enters demo mode,
 * joins the chosen network, or, when already on an MCU network, asks the device for its identity
 * and role over SocketHelper. Flags such as ignoreNextAutoRefresh and
 * isReceivedFromSelectionActivity stop onResume from rescanning after a permission dialog or a
 * returned selection.
 */
package com.veltania.connect3.ui.screen.activity

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import com.google.android.material.snackbar.Snackbar
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.data.location.GpsUtils
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.ActivityLoginBinding
import com.veltania.connect3.databinding.DialogScannedDataBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Constant
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.PermissionHelper
import com.veltania.connect3.helper.SocketHelper
import com.veltania.connect3.helper.WifiHelper
import com.veltania.connect3.helper.action
import com.veltania.connect3.helper.applyText
import com.veltania.connect3.helper.afterTextChangedDelayed
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.count
import com.veltania.connect3.helper.hideKeyboard
import com.veltania.connect3.helper.makeString
import com.veltania.connect3.helper.progressDialog
import com.veltania.connect3.helper.runBackground
import com.veltania.connect3.helper.screenIntent
import com.veltania.connect3.helper.setStatusBarTransparent
import com.veltania.connect3.helper.show
import com.veltania.connect3.model.DeviceType
import com.veltania.connect3.model.ErrorCode
import com.veltania.connect3.model.MCUIdentification
import com.veltania.connect3.model.SelectionType
import com.veltania.connect3.model.Setting
import com.veltania.connect3.model.Signal
import java.util.Calendar

class LoginActivity : BaseActivity(), ActionListener {
    private lateinit var binding: ActivityLoginBinding

    /**
     * Shared progress dialog, created once in init; showProgress(true) shows it and hideProgress
     * dismisses it.
     */
    private var pbDialog: Dialog? = null

    private var wifiHelper: WifiHelper? = null

    /**
     * Last scan result delivered to onWifiListSuccess; setWiFiName falls back to the first entry
     * whose title contains "mcu" when the phone is not already on such a network.
     */
    private var wifiList: ArrayList<Signal> = arrayListOf()
    private var animationDrawable: AnimationDrawable? = null

    /**
     * Text record of the device commands and responses, built up across
     * fetchFactoryHardwareIdentity, fetchFactoryMCURole and redirectAfterLoginCommand.
     */
    private var loginCommandSummary: String = ""
    /**
     * Limits automatic GPS prompts to one per activity instance; a manual refresh still prompts.
     */
    private var hasAskedGpsAutomatically = false
    /**
     * Same one-time limit for the automatic Wi-Fi permission request, so the automatic refresh in
     * onResume does not keep reopening the system dialog.
     */
    private var hasAskedWifiPermissionAutomatically = false
    /**
     * Set when the permission result arrives, because the system dialog pauses and resumes the
     * activity; onResume then skips one automatic refresh and clears the flag.
     */
    private var ignoreNextAutoRefresh = false
    /**
     * Set when a device name comes back from the selection or scanner screen, so the next onResume
     * keeps that name instead of rescanning over it.
     */
    private var isReceivedFromSelectionActivity = false
    private lateinit var permissionHelper: PermissionHelper
    /**
     * Callback built in startWifiScan and held until onRequestPermissionsResult forwards the
     * result to it; cleared afterwards so each result is handled once.
     */
    private var pendingPermissionCallback: PermissionHelper.PermissionCallback? = null
    private val WIFI_PERMISSION_REQUEST_CODE = 1010

    /**
     * All five must be granted for a scan to start; any single denial sends the callback into its
     * denial branch.
     */
    private val wifiPermissions = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.CHANGE_WIFI_STATE,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding must exist before init and addListener, which both reach into the loginBefore
        // and loginAfter layouts.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login)
        applyInsetsTo(binding.root, true)
        setStatusBarTransparent()
        init()
        addListener()
        changeBackImage()
    }

    /**
     * Always starts on the password layout, whatever was remembered, and runs a partial refresh so
     * a connection to an MCU network is noticed early.
     */
    private fun init() {
        permissionHelper = PermissionHelper(this)
        SessionManager.isAutoUpdate = false
        count = 0
        pbDialog = progressDialog()
        wifiHelper = WifiHelper(this, this)
        showLayout(false)
        refresh(false)
    }

    private fun addListener() {
        binding.loginAfter.clSelect.setOnClickListener(clickListener)
        binding.loginAfter.ivRefresh.setOnClickListener(clickListener)
        binding.loginAfter.ivDropDown.setOnClickListener(clickListener)
        binding.loginAfter.tvWifiHint.setOnClickListener(clickListener)
        binding.loginBefore.btnAuth.setOnClickListener(clickListener)
        binding.loginAfter.btnConnect.setOnClickListener(clickListener)
        binding.loginAfter.btnDataCenter.setOnClickListener(clickListener)
        binding.loginAfter.ivCamera.setOnClickListener(clickListener)

        // The auth button is enabled only while the field holds at least one character; the check
        // runs after the delayed text-change callback.
        binding.loginBefore.edtPassword.afterTextChangedDelayed({
            binding.loginBefore.btnAuth.isEnabled = binding.loginBefore.edtPassword.text.makeString().length > 0
        })
    }

    /**
     * A full refresh always scans. A partial one skips the scan when the current SSID already
     * contains "mcu" (case-insensitive) and only shows that name. Example: on network "MCU_A1" a
     * partial refresh hides the spinner and writes "MCU_A1" to the field without scanning.
     */
    private fun refresh(fullRefresh: Boolean = true) {
        if (fullRefresh) {
            showProgress()
            startWifiScan(false)
        } else {
            if (wifiHelper?.currentSSID.check().contains("mcu", true)) {
                hideProgress()
                setWiFiName()
            } else {
                showProgress()
                startWifiScan(true)
            }
        }
    }

    /**
     * The auto flag marks refreshes the user did not request: those stay silent on denial and ask
     * for permission or GPS at most once.
     */
    private fun startWifiScan(auto: Boolean) {
        if (wifiHelper == null) return

        pendingPermissionCallback = object : PermissionHelper.PermissionCallback {
            override fun onPermissionResult(result: Map<String, Boolean>) {
                // Any false entry counts as denial; the manual path reports it, the automatic path
                // only stops the spinner.
                if (result.values.any { !it }) {
                    if (!auto) showMessage(getString(R.string.permission_denied))
                    hideProgress()
                    return
                }
                checkGpsThenScan(auto)
            }

            override fun permissionDeclined() {
                showMessage(getString(R.string.permission_denied))
            }

            // Reached when permission can no longer be asked in-app, so the user is sent to the
            // app's system settings page.
            override fun onPermissionSetting(result: Map<String, Boolean>) {
                hideProgress()
                showWifiPermissionSettingsDialog()
            }
        }

        // The callback is built before this check, but it is only used when a request is actually
        // made; with everything granted the flow goes straight to the GPS check.
        if (!permissionHelper.isPermissionGranted(wifiPermissions)) {
            // Second and later automatic attempts end quietly here, so a denied user is not asked
            // again on every resume.
            if (auto && hasAskedWifiPermissionAutomatically) {
                hideProgress()
                return
            }
            if (auto) hasAskedWifiPermissionAutomatically = true
            permissionHelper.requestPermissions(
                wifiPermissions,
                WIFI_PERMISSION_REQUEST_CODE,
                pendingPermissionCallback!!
            )
            return
        }

        checkGpsThenScan(auto)
    }

    /**
     * Scanning is done only with GPS on. When it is off, enableGps is called with a continuation
     * that scans if the user turned it on, otherwise shows a message and asks once more.
     */
    private fun checkGpsThenScan(auto: Boolean) {
        val gpsUtils = GpsUtils(this, this)

        if (gpsUtils.isGpsEnabled) {
            wifiHelper?.scanData()
            return
        }

        // Only automatic refreshes are held back after the first prompt; a manual refresh always
        // reaches enableGps.
        if (auto && hasAskedGpsAutomatically) {
            hideProgress()
            return
        }

        hasAskedGpsAutomatically = true
        gpsUtils.enableGps {
            if (gpsUtils.isGpsEnabled) {
                wifiHelper?.scanData()
            } else {
                showMessage(getString(R.string.gps_required_message))
                // This second prompt's continuation scans without checking the GPS state again.
                gpsUtils.enableGps {
                    wifiHelper?.scanData()
                }
            }
        }
    }

    private fun showWifiPermissionSettingsDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.app_name))
            .setMessage(getString(R.string.permission_permanently_denied))
            .setPositiveButton(getString(R.string.open_settings)) { _, _ ->
                startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", packageName, null)
                    )
                )
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * With isPb true the modal dialog shows the given message; otherwise only the refresh icon
     * spins. Work runs on the UI thread because socket callbacks call this from a background
     * thread.
     */
    private fun showProgress(isPb: Boolean = false, message: String = getString(R.string.please_wait)) {
        if (!isFinishing) {
            runOnUiThread {
                if (isPb) {
                    if (!isFinishing) {
                        // The message is written before the dialog is shown, so a retry notice
                        // replaces the earlier text on the same dialog.
                        pbDialog?.findViewById<TextView>(R.id.pbMessage)?.text = message
                        try {
                            pbDialog?.action()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    binding.loginAfter.ivRefresh.startAnimation(
                        AnimationUtils.loadAnimation(
                            this@LoginActivity,
                            R.anim.rotate_clock
                        )
                    )
                }
            }
        }
    }

    /**
     * Clears both progress forms at once, whichever was shown, so callers need not track which one
     * is active.
     */
    private fun hideProgress() {
        if (!isFinishing) {
            runOnUiThread {
                pbDialog?.action(true)
                binding.loginAfter.ivRefresh.clearAnimation()
            }
        }
    }

    /**
     * Priority order: the connected SSID with quotes stripped, else the first scanned title
     * containing "mcu", else the placeholder hint. If the list has entries but none match, the
     * field is left unchanged.
     */
    private fun setWiFiName() {
        if (wifiHelper?.currentSSID.check().contains("mcu", true)) {
            binding.loginAfter.tvWifiHint.text = wifiHelper?.currentSSID.check(remove = "\"")
        } else if (wifiList.size > 0) {
            for (signal in wifiList) {
                if (signal.title.contains("mcu", true)) {
                    binding.loginAfter.tvWifiHint.text = signal.title.check()
                    break
                }
            }
        } else {
            binding.loginAfter.tvWifiHint.hint = getString(R.string.wifi_hint)
        }
    }

    /**
     * The default argument reads canScan, so a remembered valid password leads straight to the
     * Wi-Fi layout.
     */
    private fun showLayout(showLoginAfter: Boolean = canScan) {
        hideKeyboard()
        if (showLoginAfter) {
            binding.loginAfter.clLogin.visibility = View.VISIBLE
            binding.loginBefore.clRootAuthenticate.visibility = View.GONE
            binding.loginAfter.tvVersionAfter.text = Helper.getDisplayableVersion(this)
        } else {
            binding.loginBefore.clRootAuthenticate.visibility = View.VISIBLE
            binding.loginAfter.clLogin.visibility = View.GONE
            // Refills the field from the remembered password so the user only has to tap the auth
            // button.
            if (SessionManager.isRemeber) {
                binding.loginBefore.cbRem.isChecked = true
                binding.loginBefore.edtPassword.applyText(SessionManager.masterPassword)
            }
            binding.loginBefore.tvVersionBefore.text = Helper.getDisplayableVersion(this)
        }
    }

    /**
     * Only the message is used; every call ends in the show helper whatever isSuccess and view
     * hold.
     */
    private fun showMessage(
        message: String,
        isSuccess: Boolean = false,
        view: View? = findViewById(R.id.snackBar)
    ) {
        show(message)
    }

    /**
     * WifiHelper calls this when a scan finishes; the list is replaced, not merged.
     */
    override fun onWifiListSuccess(scanResult: ArrayList<Signal>) {
        wifiList = scanResult
        hideProgress()
        setWiFiName()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == WIFI_PERMISSION_REQUEST_CODE) {
            // Set before forwarding, since the resume caused by the permission dialog may come
            // before or after the callback's own work.
            ignoreNextAutoRefresh = true
            pendingPermissionCallback?.let {
                permissionHelper.onRequestPermissionsResult(
                    requestCode,
                    arrayOf(*permissions),
                    grantResults,
                    it
                )
            }
            // Cleared even with no callback present, so a stale request can never receive a later
            // result.
            pendingPermissionCallback = null
        }
    }

    private fun changeBackImage() {
        // The cast expects the root layout background to be an AnimationDrawable and throws
        // ClassCastException otherwise; onResume starts it and onPause stops it.
        animationDrawable = binding.clRootLogin.background as AnimationDrawable
        animationDrawable?.setEnterFadeDuration(2000)
        animationDrawable?.setExitFadeDuration(2000)
    }

    /**
     * True when the stored master password equals any of six configured Setting values; it holds
     * only while the password is remembered, since btnAuth stores an empty string otherwise.
     */
    private val canScan: Boolean
        get() = Setting.OneTimeUnlockCode.value == SessionManager.masterPassword ||
                Setting.GridKeyAdminPswd.value == SessionManager.masterPassword ||
                Setting.GridKeyAdminPswd2.value == SessionManager.masterPassword ||
                Setting.RegionDepotPSWD.value == SessionManager.masterPassword ||
                Setting.ReportingPeriodPSWD.value == SessionManager.masterPassword ||
                Setting.ReportingPeriodPSWD2.value == SessionManager.masterPassword

    /**
     * Direct device queries are used only when the field shows a real MCU name, the phone's
     * current SSID also contains "mcu", and Wi-Fi reports connected. Example: field "MCU_A1" and
     * SSID "MCU_B2" still give true, since names are not compared with each other.
     */
    private val callSocket: Boolean
        get() {
            var isValidSelectedDevice = false
            var isValidConnectedDevice = false
            val selectedDevice: String = binding.loginAfter.tvWifiHint.text.toString().check()

            // Ignore an empty selection and the placeholder texts
            if (selectedDevice.isNotEmpty() &&
                selectedDevice != getString(R.string.wifi_searching) &&
                selectedDevice != getString(R.string.wifi_hint)
            ) {
                // Check if the device name contains "mcu" to identify MCU devices
                if (selectedDevice.contains("mcu", true)) {
                    isValidSelectedDevice = true
                }
            }

            val connectedDevice: String = wifiHelper?.currentSSID.check()
            // Check if the connectedDevice contains "mcu" (case-insensitive)
            if (connectedDevice.isNotEmpty() && connectedDevice.contains("mcu", true)) {
                isValidConnectedDevice = true
            }

            // Call socket only if both the selected and the connected network are MCUs and Wi-Fi is connected
            if (isValidSelectedDevice &&
                isValidConnectedDevice &&
                wifiHelper?.isWiFiConnected() ?: false
            ) {
                return true
            }

            return false
        }

    /**
     * Single listener for all buttons, dispatched by view id.
     */
    private val clickListener = View.OnClickListener { view ->
        when (view?.id) {
            R.id.ivRefresh -> {
                // Manual refresh by the user is a full refresh
                refresh()
            }

            R.id.ivCamera -> {
                val intent = Intent(this, ScannerActivity::class.java)
                // The scanner's result is handled in onActivityResult under REQ_SCANNED_MCU.
                startActivityForResult(intent, Constant.REQ_SCANNED_MCU)
            }

            R.id.btnAuth -> {
                // Clears the previous session before the new password is stored, so a failed
                // attempt also leaves the user logged out.
                SessionManager.logout()

                SessionManager.currentPassword = binding.loginBefore.edtPassword.text.makeString()
                if (binding.loginBefore.cbRem.isChecked) {
                    SessionManager.isRemeber = true
                    SessionManager.masterPassword = binding.loginBefore.edtPassword.text.makeString()
                } else {
                    SessionManager.isRemeber = false
                    SessionManager.masterPassword = ""
                }

                // The typed text must match one of the same six values canScan checks; on mismatch
                // the Wi-Fi layout stays hidden.
                if (!(binding.loginBefore.edtPassword.text.makeString() == Setting.OneTimeUnlockCode.value ||
                            binding.loginBefore.edtPassword.text.makeString() == Setting.GridKeyAdminPswd.value ||
                            binding.loginBefore.edtPassword.text.makeString() == Setting.GridKeyAdminPswd2.value ||
                            binding.loginBefore.edtPassword.text.makeString() == Setting.RegionDepotPSWD.value ||
                            binding.loginBefore.edtPassword.text.makeString() == Setting.ReportingPeriodPSWD.value ||
                            binding.loginBefore.edtPassword.text.makeString() == Setting.ReportingPeriodPSWD2.value)
                ) {
                    showMessage(getString(R.string.error_wrong, "Password"))
                    return@OnClickListener
                }

                showLayout(true)
                refresh()
            }

            // Three routes in order: demo mode, a direct device query when already on the selected
            // MCU network, or joining the selected network first.
            R.id.btnConnect -> {
                GridKeyApp.isErrorDialogVisible = false
                // Any field text containing the localised demo word, in any case, counts as demo;
                // no network is used then.
                if (binding.loginAfter.tvWifiHint.text.toString().trim().lowercase()
                        .contains(getString(R.string.demo).lowercase(), true)
                ) {
                    SessionManager.isDemo = true
                    // Only the exact text "Demo_MCU106" picks MCU_106; every other demo name
                    // becomes MCU_318.
                    GridKeyApp.connectedDevice =
                        if (binding.loginAfter.tvWifiHint.text.toString() == "Demo_MCU106")
                            DeviceType.MCU_106
                        else
                            DeviceType.MCU_318
                    screenIntent()
                } else {
                    SessionManager.isDemo = false
                    // Device queries block on the socket, so they run on a background thread;
                    // their callbacks return to the UI through runOnUiThread.
                    if (callSocket) {
                        runBackground {
                            fetchFactoryHardwareIdentity()
                        }
                    } else if (binding.loginAfter.tvWifiHint.text.toString()
                            .check().length != 12 && !(binding.loginAfter.tvWifiHint.text.toString()
                            .contains("mcu_", true) && binding.loginAfter.tvWifiHint.text.toString()
                            .check().length == 16)
                    ) {
                        // Shown when the name is neither 12 characters long nor a 16-character
                        // name containing "mcu_"; names that pass these length rules go on to a
                        // join attempt.
                        Snackbar.make(
                            binding.clRootLogin,
                            R.string.invalid_mcu_device_err,
                            Snackbar.LENGTH_LONG
                        ).show()
                    } else {
                        // The callback gets the join outcome. On success the name is stored and
                        // the next screen opens; on failure the system Wi-Fi settings open so the
                        // user can join by hand.
                        showProgress(true)
                        wifiHelper?.connectToWifi(binding.loginAfter.tvWifiHint.text.toString()
                            .check()) { isConnected ->
                            if (isConnected) {
                                SessionManager.selectedWifi = binding.loginAfter.tvWifiHint.text.toString().check()
                                // Adds the network to the recent-networks list.
                                addToConnectedWifiList(SessionManager.selectedWifi)
                                screenIntent()
                                // Ends this activity and all those below it in the task, so back
                                // does not return to login.
                                finishAffinity()
                            } else {
                                val intent = Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)
                                startActivity(intent)
                            }
                            hideProgress()
                            setWiFiName()
                        }
                    }
                }
            }

            // The selection screen returns its choice under REQ_SELECTION_MCU.
            R.id.ivDropDown -> {
                val selectionIntent = Intent(this@LoginActivity, SelectionActivity::class.java)
                selectionIntent.putExtra("selectionType", SelectionType.Both.toString())
                startActivityForResult(selectionIntent, Constant.REQ_SELECTION_MCU)
            }

            R.id.btnDataCenter -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://datacenter.example/")))
            }
        }
    }

    /**
     * Stops the spinner, lets WifiHelper pause its own work and halts the background animation
     * while the screen is hidden.
     */
    override fun onPause() {
        super.onPause()
        hideProgress()
        wifiHelper?.onPause()
        if (animationDrawable?.isRunning.check()) {
            animationDrawable?.stop()
        }
    }

    override fun onResume() {
        super.onResume()
        // Auto-refresh runs only on the visible Wi-Fi layout with a valid password, when the saved
        // network differs from the current SSID, and not right after a permission dialog or a
        // returned selection.
        if (!ignoreNextAutoRefresh &&
            binding.loginAfter?.clLogin?.visibility == View.VISIBLE &&
            canScan &&
            SessionManager.selectedWifi.check() != wifiHelper?.currentSSID.check() &&
            !isReceivedFromSelectionActivity) {
            refresh(false)
        }
        // Both one-shot flags are cleared on every resume, so each suppresses at most one refresh.
        ignoreNextAutoRefresh = false
        isReceivedFromSelectionActivity = false
        if (!animationDrawable?.isRunning.check()) {
            animationDrawable?.start()
        }
    }
    /**
     * Hardware identity from the first device query, kept until fetchFactoryMCURole combines it
     * with the role.
     */
    private var factoryHardwareIdentity: String = ""
    /**
     * Role text from the second query; it is parsed with toInt, so any non-numeric text throws
     * NumberFormatException there.
     */
    private var factoryMCURole: String = ""

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored, including a cancelled GPS request.
        if (resultCode != RESULT_OK) return

        when (requestCode) {
            Constant.GPS_PERMISSION -> refresh()

            Constant.REQ_SELECT -> {
                hideProgress()
                setWiFiName()
            }

            // setWiFiName runs first and the returned name then overwrites it, so the user's
            // choice wins over the scanned name.
            Constant.REQ_SELECTION_MCU -> {
                hideProgress()
                setWiFiName()
                val selectedMcuDevice = data?.getStringExtra("selectedMcuDevice")
                if (selectedMcuDevice != null) {
                    binding.loginAfter.tvWifiHint.text = selectedMcuDevice
                    isReceivedFromSelectionActivity = true
                }
            }

            Constant.REQ_SCANNED_MCU -> {
                hideProgress()
                setWiFiName()
                val scannedMcuDevice = data?.getStringExtra("scannedMcuDevice")
                if (scannedMcuDevice != null) {
                    binding.loginAfter.tvWifiHint.text = scannedMcuDevice
                    isReceivedFromSelectionActivity = true
                    // Each missing extra shows as "-" in the dialog.
                    val scannedCustomerCode = data?.getStringExtra("scannedCustomerCode") ?: "-"
                    val scannedProjectCode = data?.getStringExtra("scannedProjectCode") ?: "-"
                    val scannedHardwareStandard = data?.getStringExtra("scannedHardwareStandard") ?: "-"
                    showScannedData(scannedMcuDevice, scannedCustomerCode, scannedProjectCode, scannedHardwareStandard)
                }
            }
        }
    }

    /**
     * Shows the scanned code's fields in a modal dialog that closes only through its close button;
     * this local binding shadows the activity's binding inside the method.
     */
    private fun showScannedData(scannedMcuDevice: String, scannedCustomerCode: String, scannedProjectCode: String, scannedHardwareStandard: String) {
        val dialog = Dialog(this)
        val binding = DataBindingUtil.inflate<DialogScannedDataBinding>(
            layoutInflater,
            R.layout.dialog_scanned_data,
            null,
            false
        )

        dialog.setContentView(binding.root)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The leading space separates each value from its label in the layout.
        binding.tvSerialNumber?.text = " $scannedMcuDevice"
        binding.tvCustomerCode?.text = " ${scannedCustomerCode.replaceKeywords()}"
        binding.tvProjectCode?.text = " $scannedProjectCode"
        binding.tvHardwareStandard?.text = " ${scannedHardwareStandard.replaceKeywords()}"

        binding.tvClose?.setOnClickListener {
            dialog.action(true)
        }
        // Touch outside and back both do nothing, so the close button is the only way out.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Whole-word regex replacements. Because "_" is a word character, the first pattern does not
     * match inside the longer token, so the second still applies to it.
     */
    private fun String.replaceKeywords(): String {
        return replace("\\bWPD\\b".toRegex(), "NGED")
            .replace("\\bWPD_PREM\\b".toRegex(), "NGEDPREM")
    }

    /**
     * Keeps at most ten distinct networks. Example: with ten stored, a new one removes the first
     * element in iteration order and is then added, leaving ten. A name already present changes
     * nothing.
     */
    private fun addToConnectedWifiList(selectedWifi: String) {
        val connectedWifiList = getConnectedWifiList()
        if (!connectedWifiList.contains(selectedWifi)) {
            if (connectedWifiList.size > 9) {
                val firstElement = connectedWifiList[0]
                connectedWifiList.remove(firstElement)
            }
            connectedWifiList.add(selectedWifi)
        }
        // Writes back only when non-empty; after a call it always holds at least the new name.
        if (connectedWifiList.size != 0) {
            SessionManager.connectedWifiList = connectedWifiList.toSet()
        }
    }

    /**
     * Copies the stored set into a mutable list and returns an empty list when nothing is stored.
     */
    private fun getConnectedWifiList() : ArrayList<String> {
        val connectedWifiList = SessionManager.connectedWifiList
        val connectedWifiListTemp: ArrayList<String> = arrayListOf()
        connectedWifiList?.let {
            for (wifi in it.iterator()) {
                connectedWifiListTemp.add(wifi)
            }
        }
        return connectedWifiListTemp
    }

    /**
     * Identifies the MCU in one query: Success goes to redirectAfterLoginCommand with its Triple,
     * InProgress shows the dialog, and RETRYING failures keep it open with a retry message.
     */
    private fun getMCUHardwareVersionAndLogin() {
        var startTime = Calendar.getInstance().timeInMillis
        SocketHelper.identifyMCU {
            when (it) {
                is CommandResult.Success -> {
                    redirectAfterLoginCommand(it)
                    startTime = Calendar.getInstance().timeInMillis - startTime
                }

                CommandResult.InProgress -> {
                    runOnUiThread {
                        showProgress(true)
                    }
                }

                is CommandResult.Failure -> {
                    // The dialog is hidden first and reopened only for RETRYING, so other failures
                    // leave no dialog behind the error message.
                    hideProgress()
                    if (it.errorCode == ErrorCode.RETRYING) {
                        showProgress(true, getString(R.string.please_wait_retry))
                    } else {
                        startTime = Calendar.getInstance().timeInMillis - startTime
                        Helper.showErrorMessage(it.errorMessage, this)
                    }
                }
            }
        }
    }

    /**
     * First of two chained queries; the role query starts only from this one's Success branch, so
     * the two never overlap.
     */
    private fun fetchFactoryHardwareIdentity() {
        // Holds the start time here; fetchFactoryMCURole later turns it into elapsed milliseconds.
        // Example: start 1000, end 1450 leaves 450.
        commandOneTime = Calendar.getInstance().timeInMillis
        var startTime = Calendar.getInstance().timeInMillis
        runOnUiThread { }
        SocketHelper.getFactoryHardwareIdentity{

            when (it) {
                CommandResult.InProgress -> {
                    showProgress(true, getString(R.string.fetching_device_identity))
                }

                is CommandResult.Success -> {
                    val mcuIdentificationCommand =
                        "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.InfoTC.value}${Setting.Separator.value}${MCUIdentification.FACTORY_HARDWARE_IDENTITY.key}${Setting.Query.value}"
                    loginCommandSummary = "factory HW Identity\nCommand: $mcuIdentificationCommand\nResponse: ${it.data}"

                    // The processed response, not the raw one, is what identifyMCUDeviceType later
                    // receives.
                    factoryHardwareIdentity = it.data.check("318", true)

                    val endTime = Calendar.getInstance().timeInMillis
                    startTime = endTime - startTime

                    // Sleeps the callback's thread for 200 ms before the next query; it runs off
                    // the main thread, so the UI is not blocked.
                    wait(200)
                    fetchFactoryMCURole()

                }

                is CommandResult.Failure -> {
                    hideProgress()
                    try {
                        if (it.errorCode == ErrorCode.RETRYING) {
                            showProgress(true, getString(R.string.please_wait_retry))
                        } else {
                            val endTime = Calendar.getInstance().timeInMillis
                            startTime = endTime - startTime
                            Helper.showErrorMessage(it.errorMessage, this)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Second query. Its Success combines the stored identity with the parsed role to set the
     * connected device type, then redirects.
     */
    private fun fetchFactoryMCURole() {
        var startTime = Calendar.getInstance().timeInMillis
        runOnUiThread { }

        SocketHelper.getFactoryMCURole{
            when (it) {
                CommandResult.InProgress -> {
                }

                is CommandResult.Success -> {
                    hideProgress()
                    val mcuRoleCommand =
                        "${Setting.UnlockCode.value}${Setting.Separator.value}${Setting.InfoTC.value}${Setting.Separator.value}${MCUIdentification.FACTORY_MCU_ROLE.key}${Setting.Query.value}"
                    loginCommandSummary += "\n\nFactory MCU Role\nCommand: $mcuRoleCommand\nResponse: ${it.data}"

                    factoryMCURole = it.data.check("0", true)
                    val endTime = Calendar.getInstance().timeInMillis
                    startTime = endTime - startTime
                    commandOneTime = Calendar.getInstance().timeInMillis - commandOneTime
                    // Needs factoryHardwareIdentity from the earlier step; calling this method on
                    // its own would use an empty identity.
                    GridKeyApp.connectedDevice = DeviceType.identifyMCUDeviceType(factoryHardwareIdentity, factoryMCURole.toInt())

                    runOnUiThread {
                        redirectAfterLoginCommand()
                    }
                }

                is CommandResult.Failure -> {
                    hideProgress()
                    try {
                        if (it.errorCode == ErrorCode.RETRYING) {
                            showProgress(true, getString(R.string.please_wait_retry))
                        } else {
                            val endTime = Calendar.getInstance().timeInMillis
                            startTime = endTime - startTime
                            Helper.showErrorMessage(it.errorMessage, this)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * With no argument, the device type comes from GridKeyApp.connectedDevice and a fixed
     * "Connected" text; with a Success, from the Triple's first and second values.
     */
    private fun redirectAfterLoginCommand (commandResult:CommandResult.Success<Triple<DeviceType, String, String>>? = null) {
        val commandType =  commandResult?.data?.first ?: GridKeyApp.connectedDevice
        val commandResponse =  commandResult?.data?.second ?: if(GridKeyApp.connectedDevice == DeviceType.MCU_106) "MCU 106 Connected" else "MCU 318 Connected"
        // The third value is read as a comma-separated pair; fewer than two parts makes get(1)
        // throw IndexOutOfBoundsException.
        val major = commandResult?.data?.third?.split(",")?.get(0)
        val minor = commandResult?.data?.third?.split(",")?.get(1)

        // Stores the device type and the field's network name, then opens the next screen and
        // closes the login task on the UI thread.
        runOnUiThread {
            loginCommandSummary += "\n\nMCUHWVersion: $commandResponse\nconnected device = ${commandType.deviceName}"

            GridKeyApp.connectedDevice = commandType
            SessionManager.selectedWifi = binding.loginAfter.tvWifiHint.text.toString().check()

            hideProgress()

            screenIntent()
            finishAffinity()
        }
    }


    /**
     * Sleeps the calling thread; on interruption it sets the interrupt flag again so callers can
     * still see it.
     */
    fun wait(ms: Int) {
        try {
            Thread.sleep(ms.toLong())
        } catch (ex: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }
    /**
     * Holds a start timestamp during the query chain and, after a successful role query, the
     * elapsed milliseconds.
     */
    var commandOneTime: Long = 0L
}
