/*
 * Hosts the app's main screen: one fragment container switched by a bottom navigation bar, plus a
 * toolbar that names the connected device. Tab taps go through clickListener, which calls
 * isAnyCallOngoing first. While isCallOngoing is true, the tap is saved in pendingAction and a
 * progress dialog is shown instead of switching. performPendingAction later replays or clears that
 * request. Every switch goes through replaceFragment, which sets currentFragment and then lets
 * toggleNavBar recolour the tabs from it. In parallel the activity watches location provider
 * changes, asks for GPS to be enabled when it is off, and writes each fix into SessionManager.
 */
package com.veltania.connect3.ui.screen.activity

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.R
import com.veltania.connect3.data.location.GpsUtils
import com.veltania.connect3.data.location.LocationHelper
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.ActivityHomeBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Constant
import com.veltania.connect3.helper.action
import com.veltania.connect3.helper.alertDialog
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.customSnackBar
import com.veltania.connect3.helper.progressDialog
import com.veltania.connect3.helper.setStatusBarColor
import com.veltania.connect3.model.DeviceType
import com.veltania.connect3.model.Feeder
import com.veltania.connect3.model.PendingAction
import com.veltania.connect3.model.SnackBarType
import com.veltania.connect3.ui.screen.fragment.AdvanceConfigFragment
import com.veltania.connect3.ui.screen.fragment.MCUConfigFragment
import com.veltania.connect3.ui.screen.fragment.MeasurementFragment
import com.veltania.connect3.ui.screen.fragment.SensorConfigFragment

class HomeActivity : BaseActivity() {
    /**
     * Assigned in onCreate before init and addListener run, because both of them read views
     * through it.
     */
    private lateinit var binding: ActivityHomeBinding
    private var activity: Activity? = null

    /**
     * The five screens are created once per activity and reused on every switch. toggleNavBar,
     * getName and onBackPressed recognise a screen by comparing it with these fields, so a fresh
     * instance passed to replaceFragment would match no branch.
     */
    private val mcuConfigFragment = MCUConfigFragment()
    private val sensorConfigFragment = SensorConfigFragment()
    /**
     * Both measurement tabs are the same fragment class, told apart only by the boolean given to
     * newInstance.
     */
    private val basicFragment = MeasurementFragment.newInstance(true)
    private val advanceFragment = MeasurementFragment.newInstance(false)
    private val advanceConfigFragment = AdvanceConfigFragment()

    /**
     * Both dialogs are built in init. showProgress and hideProgress reach pbDialog through
     * action().
     */
    var pbDialog: Dialog? = null
    var alertDialog: Dialog? = null

    /**
     * Holds the screen the user asked for while a call was ongoing. A later tap overwrites an
     * earlier one, so only the latest request survives. performPendingAction and onResume set it
     * back to null.
     */
    var pendingAction: PendingAction? = null
    /**
     * This class only ever sets it to false, in onResume and in performPendingAction when nothing
     * is pending. isAnyCallOngoing reads it to decide whether a tab tap is deferred.
     */
    var isCallOngoing: Boolean = false

    /**
     * Starts on the MCU tab, matching the first replaceFragment call in init. It selects the
     * toggleNavBar branch and the onBackPressed behaviour.
     */
    private var currentFragment: Fragment = mcuConfigFragment
    /**
     * Read once when the activity object is constructed, then used for every transaction in
     * replaceFragment.
     */
    private val fm: FragmentManager = supportFragmentManager

    var feederList: ArrayList<Feeder> = ArrayList()

    /**
     * Receives the toolbar info-icon tap. While it is null, that tap does nothing.
     */
    var actionListener: ActionListener? = null

    /**
     * At most one helper is kept. getLocation stops the old one before replacing it, onDestroy
     * stops the last one, and permission results are forwarded to it.
     */
    private var locationHelper: LocationHelper? = null
    var isInitialLocationSent = true
    /**
     * Created in init right after the receiver is registered. The receiver runs on the main
     * thread, as onCreate does, so it cannot fire before this is assigned.
     */
    lateinit var gpsUtils: GpsUtils

