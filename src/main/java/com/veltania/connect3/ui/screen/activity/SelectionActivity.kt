/*
 * Shows a list of Wi-Fi signal titles and returns the tapped title to the caller as
 * "selectedMcuDevice". The "selectionType" extra decides how wifiList is filled: from
 * SessionManager's connected list, from a WifiHelper scan whose results are handled in
 * onWifiListSuccess, or from both merged by title. onResume, swipe-to-refresh and a successful GPS
 * result all call refresh. Every load path ends in hideProgress, which adds demo entries when none
 * are present, sets the empty view and pushes wifiList to the adapter. wifiList is the one shared
 * list that these methods replace or extend.
 */
package com.veltania.connect3.ui.screen.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltania.connect3.R
import com.veltania.connect3.data.location.GpsUtils
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.ActivitySelectionBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Constant
import com.veltania.connect3.helper.WifiHelper
import com.veltania.connect3.helper.action
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.customSnackBar
import com.veltania.connect3.helper.progressDialog
import com.veltania.connect3.helper.setStatusBarTransparent
import com.veltania.connect3.model.SelectionType
import com.veltania.connect3.model.Signal
import com.veltania.connect3.model.SnackBarType
import com.veltania.connect3.ui.adapter.SelectionAdapter
import java.util.Locale

