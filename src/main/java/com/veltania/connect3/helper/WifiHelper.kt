/*
 * Scans for nearby access points whose SSID contains "mcu", tries to join one, and shows a
 * password dialog when joining does not succeed. scanData registers a broadcast receiver and
 * starts a scan. The receiver unregisters itself, filters the results into Signal objects, records
 * the matching current SSID in SessionManager and passes the list to the ActionListener.
 * connectToWifi uses network suggestions and a network request on Android 10 and above, and a
 * WifiConfiguration path below that, which shares SessionManager.networkId with toggleWifi.
 * Callers forward permission results and onPause here, so a granted permission restarts the scan
 * and the receiver is released.
 */
package com.veltania.connect3.helper

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.os.Handler
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.R
import com.veltania.connect3.data.location.GpsUtils
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.LayoutPasswordBinding
import com.veltania.connect3.model.Signal

/**
 * The activity supplies the receiver registration, dialogs and system services, and actionListener
 * receives every scan result list.
 */
class WifiHelper(private val activity: Activity, private val actionListener: ActionListener) {

    private val wifiManager = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    companion object {

        /**
         * Request code that onPermissionResult must match before it reacts to a grant.
         */
        val permissionCode = 101

        /**
         * Any active network counts, not only Wi-Fi, unlike isWiFiConnected; with no active
         * network the safe call yields null and the result is false.
         */
        fun isConnected(): Boolean {
            val cm: ConnectivityManager =
                GridKeyApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            return activeNetwork?.isConnected == true
        }
    }

    /**
     * isGranted requires every one of these, so a single denied permission makes scanData report
     * an empty list.
     */
    private val permissionList = arrayOf(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.CHANGE_WIFI_STATE,
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    /**
     * GpsUtils is asked only when location is off, and the empty callback discards its outcome.
     */
    fun enableGps() {

        val gpsUtils = GpsUtils(activity, activity)
        if (!gpsUtils.isGpsEnabled) {
            gpsUtils.enableGps {}
        }
    }

    fun scanData() {

        // Without permissions the listener still gets a callback, with an empty list, and no scan
        // starts.
        if (!isGranted()) {
            actionListener.onWifiListSuccess(ArrayList())
            return
        }
        // The receiver is registered before startScan so the results broadcast cannot arrive
        // unobserved; each call adds one registration that the receiver removes on its first
        // broadcast.
        activity.registerReceiver(receiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        wifiManager.startScan()
    }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            val mScanResults = wifiManager.scanResults
            val wifiList: ArrayList<Signal> = ArrayList()
            // Unregistering at once means one scanData call produces at most one
            // onWifiListSuccess; later broadcasts are ignored until scanData registers again.
            activity.unregisterReceiver(this)
            if (mScanResults != null && mScanResults.size > 0) {
                for (i in mScanResults.indices) {
                    val info = mScanResults[i]
                    if (info != null) {
                        val data = Signal()
                        data.title = info.SSID.check()
                        data.level = info.level.check()
                        // A Signal is built for every result, but only SSIDs containing "mcu" in
                        // any case are kept, e.g. "MCU_01" is listed and "HomeNet" is dropped.
                        if (info.SSID.check().contains("mcu", true)) {
                            wifiList.add(data)
                        }
                    }
                }
                // The selected network is remembered only when the device is already on a matching
                // SSID; otherwise, and also for an empty scan, it is cleared.
                SessionManager.selectedWifi = if (currentSSID.contains("mcu", true)) currentSSID.check(remove = "\"") else ""
            } else {
                SessionManager.selectedWifi = ""
            }
            actionListener.onWifiListSuccess(wifiList)
        }
    }

    /**
     * Read fresh on every access; the platform usually reports the SSID wrapped in double quotes,
     * which is why the delayed check in connectToWifi compares against a quoted name.
     */
    val currentSSID: String
        get() {
            val wifiInfo = wifiManager.connectionInfo
            return wifiInfo.ssid.check()
        }


    fun connectToWifi(ssid: String, listener: (Boolean) -> Unit) {


        val password = ssid.generatePassword()

        // For an SSID without "mcu" no connection is attempted: the password is shown and listener
        // gets false once the dialog closes.
        if (!ssid.check().contains("mcu", true)) {
            showWifiPassword(password) {
                listener(false)
            }
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //for android version 10 and above
            var isSuccess = false
            val suggestion: WifiNetworkSuggestion = WifiNetworkSuggestion.Builder().setSsid(
                ssid.check()
            ).setWpa2Passphrase(password).build()
            val list = arrayListOf(suggestion)
            // Removing the suggestion first keeps a suggestion left over from an earlier call from
            // making the add report a duplicate instead of success.
            wifiManager.removeNetworkSuggestions(list)
            val status: Int = wifiManager.addNetworkSuggestions(list)
            if (status == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
                val wifiNetworkSpecifier =
                    WifiNetworkSpecifier.Builder()
                        .setSsid(ssid.check())
                        .setWpa2Passphrase(password)
                        .build()

                val request: NetworkRequest = NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                    .setNetworkSpecifier(wifiNetworkSpecifier)
                    .build()

                val connectivityManager =
                    activity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                val mConnectUrlNetworkCallback = object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        super.onAvailable(network)
                        // This runs later, on the callback's thread, after the isSuccess check
                        // below has already run.
                        isSuccess = true
                    }
                }

                // requestNetwork also registers the callback; a second registration would throw.
                connectivityManager.requestNetwork(request, mConnectUrlNetworkCallback)
            }