    /**
     * Keeps repeated provider-change broadcasts from stacking enable-GPS prompts. The receiver
     * sets it to true, and onActivityResult resets it for the Constant.GPS_PERMISSION request
     * code. The enableGps call in init does not set it.
     */
    var isGpsPopUpVisible = false
    /**
     * The order matters: the binding must exist before init (toolbar, first fragment) and before
     * addListener attach to its views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home)
        applyInsetsTo(binding.root)
        this.setStatusBarColor()
        activity = this
        init()
        addListener()
    }

    private fun init() {
        // Not exported, so other apps cannot send to it. It is registered here and unregistered in
        // onDestroy.
        ContextCompat.registerReceiver(
            this,
            mGpsSwitchStateReceiver,
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        gpsUtils = GpsUtils(this,this)
        // The enable request passes an empty callback. What happens afterwards is handled in
        // onActivityResult, which calls getLocation on RESULT_OK.
        if(gpsUtils.isGpsEnabled){
            getLocation()
        }else{
            gpsUtils.enableGps {  }
        }

        // The dialogs exist before the first screen is shown, so a fragment that reports an
        // ongoing call can already get a progress dialog.
        pbDialog = progressDialog()
        alertDialog =
            alertDialog(getString(R.string.alert_wifi), false, false, getString(R.string.okay))
        setToolBar()
        // Uses the default addToBackStack = true, so even the first screen becomes a back-stack
        // entry.
        replaceFragment(mcuConfigFragment)
    }

     /**
      * Each call replaces locationHelper with a new one (the old one's updates are removed), and
      * permission results are forwarded only to the newest. A null location leaves the stored
      * SessionManager coordinates unchanged.
      */
     fun getLocation() {
        // Stops the previous helper's updates, so only one helper delivers fixes at a time.
        locationHelper?.removeLocationUpdates()
        locationHelper = LocationHelper(this,this, object : LocationHelper.LocationCallBack{
            override fun getCurrentLocation(location: Location?) {
                super.getCurrentLocation(location)
                location?.let {
                    SessionManager.latitude = it.latitude.check()
                    SessionManager.longitude = it.longitude.check()
                }
            }
        })
        // Starts the lookup. The fix arrives in the getCurrentLocation callback above, not as a
        // return value.
        locationHelper?.lastLocation()
    }

    private val mGpsSwitchStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // The filter registered in init only admits PROVIDERS_CHANGED_ACTION. Matching the
            // action string against a regex built from itself therefore passes for those
            // broadcasts.
            if (intent.action!!.matches(LocationManager.PROVIDERS_CHANGED_ACTION.toRegex())

            ) {
                val locationManager =
                    context!!.getSystemService(LOCATION_SERVICE) as LocationManager
                val isGpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)
                val isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                // Either provider is enough to ask for a location. Each broadcast with a provider
                // on calls getLocation again, which restarts the helper.
                if (isGpsEnabled || isNetworkEnabled) {
                    getLocation()
                } else {
                    // Check if the popup is already visible
                    if (!isGpsPopUpVisible) {
                        // Set the flag to true to indicate that the popup is now visible
                        isGpsPopUpVisible = true
                        // Show the GPS enable dialog
                        gpsUtils.enableGps {
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills in the toolbar from the session: the back arrow is hidden, the info icon is shown, and
     * the subtitle and title name the device.
     */
    private fun setToolBar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.appBar))
        binding.toolbar.ivBack.visibility = View.GONE
        binding.toolbar.ivInfo.visibility = View.VISIBLE
        // In demo mode the device name comes from the connected device type. Otherwise it comes
        // from the selected Wi-Fi name, with the quote character handed to check as remove.
        val deviceName = if (SessionManager.isDemo) GridKeyApp.connectedDevice.deviceName else
            SessionManager.selectedWifi.check(remove = "\"")
        // An empty name hides the subtitle with INVISIBLE, so it keeps its space and the title
        // does not shift.
        if (deviceName.isNotEmpty()) {
            binding.toolbar.tvSubTitle.text = getString(R.string.toolbar_sub, deviceName)
            binding.toolbar.tvSubTitle.visibility = View.VISIBLE
        } else {
            binding.toolbar.tvSubTitle.visibility = View.INVISIBLE
        }
        // For example, a demo session with DeviceType.MCU_106 gives the app name followed by "
        // Demo_MCU106". Any other device type in demo gives "Demo_MCU318". Outside demo the title
        // is the app name, a space, and the device name.
        binding.toolbar.tvTitle.text = if (SessionManager.isDemo) getString(R.string.app_name) + " Demo_" +
                if (GridKeyApp.connectedDevice == DeviceType.MCU_106) "MCU106" else "MCU318"
        else getString(R.string.app_name) + " " + GridKeyApp.connectedDevice.deviceName
    }