class SelectionActivity : BaseActivity(),
    ActionListener {

    private lateinit var binding: ActivitySelectionBinding
    private val viewPool = RecyclerView.RecycledViewPool()

    /**
     * Kept as the type when the intent has no "selectionType" extra or an unrecognised one.
     */
    private var selectionType = SelectionType.WifiScanMCU
    private var wifiList = ArrayList<Signal>()
    private var selectionAdapter: SelectionAdapter? = null
    private var wifiHelper: WifiHelper? = null
    private var pbDialog: Dialog? = null
    private var activity: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_selection)
        applyInsetsTo(binding.root)
        activity = this
        setStatusBarTransparent()
        init()
        addListener()
    }

    private fun init() {
        pbDialog = progressDialog()
        wifiHelper = WifiHelper(this, this)
        binding.rvWifiSelection?.apply {
            layoutManager = LinearLayoutManager(this@SelectionActivity)
            setRecycledViewPool(viewPool)
            // The adapter starts with the same wifiList instance. When wifiList is later replaced,
            // the adapter only sees the new list through update in hideProgress.
            selectionAdapter = SelectionAdapter(this@SelectionActivity, wifiList, this@SelectionActivity)
            adapter = selectionAdapter
        }
        // Read the requested selection type
        if (intent != null && intent.hasExtra("selectionType")) {
            // The extra is matched against the enum's toString names.
            when (intent.getStringExtra("selectionType").check()) {
                SelectionType.WifiScanMCU.toString() -> { selectionType = SelectionType.WifiScanMCU }
                SelectionType.ConnectedMCU.toString() -> { selectionType = SelectionType.ConnectedMCU }
                SelectionType.Both.toString() -> { selectionType = SelectionType.Both }
            }
        }
        binding.emptyLayout.emptyView?.text = getString(R.string.error_empty, "wifi service provider")
    }

    private fun addListener() {
        binding.swipeRefresh?.setOnRefreshListener {
            // If GPS is off, a request to enable it is made, but the refresh goes ahead without
            // waiting for the answer.
            val gpsUtils = GpsUtils(this, this)
            if (!gpsUtils.isGpsEnabled){
                gpsUtils.enableGps { }
            }
            refresh()
        }
        binding.toolbar.ivBack?.setOnClickListener { finish() }
    }

    private fun refresh() {
        // Shows the swipe spinner, because isPb defaults to false, not the dialog.
        showProgress()
        if (selectionType == SelectionType.ConnectedMCU) {
            if (connectedWifiList == null && connectedWifiList?.size == 0) return
            // ConnectedMCU takes the list built from the session and shows it at once, with no
            // scan.
            wifiList = connectedWifiList!!
            hideProgress()
        } else if (selectionType == SelectionType.WifiScanMCU){
            wifiHelper?.scanData()
        } else if (selectionType == SelectionType.Both) {
            // Both shows the session entries first, then starts a scan whose results
            // onWifiListSuccess merges in.
            if (connectedWifiList != null || connectedWifiList?.size != 0) {
                wifiList = connectedWifiList!!
                hideProgress()
            }
            wifiHelper?.scanData()
        }
    }

    private fun showProgress(isPb: Boolean = false) {
        if (isPb) { pbDialog.action() }
        else binding.swipeRefresh?.isRefreshing = true
    }

    private fun hideProgress() {
        binding.swipeRefresh?.isRefreshing = false
        pbDialog.action(true)
        // Demo entries are added before the empty check, so they count toward the list size.
        addDemo()
        if (wifiList.size > 0) { binding.emptyLayout.emptyView?.visibility = View.GONE }
        else binding.emptyLayout.emptyView?.visibility = View.VISIBLE
        selectionAdapter?.update(wifiList)
    }

    private fun addDemo() {
        // Locale.ROOT makes lowercasing independent of the device locale, so the "demo" match is
        // case-insensitive and gives the same result everywhere.
        val scanDemo = wifiList
            .filter { item -> item.title.lowercase(Locale.ROOT)
                .contains("demo") }
        // The two entries are added only when no title contains "demo", so calling hideProgress
        // again does not duplicate them.
        if (scanDemo.isEmpty()){
            wifiList.add(Signal("Demo_MCU106"))
            wifiList.add(Signal("Demo_MCU318"))
        }
    }

    override fun onClick(position: Int) {
        showProgress()

        if (selectionType == SelectionType.ConnectedMCU) {
            val intent = Intent()
            // position indexes wifiList, which matches the adapter's rows as of the last update.
            intent.putExtra("selectedMcuDevice", wifiList[position].title)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else { //WifiScanMCU, Both
            val intent = Intent().apply { putExtra("selectedMcuDevice", wifiList[position].title) }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun onWifiListSuccess(scanResult: ArrayList<Signal>) {
        if (selectionType == SelectionType.WifiScanMCU) {
            // WifiScanMCU replaces the whole list with the scan result.
            if (wifiList != null) wifiList = scanResult
        } else if (selectionType == SelectionType.Both) {
            if (wifiList != null) {
                // Both merges by title and skips any title already present. For example, session
                // ["A"] plus scan ["A","B"] gives ["A","B"].
                scanResult.forEach { item ->
                    if (wifiList.size == 0) wifiList.add(item)
                    else if (!wifiList.any { it.title == item.title }) wifiList.add(item)
                }
            }
        }
        hideProgress()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The spread builds an Array<String> from the Array<out String> that WifiHelper's method
        // receives.
        wifiHelper?.onPermissionResult(requestCode, arrayOf(*permissions), grantResults)
    }

    override fun onPause() {
        super.onPause()
        // Clears the spinner and dialog when leaving the screen; this also runs addDemo and
        // updates the adapter.
        hideProgress()
        wifiHelper?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the list every time the activity returns to the foreground.
        refresh()
    }

    private val connectedWifiList: ArrayList<Signal>?
        get() {
            val item = SessionManager.connectedWifiList
            val wifiList = ArrayList<Signal>()
            item?.let {
                item.forEach {
                    val signal = Signal()
                    signal.title = it
                    signal.level = 0
                    wifiList.add(signal)
                }
            }
            return wifiList
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // For GPS_PERMISSION, RESULT_OK refreshes the list and any other result shows the
            // no-location message.
            Constant.GPS_PERMISSION -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        try {
                            refresh()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    else -> {
                        showMessage(getString(R.string.no_location_data_msg))
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Defaults to the error style and the activity's snackBar view.
     */
    private fun showMessage(message: String, isSuccess: Boolean = false, view: View = findViewById(R.id.snackBar)) {
        val type = if (isSuccess) SnackBarType.SB_SUCCESS else SnackBarType.SB_ERROR
        customSnackBar(view, message, type)
    }
}