            // The check runs as soon as requestNetwork returns; in the dialog path the lambda
            // captures the variable, so listener gets isSuccess as it stands when the dialog is
            // dismissed.
            if (isSuccess) {
                listener(true)
            } else {
                showWifiPassword(password) {
                    listener(isSuccess)
                }
            }
            return
        }

        // Already on the requested network with Wi-Fi as the active transport, so the SSID is
        // recorded and success is reported without reconfiguring.
        if (currentSSID.equals(ssid, true) && isWiFiConnected()) {
            SessionManager.selectedWifi = currentSSID
            listener(true)
            return
        }

        if (!wifiManager.isWifiEnabled) {
            wifiManager.isWifiEnabled = true
        }
        // Without fine location the method returns here and listener is never called.
        if (ActivityCompat.checkSelfPermission(
                GridKeyApp.appContext, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        var wifiConfig: WifiConfiguration? = null
        val list = wifiManager.configuredNetworks
        if (list != null && list.size > 0) {
            for (i in list.indices) {
                val item = list[i]
                // Saved configurations store SSIDs quoted, so the bare ssid is wrapped before
                // comparing; if several match, the last one wins.
                if (item.SSID != null && item.SSID == "\"" + ssid + "\"") {
                    wifiConfig = item
                }
            }
        }
        if (wifiConfig == null) {
            wifiConfig = WifiConfiguration()
            wifiConfig.SSID = "\"" + ssid.check() + "\""
            wifiConfig.preSharedKey = "\"" + password + "\""
            // addNetwork returns the new id, or -1 when the configuration is rejected.
            wifiConfig.networkId = wifiManager.addNetwork(wifiConfig)
        }
        // -1 means the configuration could not be added. In that case the previously stored network
        // id stays in use.
        SessionManager.networkId =
            if (wifiConfig.networkId != -1) wifiConfig.networkId else SessionManager.networkId
        // Switches the radio to SessionManager.networkId, which was set just above.
        toggleWifi()

        // give the connection a moment before checking whether it succeeded
        Handler().postDelayed({
            if (currentSSID.equals("\"" + ssid + "\"", true) && isWiFiConnected()) {
                listener(true)
            } else {
                showWifiPassword(password) {
                    listener(false)
                }
            }

        }, 1000)
    }

    /**
     * With isEnable true the stored network is enabled with disableOthers set, so only it is
     * eligible, and Wi-Fi reconnects; with false that network is removed and Wi-Fi turned off.
     */
    fun toggleWifi(isEnable: Boolean = true) {
        if (isEnable) {
            //for enabling the wifi
            wifiManager.isWifiEnabled = true
            wifiManager.disconnect()
            wifiManager.enableNetwork(SessionManager.networkId, true)
            wifiManager.reconnect()
        } else {
            //for disabling the wifi
            wifiManager.disconnect()
            wifiManager.removeNetwork(SessionManager.networkId)
            wifiManager.isWifiEnabled = false
        }

        try {
            // The shell command is also attempted; any exception is printed and ignored, so the
            // outcome depends only on the WifiManager calls above.
            Runtime.getRuntime().exec("svc wifi ${if (isEnable) "enable" else "disable"}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun connectToMCU(listener: (Boolean) -> Unit) {

        var key = ""

        var capabilities: String? = null

        // The last scan result containing "mcu" is chosen; with none, key stays empty and the
        // password comes from an empty string.
        for (scanResult in wifiManager.scanResults) {
            if (scanResult.SSID.check().contains("mcu", true)) {

                key = scanResult.SSID
                capabilities = scanResult.capabilities
            }
        }

        val password = key.generatePassword()

        val canWrite = Settings.System.canWrite(activity)
        // Without write-settings access the system screen is opened and the process binding below
        // is skipped, but configuration still continues.
        if (!canWrite) {
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            intent.data = Uri.parse("package:${activity.packageName}")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
        if (canWrite) {
            val connectivityManager =
                activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val builder = NetworkRequest.Builder()
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)

            connectivityManager.requestNetwork(
                builder.build(), @RequiresApi(Build.VERSION_CODES.M)
                object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        // Binding sends this process's traffic over the first Wi-Fi network that
                        // becomes available; the callback then unregisters so it binds only once.
                        connectivityManager.bindProcessToNetwork(network)
                        connectivityManager.unregisterNetworkCallback(this)
                    }
                })
        }


        //generate an object for connect the wifi
        var conf = WifiConfiguration()
        // Clearing every bit set leaves only the flags chosen by the security branch below.
        conf.allowedAuthAlgorithms.clear()
        conf.allowedGroupCiphers.clear()
        conf.allowedKeyManagement.clear()
        conf.allowedPairwiseCiphers.clear()
        conf.allowedProtocols.clear()
        conf.SSID = java.lang.String.format("\"%s\"", key)
        conf.preSharedKey = java.lang.String.format("\"%s\"", password)

        val networkSecurityChecker = capabilities.check()
        // Substring matching on the capabilities text, e.g. "[WPA2-PSK-CCMP][ESS]", already
        // matches "WPA", so both later WPA checks add no new cases.
        if (networkSecurityChecker.contains("WPA") || networkSecurityChecker.contains("WPA2") || networkSecurityChecker.contains(
                "WPA/WPA2 PSK"
            )
        ) {
            conf.allowedAuthAlgorithms[WifiConfiguration.AuthAlgorithm.OPEN] =
                true
            conf.allowedGroupCiphers[WifiConfiguration.GroupCipher.TKIP] = true
            conf.allowedGroupCiphers[WifiConfiguration.GroupCipher.CCMP] = true
            conf.allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_PSK] = true
            conf.allowedPairwiseCiphers[WifiConfiguration.PairwiseCipher.CCMP] =
                true
            conf.allowedPairwiseCiphers[WifiConfiguration.PairwiseCipher.TKIP] =
                true
            conf.allowedProtocols[WifiConfiguration.Protocol.RSN] = true
            conf.allowedProtocols[WifiConfiguration.Protocol.WPA] = true
            conf.status = WifiConfiguration.Status.ENABLED
        } else if (networkSecurityChecker.contains("WEP")) {
            // WEP uses key slot 0 with the quoted password, accepting open or shared
            // authentication.
            conf.wepKeys[0] = "\"" + password + "\""
            conf.wepTxKeyIndex = 0
            conf.allowedAuthAlgorithms[WifiConfiguration.AuthAlgorithm.OPEN] =
                true
            conf.allowedAuthAlgorithms[WifiConfiguration.AuthAlgorithm.SHARED] =
                true
            conf.allowedKeyManagement[WifiConfiguration.KeyMgmt.NONE] = true
            conf.allowedGroupCiphers[WifiConfiguration.GroupCipher.WEP40] = true
        } else {
            // Neither WPA nor WEP was found, so the network is configured as open.
            conf.allowedKeyManagement[WifiConfiguration.KeyMgmt.NONE] = true
        }
        var netId = -1
        // An existing saved network with the same quoted SSID replaces conf and supplies its id;
        // the last match wins.
        for (savedConfig in wifiManager.configuredNetworks) {
            if (savedConfig.SSID == conf.SSID) {
                netId = savedConfig.networkId
                conf = savedConfig
            }
        }
        if (netId == -1) {
            netId = wifiManager.addNetwork(conf)
            wifiManager.saveConfiguration()
            wifiManager.reconnect()
        }

        // The conditions short-circuit in order, so netId -1 skips disconnect, enable and
        // reconnect; the first call returning false shows the dialog and reports failure.
        if (netId == -1 || !wifiManager.disconnect() || !wifiManager.enableNetwork(
                netId,
                true
            ) || !wifiManager.reconnect()
        ) {
            showWifiPassword(password) {
                listener(false)
            }
            return
        }
        listener(true)
    }


    private fun showWifiPassword(pw: String, listener: () -> Unit = {}) {

        // A blank password has nothing to show, so listener runs at once and no dialog is created.
        if (pw.isBlank()) {
            listener()
            return
        }

        val mDialog = Dialog(activity)
        val binding = DataBindingUtil.inflate<LayoutPasswordBinding>(
            activity.layoutInflater, R.layout.layout_password, null, false
        )
        mDialog.setContentView(binding.root)
        mDialog.setCancelable(true)
        mDialog.setCanceledOnTouchOutside(true)

        binding.tvPassword?.let {
            it.text = pw.check()
        }

        val drawable = ContextCompat.getDrawable(activity, R.drawable.ic_copy)
        binding.tvPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)

        // Tapping the password copies it and dismisses; since cancel and outside taps also
        // dismiss, every path runs the dismiss listener exactly once.
        binding.tvPassword?.let {
            it.setOnClickListener {
                pw.copyToClipboard()
                mDialog.dismiss()
            }
        }

        mDialog.setOnDismissListener {
            listener()
        }

        mDialog.show()
    }

    fun onPermissionResult(requestCode: Int, permission: Array<String>, grantResults: IntArray) {
        if (requestCode == permissionCode) {
            // Only the first grant result is checked; the permission names are not read.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanData()
            }
        }
    }

    fun onPause() {
        try {
            // onReceive may already have unregistered the receiver, and the resulting exception
            // for an unregistered receiver is swallowed.
            activity.unregisterReceiver(receiver)
        } catch (e: Exception) {
        }
    }

    private fun isGranted(): Boolean {
        for (permission in permissionList) {
            // Returns false at the first permission not granted.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    fun isWiFiConnected(): Boolean {
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // On Android 10 and above this checks whether the active network uses Wi-Fi transport, and
        // gives false with no active network; older versions read the Wi-Fi NetworkInfo state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val network = cm.activeNetwork
            val capabilities = cm.getNetworkCapabilities(network)
            return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ?: false
        } else {
            return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnected == true
        }
    }
}