    // Shared handler for the bottom navigation tabs and the toolbar info icon
    private val clickListener = View.OnClickListener { view ->
        when (view?.id) {
            // Each tab follows the same pattern: if a call is ongoing, record the target screen
            // and let isAnyCallOngoing show the progress dialog; otherwise switch at once.
            R.id.llMCUConfig -> {
                if (isAnyCallOngoing()) {
                    pendingAction = PendingAction.MCU_CONFIG_SCREEN
                } else {
                    replaceFragment(mcuConfigFragment)
                }
            }
            R.id.llSensorConfig -> {
                if (isAnyCallOngoing()) {
                    pendingAction = PendingAction.SENSOR_CONFIG_SCREEN
                } else {
                    replaceFragment(sensorConfigFragment)
                }
            }
            R.id.llBasic -> {
                if (isAnyCallOngoing()) {
                    pendingAction = PendingAction.BASIC_MEASUREMENT_SCREEN
                } else {
                    replaceFragment(basicFragment)
                }
            }
            R.id.llAdvance -> {
                if (isAnyCallOngoing()) {
                    pendingAction = PendingAction.ADVANCED_MEASUREMENT_SCREEN
                } else {
                    replaceFragment(advanceFragment)
                }
            }
            R.id.llAdvanceconfig -> {
                if (isAnyCallOngoing()) {
                    pendingAction = PendingAction.ADVANCED_CONFIGURATION_SCREEN
                } else {
                    replaceFragment(advanceConfigFragment)
                }
            }
            // The info icon is never deferred, even while a call is ongoing.
            R.id.ivInfo -> actionListener?.onInfoClick()
        }
    }

    /**
     * All five tabs and the info icon share the one listener, which tells them apart by view id.
     */
    private fun addListener() {
        binding.bottomNav.llMCUConfig?.setOnClickListener(clickListener)
        binding.bottomNav.llBasic?.setOnClickListener(clickListener)
        binding.bottomNav.llAdvance?.setOnClickListener(clickListener)
        binding.bottomNav.llSensorConfig?.setOnClickListener(clickListener)
        binding.bottomNav.llAdvanceconfig?.setOnClickListener(clickListener)
        binding.toolbar?.ivInfo?.setOnClickListener(clickListener)
    }
    /**
     * currentFragment is set before the transaction is built, so toggleNavBar, which runs right
     * after commit, highlights the new tab. commit is asynchronous, so the tab bar can update
     * before the fragment appears. Back-stack entries are named by getName.
     */
    private fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        currentFragment = fragment
        val transaction = fm.beginTransaction()
        transaction.replace(R.id.container, currentFragment)
        if (addToBackStack) transaction.addToBackStack(fragment.getName())
        transaction.commit()
        toggleNavBar()
    }

    /**
     * Each branch paints exactly one tab active: colorPrimary underline, the active icon and
     * colorPrimary text. It paints the other four inactive: white underline, the plain icon and
     * edt_hint_color text. A fragment equal to none of the five fields leaves the bar unchanged.
     */
    private fun toggleNavBar() {
        when (currentFragment) {
            // MCU tab active, the other four tabs inactive.
            mcuConfigFragment -> {
                binding.bottomNav.viewMCUConfig.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    )
                )
                binding.bottomNav.ivMCUConfig.setImageResource(R.drawable.ic_mcu_configuration_active)
                binding.bottomNav.tvMCUConfig.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    )
                )

                binding.bottomNav.ivSensorConfig.setImageResource(R.drawable.ic_sensor_configuration)
                binding.bottomNav.tvSensorConfig.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )
                binding.bottomNav.viewSensorConfig.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )

                binding.bottomNav.viewBasic.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                binding.bottomNav.ivBasic.setImageResource(R.drawable.ic_basic)
                binding.bottomNav.tvBasic.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )

                binding.bottomNav.viewAdvance.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                binding.bottomNav.ivAdvance.setImageResource(R.drawable.ic_advanced)
                binding.bottomNav.tvAdvance.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )

                binding.bottomNav.viewAdvanceconfig.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                binding.bottomNav.ivAdvanceconfig.setImageResource(R.drawable.diagnosis_grey)
                binding.bottomNav.tvAdvanceconfig.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )
            }

            // Sensor configuration tab active, the other four tabs inactive.
            sensorConfigFragment -> {
                binding.bottomNav.ivSensorConfig.setImageResource(R.drawable.ic_sensor_configuration_active)
                binding.bottomNav.tvSensorConfig.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    )
                )
                binding.bottomNav.viewSensorConfig.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    )
                )

                binding.bottomNav.viewMCUConfig.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                binding.bottomNav.ivMCUConfig.setImageResource(R.drawable.ic_mcu_configuration)
                binding.bottomNav.tvMCUConfig.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )

                binding.bottomNav.viewBasic.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                binding.bottomNav.ivBasic.setImageResource(R.drawable.ic_basic)
                binding.bottomNav.tvBasic.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )

                binding.bottomNav.viewAdvance.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                binding.bottomNav.ivAdvance.setImageResource(R.drawable.ic_advanced)
                binding.bottomNav.tvAdvance.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )

                binding.bottomNav.viewAdvanceconfig.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                binding.bottomNav.ivAdvanceconfig.setImageResource(R.drawable.diagnosis_grey)
                binding.bottomNav.tvAdvanceconfig.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )
            }

            // Basic measurement tab active, the other four tabs inactive.
            basicFragment -> {
                binding.bottomNav.viewBasic.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    )
                )
                binding.bottomNav.ivBasic.setImageResource(R.drawable.ic_basic_active)
                binding.bottomNav.tvBasic.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    )
                )

                binding.bottomNav.viewMCUConfig.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                binding.bottomNav.ivMCUConfig.setImageResource(R.drawable.ic_mcu_configuration)
                binding.bottomNav.tvMCUConfig.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )

                binding.bottomNav.viewAdvance.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                binding.bottomNav.ivSensorConfig.setImageResource(R.drawable.ic_sensor_configuration)
                binding.bottomNav.tvSensorConfig.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )
                binding.bottomNav.viewSensorConfig.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )

                binding.bottomNav.ivAdvance.setImageResource(R.drawable.ic_advanced)
                binding.bottomNav.tvAdvance.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )

                binding.bottomNav.viewAdvanceconfig.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                binding.bottomNav.ivAdvanceconfig.setImageResource(R.drawable.diagnosis_grey)
                binding.bottomNav.tvAdvanceconfig.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )
            }

            // Advanced measurement tab active, the other four tabs inactive.
            advanceFragment -> {
                binding.bottomNav.viewAdvance.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    )
                )
                binding.bottomNav.ivAdvance.setImageResource(R.drawable.ic_advanced_active)
                binding.bottomNav.tvAdvance.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    )
                )

                binding.bottomNav.viewBasic.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                binding.bottomNav.ivBasic.setImageResource(R.drawable.ic_basic)
                binding.bottomNav.tvBasic.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )

                binding.bottomNav.ivSensorConfig.setImageResource(R.drawable.ic_sensor_configuration)
                binding.bottomNav.tvSensorConfig.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )
                binding.bottomNav.viewSensorConfig.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )

                binding.bottomNav.viewMCUConfig.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                binding.bottomNav.ivMCUConfig.setImageResource(R.drawable.ic_mcu_configuration)
                binding.bottomNav.tvMCUConfig.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )

                binding.bottomNav.viewAdvanceconfig.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                binding.bottomNav.ivAdvanceconfig.setImageResource(R.drawable.diagnosis_grey)
                binding.bottomNav.tvAdvanceconfig.setTextColor(
                    ContextCompat.getColor(
                        this, R.color.edt_hint_color
                    )
                )
            }

            // Advanced configuration tab active. Its icon swaps between diagnosis and
            // diagnosis_grey rather than an _active variant.
            advanceConfigFragment -> {
                binding.bottomNav.viewMCUConfig.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                binding.bottomNav.ivMCUConfig.setImageResource(R.drawable.ic_mcu_configuration)
                binding.bottomNav.tvMCUConfig.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )

                binding.bottomNav.ivSensorConfig.setImageResource(R.drawable.ic_sensor_configuration)
                binding.bottomNav.tvSensorConfig.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )
                binding.bottomNav.viewSensorConfig.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )

                binding.bottomNav.viewBasic.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                binding.bottomNav.ivBasic.setImageResource(R.drawable.ic_basic)
                binding.bottomNav.tvBasic.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )

                binding.bottomNav.viewAdvance.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                binding.bottomNav.ivAdvance.setImageResource(R.drawable.ic_advanced)
                binding.bottomNav.tvAdvance.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.edt_hint_color
                    )
                )

                binding.bottomNav.viewAdvanceconfig.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    )
                )
                binding.bottomNav.ivAdvanceconfig.setImageResource(R.drawable.diagnosis)
                binding.bottomNav.tvAdvanceconfig.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    )
                )
            }
        }
    }

    /**
     * Posted to the UI thread, so callers on background threads can use it. The snack bar is
     * anchored on the R.id.snackBar view.
     */
    fun showMessage(message: String, type: SnackBarType = SnackBarType.SB_SUCCESS) {
        runOnUiThread { customSnackBar(findViewById<View>(R.id.snackBar), message, type) }
    }

    /**
     * Returns the flag right away and shows the progress dialog as a side effect when it is true.
     * Called off the main thread, the dialog appears later, after the return. For example, a tap
     * on Basic during a call shows the dialog and stores BASIC_MEASUREMENT_SCREEN.
     */
    fun isAnyCallOngoing(): Boolean {
        runOnUiThread {
            if (isCallOngoing) showProgress()
        }
        return isCallOngoing
    }

    /**
     * If a screen was requested, this hides the dialog and opens that screen, but does not clear
     * isCallOngoing. With nothing pending, it clears isCallOngoing and hides the dialog. For
     * example, a pending ADVANCED_MEASUREMENT_SCREEN leads to hideProgress, then
     * replaceFragment(advanceFragment), then pendingAction = null.
     */
    fun performPendingAction() {
        runOnUiThread {
            if (pendingAction != null)
                hideProgress()

            when (pendingAction) {
                // The back-press variant leads to the same MCU screen as a normal tap on that tab.
                PendingAction.MCU_CONFIG_SCREEN, PendingAction.MCU_CONFIG_SCREEN_BACK_PRESS -> replaceFragment(mcuConfigFragment)
                PendingAction.SENSOR_CONFIG_SCREEN -> replaceFragment(sensorConfigFragment)
                PendingAction.BASIC_MEASUREMENT_SCREEN -> replaceFragment(basicFragment)
                PendingAction.ADVANCED_MEASUREMENT_SCREEN -> replaceFragment(advanceFragment)
                PendingAction.ADVANCED_CONFIGURATION_SCREEN -> replaceFragment(advanceConfigFragment)
                null -> {
                    isCallOngoing = false
                    hideProgress()
                }

                else -> {
                }
            }

            // Runs in every case, so one request is replayed at most once.
            pendingAction = null
        }
    }

    /**
     * Updates the message text inside the dialog before showing it, so the default "please wait"
     * text or a caller's text appears. hideProgress makes the same action() call, with true.
     */
    private fun showProgress(message: String = getString(R.string.please_wait)) {
        runOnUiThread {
            pbDialog?.findViewById<TextView>(R.id.pbMessage)?.text = message
            pbDialog.action()
        }
    }

    private fun hideProgress() {
        runOnUiThread { pbDialog.action(true) }
    }

    /**
     * Builds the back-stack entry name. Both advanceConfigFragment and null map to "-", so that
     * entry's name does not identify it.
     */
    private fun Fragment?.getName(): String {
        return when {
            this == null -> "-"
            this == mcuConfigFragment -> "mcuConfigFragment"
            this == sensorConfigFragment -> "sensorConfigFragment"
            this == basicFragment -> "basicFragment"
            this == advanceFragment -> "advanceFragment"
            else -> "-"
        }
    }

    /**
     * From any other tab, Back returns to the MCU tab through replaceFragment, adding a new
     * back-stack entry, instead of popping the stack. Only on the MCU tab does the default back
     * handling run.
     */
    override fun onBackPressed() {
        if (currentFragment == mcuConfigFragment) {
            super.onBackPressed()
        } else {
            replaceFragment(mcuConfigFragment)
        }
    }

    /**
     * Stops location updates and drops the receiver. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, so the exception is caught
     * and printed instead of crashing teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        locationHelper?.removeLocationUpdates()
        try {
            this.unregisterReceiver(mGpsSwitchStateReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Coming back to the foreground drops any deferred tab switch and clears the ongoing-call
     * flag, so the next tap switches immediately.
     */
    override fun onResume() {
        super.onResume()
        isCallOngoing = false
        pendingAction = null

    }
    /**
     * Only the newest LocationHelper gets the result. arrayOf(*permissions) copies the incoming
     * Array<out String> into the Array<String> the helper takes.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        locationHelper?.onPermissionResult(requestCode, arrayOf(*permissions), grantResults)
    }

    /**
     * GONE takes the tab out of the layout. currentFragment is not changed, so hiding the active
     * tab leaves its screen showing.
     */
    fun updateSensorConfigTabVisibility(visible: Boolean) {
        binding.bottomNav?.llSensorConfig?.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Same as the sensor tab: GONE removes the tab from the layout, and the screen currently
     * showing stays.
     */
    fun updateAdvanceConfigTabVisibility(visible: Boolean) {
        binding.bottomNav?.llAdvanceconfig?.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Only results for Constant.GPS_PERMISSION are handled. The popup flag is reset whatever the
     * outcome, so a later provider-off broadcast can prompt again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == Constant.GPS_PERMISSION) {
            isGpsPopUpVisible = false
            // On RESULT_OK, getLocation is wrapped so that an exception from the location helper
            // is printed instead of crashing. Any other result shows an error snack bar, and no
            // location is requested.
            if (resultCode == RESULT_OK) {
               try{
                   getLocation()
                }catch (ex: Exception){
                   ex.printStackTrace()
                }
            } else {
                showMessage(getString(R.string.no_location_data_msg), SnackBarType.SB_ERROR)
            }
        }
    }
}
