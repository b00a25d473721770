/*
 * Runs the device configuration screen. It reads settings from the connected unit through a chain
 * of socket calls and shows them as substation, location, reporting and per-feeder fields. Edited
 * fields turn yellow, and only values that differ are sent back. onResume starts the chain at
 * fetchICDVersion, which ends by starting a fixed-rate timer; the timer's task, built in
 * initMCUConfigCall, polls the unit and may fetch fuse ratings. The master model, session values
 * and the host activity's isCallOngoing and pendingAction are shared: work that arrives during a
 * call is parked and replayed by performPendingAction.
 */
package com.veltania.connect3.ui.screen.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.util.DisplayMetrics
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.data.location.GpsUtils
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Constant
import com.veltania.connect3.helper.ExceptionHelper
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.SetFeederValue
import com.veltania.connect3.helper.SocketHelper
import com.veltania.connect3.helper.action
import com.veltania.connect3.helper.afterTextChangedDelayed
import com.veltania.connect3.helper.applyText
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.checkAndSetValueEmpty
import com.veltania.connect3.helper.count
import com.veltania.connect3.helper.decode
import com.veltania.connect3.helper.formatDateTime
import com.veltania.connect3.helper.generateErrorMessage
import com.veltania.connect3.helper.getAreaNameIndex
import com.veltania.connect3.helper.getBuffer
import com.veltania.connect3.helper.getRegionName
import com.veltania.connect3.helper.hideKeyboard
import com.veltania.connect3.helper.interval
import com.veltania.connect3.helper.isSSENRN
import com.veltania.connect3.helper.isValueNone
import com.veltania.connect3.helper.isWholeNumber
import com.veltania.connect3.helper.loadFuseRating
import com.veltania.connect3.helper.loadSensorType
import com.veltania.connect3.helper.loadUDPDataOldTry
import com.veltania.connect3.helper.makeInt
import com.veltania.connect3.helper.makeLong
import com.veltania.connect3.helper.runBackground
import com.veltania.connect3.helper.sendResetDataForMCU
import com.veltania.connect3.helper.sendUDPDataNew
import com.veltania.connect3.helper.sensorFuseRatingValue
import com.veltania.connect3.helper.setBar
import com.veltania.connect3.helper.setCheckFuseRating
import com.veltania.connect3.helper.setFuseRatingValueMCU
import com.veltania.connect3.helper.setStatus
import com.veltania.connect3.model.AreaRegionSelectionIpCode
import com.veltania.connect3.model.AreaRegionSelectionPortCode
import com.veltania.connect3.model.CSFeederDataCircuitNumber
import com.veltania.connect3.model.CSFeederDataMonitoring
import com.veltania.connect3.model.CSFeederDataNaming
import com.veltania.connect3.model.CSFeederDataPhase
import com.veltania.connect3.model.ChannelType
import com.veltania.connect3.model.Config
import com.veltania.connect3.model.DeviceType
import com.veltania.connect3.model.ErrorCode
import com.veltania.connect3.model.Feeder
import com.veltania.connect3.model.FeederData
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.FuseRatingData
import com.veltania.connect3.model.GridKeyDataCentreRegionDepotValues
import com.veltania.connect3.model.InstallationType
import com.veltania.connect3.model.InstallationType.Companion.getInstallationType
import com.veltania.connect3.model.IpAddress
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.NGEDAreaIpAddress
import com.veltania.connect3.model.PendingAction
import com.veltania.connect3.model.PeriodTime
import com.veltania.connect3.model.SSENArea
import com.veltania.connect3.model.SSENAreaIpAddressSEPD
import com.veltania.connect3.model.SSENAreaIpAddressSHEPD
import com.veltania.connect3.model.SendingStatus
import com.veltania.connect3.model.SensorType
import com.veltania.connect3.model.SensorTypeCode
import com.veltania.connect3.model.Setting
import com.veltania.connect3.model.SnackBarType
import com.veltania.connect3.model.TimeSource
import com.veltania.connect3.model.fuseRatingCode
import com.veltania.connect3.ui.screen.activity.HomeActivity
import com.veltania.connect3.ui.screen.activity.InfoActivity
import com.veltania.connect3.ui.screen.activity.LoginActivity
import java.util.Calendar
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.scheduleAtFixedRate
import kotlin.jvm.internal.Ref

/**
 * Implements ActionListener so the host activity, which init registers this fragment with, can
 * forward its info button here as onInfoClick. One instance owns one polling timer, one master
 * model and the form's change state.
 */
class MCUConfigFragment : Fragment(), ActionListener {
    private var attemptRetry: Int = 0
    private lateinit var binding: FragmentMcuConfigBinding
    private var parentActivity: HomeActivity? = null
    /**
     * While true, the polling callback leaves the progress dialog for the running load or send to
     * close. Each fetch step and each send sets it. It is cleared when a send completes, when the
     * location update finishes, or when a full redraw finds the location already sent.
     */
    private var isSendingData: Boolean = false
    /**
     * Holds the wall-clock time of the last onResume in milliseconds. The sensor-type and
     * fuse-rating callbacks overwrite it with the time elapsed since then.
     */
    private var currentMilies: Long = 0
    /**
     * When true, the next successful poll redraws the whole form with setMCUConfigData and may
     * send the phone's location. It also makes getDNONameNew and getIpAddressDataNew query the
     * unit instead of reusing cached session values. init, the reload button and a parked refresh
     * set it, and the redraw clears it.
     */
    private var fullRefresh: Boolean = false
    /**
     * False until getFuseRatingNew completes. While it is false on a unit where
     * isAboveOrEqualICD010 holds, a successful poll fetches fuse ratings instead of updating the
     * screen. Reload sets it false again so the ratings are fetched anew.
     */
    private var isFuseRatingDataFetched: Boolean = false
    /**
     * Makes getGPSNew read sensor types again even when count already covers every sensor type
     * code. It is cleared as soon as that read starts.
     */
    private var isRefreshPressed: Boolean = false
    /**
     * Recorded by sendMCUData before any deferral. After a send that completes without a failure,
     * it makes sendData start resetData, either at once or parked as SEND_MCU_RESET_DATA.
     */
    private var isResetRequested: Boolean = false
    private var isSendingFailed = false // Set when a UDP send fails, cleared when sending goes on or completes
    private var isTimerRunning: Boolean = false
    private val socketHelper = SocketHelper()
    /**
     * Latest configuration read from the unit and the baseline for every change check. Each
     * successful poll replaces it wholesale; fetch steps fill single fields, and saveData copies
     * the form into it after a send starts.
     */
    private var master = MasterModel()
    /**
     * Counts the timer task's consecutive failed polls, starting at 1. It is reset to 1 after a
     * success and after the error has been shown at MAX_TRIES.
     */
    private var retryUDPCounter = 1
    /**
     * Error messages from the current run of failed polls. Only the first is shown when the limit
     * is reached, and the list is then cleared.
     */
    private var listOfErrors = ArrayList<String>()
    /**
     * Non-daemon timer that runs action at a fixed rate. startTimer builds a new one each time
     * because a cancelled java.util.Timer cannot schedule again.
     */
    private var timer = Timer("MCUConfig", false)
    /**
     * Polling task body. It stays empty until initMCUConfigCall assigns it, and startTimer
     * schedules whatever it holds at that moment, so init has to run before the first startTimer.
     */
    private var action: (TimerTask) -> Unit = {}
    /**
     * Character limits applied as LengthFilters: substation name 24, asset number 12 (10 when
     * isSSENRN is true), project name 12, transformer rating 4.
     */
    private val substationNameLength: Int = 24
    private val substationAssetNumberLength: Int = 12
    private val substationAssetNumberLengthSSE: Int = 10
    private val projectNameLength: Int = 12
    private val transformerRatingLength: Int = 4
    /**
     * Set by setMCUConfigData to 12 for units that are not cable-smart (outside demo) and to 14
     * otherwise. Each feeder's name filter and its "n of max" counter use it.
     */
    private var feederNameLength = 14
    /**
     * Maximum characters for a custom fuse rating value, e.g. "125" fits and "1250" does not.
     */
    private var fuseRatingValueLenght = 3
    /**
     * Time source label last read from the unit or saved by saveData. It is the baseline for the
     * time source field's change detection and is sent only when the label differs from it.
     */
    private var timeSourceValue = ""
    /**
     * Set when an area is chosen in the reporting-period branch of showAreaPopup. Under a
     * region-depot or reporting-period password it counts as a change by itself, and with the
     * region-depot password it makes saveData adopt ipaddress. A completed send clears it.
     */
    private var isAreaSelection = false
    /**
     * Set when a region is picked in showProjectNamePopup. Under a reporting-period password it
     * makes saveData adopt ipaddress; a completed send clears it.
     */
    private var isRegionSelection = false
    /**
     * Server address chosen through the area popup. saveData copies it into master and the session
     * only under the password and selection conditions there, and setAreaDropDownRequest writes it
     * as every area IP value.
     */
    private var ipaddress = ""
    /**
     * Installation type picked for DeviceType.MCU_106 units. setMCUConfigData loads it from the
     * session and the popup changes it. Change detection and sending compare its value with
     * SessionManager.installationType.
     */
    private var selectedInstallationType = InstallationType.NONE

    /**
     * Checking the auto-update box: if GPS is off, the box is unchecked again and GpsUtils is
     * asked to enable it. If either phone coordinate is exactly 0.0, auto-update is refused with
     * an error. Otherwise the phone's coordinates fill both fields, which are then locked.
     * Unchecking unlocks the fields and puts back the coordinates last read from the unit.
     */
    private val checkedlistener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        if (isChecked) {
            GpsUtils(activity!!, activity!!).let {
                if (!it.isGpsEnabled) {
                    // Unchecking here fires this listener again with isChecked false, which turns
                    // auto-update off, unlocks the fields and restores the unit's coordinates.
                    binding.autocheck?.cbRem?.isChecked = false
                    it.enableGps {
                    }
                } else {
                    // GPS is enabled, check latitude and longitude of device
                    if (SessionManager.latitude == 0.0 || SessionManager.longitude == 0.0) {
                        // Auto-update is switched off in the session before the box is unchecked,
                        // so the session never keeps it on without a usable fix.
                        SessionManager.isAutoUpdate = false
                        binding.autocheck?.cbRem?.isChecked = false
                        binding.latedit?.edtValue?.isEnabled = true
                        binding.longedit?.edtValue?.isEnabled = true
                        parentActivity?.showMessage(getString(R.string.no_location_data_msg), SnackBarType.SB_ERROR)
                    } else {
                        // With auto-update on, change detection and sending compare these phone
                        // values against the unit's latitudeMCU and longitudeMCU.
                        binding.latedit?.edtValue?.setText("${SessionManager.latitude}")
                        binding.longedit?.edtValue?.setText("${SessionManager.longitude}")
                        SessionManager.isAutoUpdate = true
                        binding.latedit?.edtValue?.isEnabled = false
                        binding.longedit?.edtValue?.isEnabled = false
                    }
                }
            }
        } else {
            // latitudeMCU and longitudeMCU hold what getGPSNew read from the unit or what saveData
            // stored, so unchecking undoes any auto-filled values.
            SessionManager.isAutoUpdate = false
            binding.latedit?.edtValue?.isEnabled = true
            binding.longedit?.edtValue?.isEnabled = true
            binding.latedit?.edtValue?.setText("${SessionManager.latitudeMCU}")
            binding.longedit?.edtValue?.setText("${SessionManager.longitudeMCU}")
        }
    }

    /**
     * Shared handler for the send and reload buttons. It dispatches on view id after hiding the
     * keyboard; any other id does nothing.
     */
    private val clickListener = View.OnClickListener { view ->

        view?.let {
            activity?.hideKeyboard()

            when (it.id) {
                // Send path. Each failed rule shows one error and returns from the let block, so
                // only the first failure is reported. Order: GPS range, project or region name,
                // installation type (MCU_106 only), custom fuse values (isAboveOrEqualICD010
                // only), transformer rating, then NRN validation and change detection.
                R.id.btnSend -> {
                    val latedit = binding.latedit?.edtValue?.text?.toString().check()
                    val longitude = binding.longedit?.edtValue?.text?.toString().check()
                    // Example: latitude "51.5" with longitude "-0.12" passes; "95", "abc" or an
                    // empty field fails.
                    if (!validateGps(latedit, longitude)) {
                        parentActivity?.showMessage(getString(R.string.invalid_gps_msg), SnackBarType.SB_ERROR)
                        return@let
                    }

                    // With isSSENRN the project name comes from the region dropdown, which must
                    // show a selection. Otherwise the free-text project name is checked.
                    if (isSSENRN) {
                        if (binding.projectNameDrop?.tvTypeSelect?.text?.toString()
                                ?.isEmpty() == true
                        ) {

                            parentActivity?.showMessage(
                                getString(R.string.err_select_region_depot),
                                SnackBarType.SB_ERROR
                            )
                            return@let
                        }
                    } else {
                        // An empty or blank name is rejected only when it differs from the stored
                        // project name. A unit whose stored name is already empty can therefore
                        // still be sent with an empty field.
                        if ((binding.projectName?.edtValue?.text?.trim().isNullOrEmpty()
                                    || binding.projectName?.edtValue?.text?.trim()?.isBlank() == true)
                            && binding.projectName?.edtValue?.text?.toString() != master.projectName
                        ) {
                            parentActivity?.showMessage(
                                getString(R.string.err_region_depot_msg),
                                SnackBarType.SB_ERROR
                            )
                            return@let
                        }
                    }

                    // Only MCU_106 shows the installation type selector. NONE there means nothing
                    // was chosen, because setMCUConfigData loads NONE when the session has no
                    // type.
                    if (GridKeyApp.connectedDevice == DeviceType.MCU_106) {
                        if (selectedInstallationType == InstallationType.NONE) {
                            parentActivity?.showMessage(
                                getString(R.string.err_installation_type_msg),
                                SnackBarType.SB_ERROR
                            )
                            return@let
                        }
                    }

                    // For every fuse selector that is enabled and shows CUSTOM, the typed ampere
                    // value must not be empty. Selectors disabled for NFU or ZeroZero sensors or
                    // Busbar channels are skipped, whatever they show.
                    if (master.isAboveOrEqualICD010()) {
                        if (binding.feeder1?.tvFuseRating?.isEnabled == true) {
                            //feader one rating drop
                            if (binding.feeder1?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type) {
                                if (binding.feeder1.edtFuseRatingValue.text.toString().isEmpty()) {
                                    parentActivity?.showMessage(
                                        getString(R.string.err_feeder_one_not_empty),
                                        SnackBarType.SB_ERROR
                                    )
                                    return@let
                                }
                            }
                        }

                        // Same rule for feeder 2; each row has its own error string naming the
                        // row.
                        if (binding.feeder2?.tvFuseRating?.isEnabled == true) {
                            //feader Two rating drop
                            if (binding.feeder2?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type) {
                                if (binding.feeder2.edtFuseRatingValue.text.toString().isEmpty()) {
                                    parentActivity?.showMessage(
                                        getString(R.string.err_feeder_two_not_empty),
                                        SnackBarType.SB_ERROR
                                    )
                                    return@let
                                }
                            }
                        }
                        // Rows 3 to 6 are checked here whenever their selector is enabled,
                        // including on MCU_106 units where those rows are hidden.
                        if (binding.feeder3?.tvFuseRating?.isEnabled == true) {
                            //feader three rating drop
                            if (binding.feeder3?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type) {
                                if (binding.feeder3.edtFuseRatingValue.text.toString().isEmpty()) {
                                    parentActivity?.showMessage(
                                        getString(R.string.err_feeder_three_not_empty),
                                        SnackBarType.SB_ERROR
                                    )
                                    return@let
                                }
                            }
                        }
                        if (binding.feeder4?.tvFuseRating?.isEnabled == true) {
                            //feader four rating drop
                            if (binding.feeder4?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type) {
                                if (binding.feeder4.edtFuseRatingValue.text.toString().isEmpty()) {
                                    parentActivity?.showMessage(
                                        getString(R.string.err_feeder_four_not_empty),
                                        SnackBarType.SB_ERROR
                                    )
                                    return@let
                                }
                            }
                        }

                        if (binding.feeder5?.tvFuseRating?.isEnabled == true) {
                            //feader five rating drop
                            if (binding.feeder5?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type) {
                                if (binding.feeder5.edtFuseRatingValue.text.toString().isEmpty()) {
                                    parentActivity?.showMessage(
                                        getString(R.string.err_feeder_five_not_empty),
                                        SnackBarType.SB_ERROR
                                    )
                                    return@let
                                }
                            }
                        }

                        if (binding.feeder6?.tvFuseRating?.isEnabled == true) {
                            //feader six rating drop
                            if (binding.feeder6?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type) {
                                if (binding.feeder6.edtFuseRatingValue.text.toString().isEmpty()) {
                                    parentActivity?.showMessage(
                                        getString(R.string.err_feeder_six_not_empty),
                                        SnackBarType.SB_ERROR
                                    )
                                    return@let
                                }
                            }
                        }
                    }



                    // The transformer rating must not be empty. This also holds on units that are
                    // not cable-smart, where its row is hidden but still holds the unit's stored
                    // value.
                    val trasnformRating = binding.transformerRating?.edtValue?.text
                    if (trasnformRating.toString().trim().isEmpty()) {
                        parentActivity?.showMessage(
                            getString(R.string.err_transformer_rating_msg),
                            SnackBarType.SB_ERROR
                        )
                        return@let
                    }


                    // The fields are read again and revalidated before the NRN check, which runs
                    // on the processed asset number.
                    val latitude = binding.latedit?.edtValue?.text?.toString().check()
                    val longitudes = binding.longedit?.edtValue?.text?.toString().check()
                    if (validateGps(latitude, longitudes)) {


                        val subName = binding.subName?.edtValue?.text?.toString().check(remove = true)

                        // 0 shows a plain error dialog and stops. 2 means validateNRN has already
                        // opened a dialog offering a corrected number, whose OK button carries the
                        // flow on. 1 continues to change detection here.
                        when (validateNRN(subName)) {
                            0 -> {
                                showNRNValidationDialog(getString(R.string.alert_NRN_original)) {

                                }

                                return@let
                            }
                            1 -> {
                                // If any field differs from the unit, the substation name and
                                // number must also be present and not a "none" value before the
                                // confirm dialog opens. Under isSSENRN an edited number must also
                                // be a whole number.
                                if (checkAnySingleFieldHasChange()) {
                                    if (binding.subDesc?.edtValue?.text.isNullOrEmpty() || binding.subDesc?.edtValue?.text?.isBlank() == true) {
                                        parentActivity?.showMessage(
                                            getString(R.string.err_sub_station_name_msg),
                                            SnackBarType.SB_ERROR
                                        )
                                        return@let
                                    } else {
                                        // isValueNone decides what counts as a "none" placeholder;
                                        // such text is rejected like an empty name.
                                        if (binding.subDesc?.edtValue?.isValueNone() == true){
                                            parentActivity?.showMessage(
                                                getString(R.string.err_sub_station_name_none_msg),
                                                SnackBarType.SB_ERROR
                                            )
                                            return@let
                                        }
                                    }

                                    if (binding.subName?.edtValue?.text.isNullOrEmpty() || binding.subName?.edtValue?.text?.isBlank() == true) {
                                        parentActivity?.showMessage(
                                            getString(R.string.err_sub_station_asset_msg),
                                            SnackBarType.SB_ERROR
                                        )
                                        return@let
                                    } else {

                                        if (binding.subName?.edtValue?.isValueNone() == true) {
                                            parentActivity?.showMessage(
                                                getString(R.string.err_sub_station_asset_none_msg),
                                                SnackBarType.SB_ERROR
                                            )
                                            return@let
                                        }
                                    }


                                    // The digits rule applies only when the number was edited, so
                                    // an unchanged stored value is accepted as it is.
                                    if (binding.subName?.edtValue?.text?.toString() != master.subAssertName && isSSENRN){
                                        if (!binding.subName?.edtValue?.text?.toString()!!.isWholeNumber()) {
                                            parentActivity?.showMessage(
                                                getString(R.string.err_sub_station_number_msg),
                                                SnackBarType.SB_ERROR
                                            )
                                            return@let
                                        }
                                    }

                                    // show changes dialog
                                    showAlertDialog()
                                } else {

                                    // When no other field changed, the substation name and number
                                    // alone decide. Example: stored name "Main", typed "Main",
                                    // empty number field → nothing changed → "no data changed".
                                    // Typed number "1234567890" against stored "1234567891" →
                                    // changed → confirm dialog.
                                    val isSubStationNameChanged = binding.subDesc?.edtValue?.text?.toString().check(remove = true) != master.subDesc.check(remove = true)
                                    // An empty number counts as changed only when the name also
                                    // changed. Clearing the number field on its own is therefore
                                    // not treated as an edit.
                                    val isSubStationNumberChanged = binding.subName?.edtValue?.text?.toString().check(remove = true).let { sbnumber ->
                                        (sbnumber.isNotEmpty() || isSubStationNameChanged) && sbnumber != master.subAssertName.check(remove = true)
                                    }


                                    if (isSubStationNameChanged.or(isSubStationNumberChanged)) {

                                        // show changes dialog
                                        showAlertDialog()

                                    } else {
                                        // Nothing gonna happen
                                        parentActivity?.showMessage(getString(R.string.no_data_changed_msg))
                                    }
                                }
                            }
                            // Nothing to do here: OK in the dialog shown by validateNRN writes the
                            // corrected number and continues.
                            2 -> {
                            }
                        }

                    } else {
                        parentActivity?.showMessage(getString(R.string.invalid_gps_msg), SnackBarType.SB_ERROR)
                    }
                }
                // Reload is ignored in demo mode. If another call is running, the refresh is
                // parked as REFRESH_MCU_DATA, and performPendingAction runs the same steps once
                // that call ends.
                R.id.reload -> {

                    if (SessionManager.isDemo) {
                        return@let
                    }
                    if ((activity as? HomeActivity)?.isAnyCallOngoing() == true) {
                        (activity as? HomeActivity)?.let { homeActivity ->
                            homeActivity.pendingAction = PendingAction.REFRESH_MCU_DATA
                        }
                        return@let
                    }


                    // Runs off the main thread because of the 500 ms sleep. The flags force a full
                    // redraw, a fresh sensor-type read and a fresh fuse-rating read before the
                    // chain restarts.
                    runBackground {
                        try {
                            fullRefresh = true
                            isRefreshPressed = true
                            // to fetch again fuse rating data
                            isFuseRatingDataFetched = false

                            // count is a shared counter from the helper package; zeroing it makes
                            // getGPSNew's sensor-type condition true so the types are read again.
                            count = 0
                            stopTimer()
                            wait(500)
                            fetchICDVersion()
                        } catch (ex: Exception) {

                        }
                    }

                }
            }

        }
    }

    /**
     * Caches the host as HomeActivity. Every use of parentActivity is null-checked, so under any
     * other host the fragment shows no messages or progress through it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity is HomeActivity) {
            parentActivity = (activity as HomeActivity)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Data binding inflation. binding is lateinit, so nothing that touches views may run
        // before this.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_mcu_config, container, false)
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Back press finishes the whole host activity instead of popping this fragment.
        // Registering with this fragment as lifecycle owner removes the callback when the fragment
        // is destroyed.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true /* enabled by default */) {
            override fun handleOnBackPressed() {
                parentActivity?.finish()
            }
        }
        this.requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    /**
     * Order matters: init assigns the polling action and registers the info listener before
     * addListener wires the views. Fuse rows are then shown or hidden from master, which is still
     * the default model on a first creation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        addListener()
        if (master.isAboveOrEqualICD010()) {
            showFuseRatingLayout()
        } else {
            hideFuseRatingLayout()
        }
    }

    /**
     * Draws the form from whatever master holds, with isDataReceived false, so the tabs and area
     * selector that need fetched data are left alone until the first successful poll.
     */
    override fun onStart() {
        super.onStart()
        setMCUConfigData(false)
    }

    /**
     * Outside demo mode, every resume restarts loading: it records the resume time, then on a
     * background thread stops any timer and starts the chain with fetchICDVersion. onPause stops
     * the timer again.
     */
    override fun onResume() {
        super.onResume()
        if (!SessionManager.isDemo) {
            this.currentMilies = Calendar.getInstance().timeInMillis
            runBackground {
                stopTimer()
                fetchICDVersion()
            }
        }
    }

    /**
     * Blocks the calling thread for ms milliseconds. If the sleep is interrupted, the thread's
     * interrupt flag is set again so code further up can still see it.
     */
    fun wait(ms: Int) {
        try {
            Thread.sleep(ms.toLong())
        } catch (ex: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    // In demo mode every input is locked; otherwise only the area selector is, and the config is loaded
    private fun init() {
        // Registers this fragment as the activity's ActionListener so onInfoClick receives the
        // info button.
        parentActivity?.actionListener = this
        // Makes the first successful poll rebuild the whole form instead of refreshing only the
        // status bar.
        fullRefresh = true
        // Demo mode: every editable field, selector, the auto-update box and both buttons are
        // disabled. No polling action is assigned, and onResume skips loading.
        if (SessionManager.isDemo) {
            binding.subDesc?.edtValue?.isEnabled = false
            binding.subName?.edtValue?.isEnabled = false
            binding.areaDrop?.tvTypeSelect?.isEnabled = false
            binding.projectName?.edtValue?.isEnabled = false
            binding.projectNameDrop?.tvTypeSelect?.isEnabled = false
            binding.installationTypeDrop?.tvTypeSelect?.isEnabled = false
            binding.longedit?.edtValue?.isEnabled = false
            binding.latedit?.edtValue?.isEnabled = false
            binding.autocheck?.cbRem?.isEnabled = false
            binding.transformerRating?.edtValue?.isEnabled = false
            binding.timeSource?.tvTypeSelect?.isEnabled = false
            binding.period?.tvTypeSelect?.isEnabled = false

            binding.feeder1?.edtFeederValue?.isEnabled = false
            binding.feeder1?.tvChannelType?.isEnabled = false
            binding.feeder2?.edtFeederValue?.isEnabled = false
            binding.feeder2?.tvChannelType?.isEnabled = false
            binding.feeder3?.edtFeederValue?.isEnabled = false
            binding.feeder3?.tvChannelType?.isEnabled = false
            binding.feeder4?.edtFeederValue?.isEnabled = false
            binding.feeder4?.tvChannelType?.isEnabled = false
            binding.feeder5?.edtFeederValue?.isEnabled = false
            binding.feeder5?.tvChannelType?.isEnabled = false
            binding.feeder6?.edtFeederValue?.isEnabled = false
            binding.feeder6?.tvChannelType?.isEnabled = false

            binding.feeder1?.tvFuseRating?.isEnabled = false
            binding.feeder2?.tvFuseRating?.isEnabled = false
            binding.feeder3?.tvFuseRating?.isEnabled = false
            binding.feeder4?.tvFuseRating?.isEnabled = false
            binding.feeder5?.tvFuseRating?.isEnabled = false
            binding.feeder6?.tvFuseRating?.isEnabled = false

            // Reload and send are also dimmed to the shared disabled alpha, so the buttons look
            // inactive as well as being inactive.
            binding.loadSend.reload?.isEnabled = false
            binding.loadSend.btnSend?.isEnabled = false
            binding.loadSend.reload?.alpha = Constant.DISABLE_VIEW_ALPHA
            binding.loadSend.btnSend?.alpha = Constant.DISABLE_VIEW_ALPHA

        } else {
            // Outside demo, the area selector is read-only: it is disabled and its dropdown icon
            // removed. Only the polling action is assigned here; the timer starts when a fetch
            // chain completes.
            binding.areaDrop?.tvTypeSelect?.isEnabled = false
            binding.areaDrop?.tvTypeSelect?.setCompoundDrawables(null, null, null, null);
            initMCUConfigCall()
        }
    }

    /**
     * Wires every field to change highlighting, focus rules and popups. The three-argument form
     * passes the EditText itself and sets shouldShowDialog; subDesc also sets
     * shouldShowFirstCharUpper. What those flags do is decided inside afterTextChangedDelayed.
     */
    private fun addListener() {
        binding.apply {
            subDesc.edtValue?.setListenerMCUConfig(
                true,
                subDesc.edtValue,
                true
            )
            subName.edtValue?.setListenerMCUConfig(
                true,
                subName.edtValue
            )
            projectName.edtValue?.setListenerMCUConfig(
                true,
                projectName.edtValue
            )

            // Dropdown labels get the same highlighting, so choosing a value that differs from the
            // unit's turns the selector yellow.
            areaDrop.tvTypeSelect?.setListenerMCUConfig()
            projectNameDrop.tvTypeSelect?.setListenerMCUConfig()
            installationTypeDrop.tvTypeSelect?.setListenerMCUConfig()

            latedit.edtValue?.setListenerMCUConfig()
            longedit.edtValue?.setListenerMCUConfig()
            // The checkbox also gets a highlight listener; its baseline is
            // SessionManager.isAutoUpdate.
            autocheck.cbRem?.setListenerMCUConfig()
            transformerRating.edtValue?.setListenerMCUConfig()
            period.tvTypeSelect?.setListenerMCUConfig()

            feeder1.edtFeederValue?.setListenerMCUConfig(
                true,
                feeder1.edtFeederValue
            )
            feeder1.tvChannelType?.setListenerMCUConfig()

            feeder2.edtFeederValue?.setListenerMCUConfig(
                true,
                feeder2.edtFeederValue
            )
            feeder2.tvChannelType?.setListenerMCUConfig()

            feeder3.edtFeederValue?.setListenerMCUConfig(
                true,
                feeder3.edtFeederValue
            )

            feeder3.tvChannelType?.setListenerMCUConfig()

            feeder4.edtFeederValue?.setListenerMCUConfig(
                true,
                feeder4.edtFeederValue
            )

            feeder4.tvChannelType?.setListenerMCUConfig()

            feeder5.edtFeederValue?.setListenerMCUConfig(
                true,
                feeder5.edtFeederValue
            )

            feeder5.tvChannelType?.setListenerMCUConfig()

            feeder6.edtFeederValue?.setListenerMCUConfig(
                true,
                feeder6.edtFeederValue
            )
            feeder6.tvChannelType?.setListenerMCUConfig()

            // Each fuse selector and custom value field is highlighted against slot 3×(row−1) of
            // sensorFuseRatingValue.
            feeder1.tvFuseRating?.setListenerMCUConfig()
            feeder1.edtFuseRatingValue?.setListenerMCUConfig()

            feeder2.tvFuseRating?.setListenerMCUConfig()
            feeder2.edtFuseRatingValue?.setListenerMCUConfig()

            feeder3.tvFuseRating?.setListenerMCUConfig()
            feeder3.edtFuseRatingValue?.setListenerMCUConfig()

            feeder4.tvFuseRating?.setListenerMCUConfig()
            feeder4.edtFuseRatingValue?.setListenerMCUConfig()

            feeder5.tvFuseRating?.setListenerMCUConfig()
            feeder5.edtFuseRatingValue?.setListenerMCUConfig()

            feeder6.tvFuseRating?.setListenerMCUConfig()
            feeder6.edtFuseRatingValue?.setListenerMCUConfig()

            // Focus rules for text fields: on entry, non-fuse fields go through
            // checkAndSetValueEmpty. On exit, empty fields get their stored value back. Fuse value
            // fields of NFU or ZeroZero feeders refuse focus.
            setFocusChangeListenerMCUConfig(binding.subDesc.edtValue)
            setFocusChangeListenerMCUConfig(binding.subName.edtValue)
            setFocusChangeListenerMCUConfig(binding.projectName.edtValue)
            setFocusChangeListenerMCUConfig(binding.feeder1.edtFeederValue)
            setFocusChangeListenerMCUConfig(binding.feeder2.edtFeederValue)
            setFocusChangeListenerMCUConfig(binding.feeder3.edtFeederValue)
            setFocusChangeListenerMCUConfig(binding.feeder4.edtFeederValue)
            setFocusChangeListenerMCUConfig(binding.feeder5.edtFeederValue)
            setFocusChangeListenerMCUConfig(binding.feeder6.edtFeederValue)
            setFocusChangeListenerMCUConfig(binding.feeder1.edtFuseRatingValue)
            setFocusChangeListenerMCUConfig(binding.feeder2.edtFuseRatingValue)
            setFocusChangeListenerMCUConfig(binding.feeder3.edtFuseRatingValue)
            setFocusChangeListenerMCUConfig(binding.feeder4.edtFuseRatingValue)
            setFocusChangeListenerMCUConfig(binding.feeder5.edtFuseRatingValue)
            setFocusChangeListenerMCUConfig(binding.feeder6.edtFuseRatingValue)

            // The project name dropdown lists the regions that belong to the area label shown.
            projectNameDrop.tvTypeSelect?.setOnClickListener {
                showProjectNamePopup()
            }
            installationTypeDrop.tvTypeSelect?.setOnClickListener {
                showInstallationTypePopup()
            }
            // The time source selector is disabled in setMCUConfigData and getTimeSourceNew, and a
            // disabled view does not deliver clicks.
            timeSource.tvTypeSelect?.setOnClickListener {
                showTimeSourcePopup()
            }

            period.tvTypeSelect?.setOnClickListener { showPeriodPopup() }

            // The feeder number passed here becomes the popup menu's group id, which the item
            // listener uses to pick the row to update.
            feeder1.tvChannelType?.setOnClickListener { v -> showChannelTypePopup(1, v) }

            feeder2.tvChannelType?.setOnClickListener { v ->
                showChannelTypePopup(
                    2,
                    v
                )
            }

            feeder3.tvChannelType?.setOnClickListener { v ->
                showChannelTypePopup(
                    3,
                    v
                )
            }

            feeder4.tvChannelType?.setOnClickListener { v ->
                showChannelTypePopup(
                    4,
                    v
                )
            }

            feeder5.tvChannelType?.setOnClickListener { v ->
                showChannelTypePopup(
                    5,
                    v
                )
            }

            feeder6.tvChannelType?.setOnClickListener { v -> showChannelTypePopup(6, v) }

            // The fuse rating popup is only offered for enabled sensor or feeder channels
            feeder1.tvFuseRating.setOnClickListener { view ->
                if (binding.feeder1.tvChannelType.isEnabled && (binding.feeder1.tvChannelType.text.toString() == ChannelType.Sensor.type || binding.feeder1.tvChannelType.text.toString() == ChannelType.Feeder.type)) {
                    // Feeder 1 opens the fuse popup with group id 1; rows 2 to 6 pass their own
                    // numbers the same way.
                    showFuseRatingPopup(1, view)
                }
            }
            feeder2.tvFuseRating.setOnClickListener { view ->
                if (binding.feeder2.tvChannelType.isEnabled && (binding.feeder2.tvChannelType.text.toString() == ChannelType.Sensor.type || binding.feeder2.tvChannelType.text.toString() == ChannelType.Feeder.type)) {
                    showFuseRatingPopup(2, view)
                }
            }

            feeder3.tvFuseRating.setOnClickListener { view ->
                if (binding.feeder3.tvChannelType.isEnabled && (binding.feeder3.tvChannelType.text.toString() == ChannelType.Sensor.type || binding.feeder3.tvChannelType.text.toString() == ChannelType.Feeder.type)) {
                    showFuseRatingPopup(3, view)
                }
            }

            feeder4.tvFuseRating.setOnClickListener { view ->
                if (binding.feeder4.tvChannelType.isEnabled && (binding.feeder4.tvChannelType.text.toString() == ChannelType.Sensor.type || binding.feeder4.tvChannelType.text.toString() == ChannelType.Feeder.type)) {
                    showFuseRatingPopup(4, view)
                }
            }

            feeder5.tvFuseRating.setOnClickListener { view ->
                if (binding.feeder5.tvChannelType.isEnabled && (binding.feeder5.tvChannelType.text.toString() == ChannelType.Sensor.type || binding.feeder5.tvChannelType.text.toString() == ChannelType.Feeder.type)) {
                    showFuseRatingPopup(5, view)
                }
            }

            feeder6.tvFuseRating.setOnClickListener { view ->
                if (binding.feeder6.tvChannelType.isEnabled && (binding.feeder6.tvChannelType.text.toString() == ChannelType.Sensor.type || binding.feeder6.tvChannelType.text.toString() == ChannelType.Feeder.type)) {
                    showFuseRatingPopup(6, view)
                }
            }

            // Both buttons share clickListener, which dispatches on view id.
            loadSend.reload?.setOnClickListener(clickListener)
            loadSend.btnSend?.setOnClickListener(clickListener)
            // This checkbox also got setListenerMCUConfig earlier; the checked-change listener
            // here is what turns GPS auto-update on and off.
            autocheck.cbRem?.setOnCheckedChangeListener(checkedlistener)

            // Installs the touch handler that drops focus from a text field when the user touches
            // elsewhere.
            setFocusChangedListener()

        }
    }

    /**
     * Touching outside the focused, enabled EditText clears its focus and hides the keyboard;
     * clearing focus also runs the focus-loss rules of setFocusChangeListenerMCUConfig. Returning
     * false lets the touch reach other handlers.
     */
    private fun setFocusChangedListener() {
        binding.root.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val currentFocus: View? = this.activity?.currentFocus
                // Only an EditText focus is handled; any other focused view or no focus leaves the
                // touch untouched.
                if (currentFocus is EditText) {
                    val editText = currentFocus as EditText
                    if (editText.isEnabled) {
                        val outRect = Rect()
                        editText.getGlobalVisibleRect(outRect)
                        // Raw screen coordinates are compared with the field's global visible
                        // rect, so both are in screen space.
                        if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                            editText.clearFocus()
                            val imm = editText.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(editText.windowToken, 0)
                        }
                    }
                }
            }
            false
        }
    }

    /**
     * Confirmation shown before sending. Yes leads to the restart dialog and then a send that ends
     * with a device reset; No sends without a reset. Back and outside touches are disabled, so one
     * of the buttons has to be chosen.
     */
    private fun showAlertDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.alert_dialog_layout)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val displayMetrics = DisplayMetrics()
        (context as Activity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
        // Width is the screen width minus 100 px, e.g. 980 px on a 1080 px wide screen; height
        // wraps the content. The transparent window background lets the layout's own shape show.
        dialog.window!!.setLayout(displayMetrics.widthPixels - 100, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val ivInfo = dialog.findViewById<ImageView>(R.id.ivInfo)
        val ivClose = dialog.findViewById<ImageView>(R.id.ivClose)
        val clAlert = dialog.findViewById<ConstraintLayout>(R.id.clAlert)
        val tvInfoText = dialog.findViewById<TextView>(R.id.tvInfoText)
        val btnNo = dialog.findViewById<Button>(R.id.btnNo)
        val btnYes = dialog.findViewById<Button>(R.id.btnYes)

        // The info icon swaps the question for explanatory text and shows the close icon; the
        // close icon swaps back.
        ivInfo.setOnClickListener {
            ivClose.visibility = View.VISIBLE
            tvInfoText.visibility = View.VISIBLE
            clAlert.visibility = View.GONE
            ivInfo.visibility = View.GONE
        }

        ivClose.setOnClickListener {
            ivInfo.visibility = View.VISIBLE
            tvInfoText.visibility = View.GONE
            clAlert.visibility = View.VISIBLE
            ivClose.visibility = View.GONE
        }

        // Dismissed before the next step so only one dialog is on screen at a time.
        btnYes.setOnClickListener {
            dialog.dismiss()
            showAlertForRestartDialog()
        }

        btnNo.setOnClickListener {
            dialog.dismiss()
            sendMCUData()
        }

        dialog.show()
    }

    /**
     * Second step of the Yes path. Its only way out is OK, which sends with isResetRequested true.
     * The close icon only brings the alert body back.
     */
    private fun showAlertForRestartDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.alert_dialog_restart_layout)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val displayMetrics = DisplayMetrics()
        (context as Activity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
        dialog.window!!.setLayout(displayMetrics.widthPixels - 100, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val ivClose = dialog.findViewById<ImageView>(R.id.ivClose)
        val clAlert = dialog.findViewById<ConstraintLayout>(R.id.clAlert)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)

        ivClose.setOnClickListener {
            clAlert.visibility = View.VISIBLE
            ivClose.visibility = View.GONE
        }

        btnOk.setOnClickListener {
            dialog.dismiss()
            sendMCUData(true)
        }

        dialog.show()
    }

    /**
     * Single-button message dialog without cancel; back and outside touches are disabled. The
     * listener runs before the dialog is dismissed, so it can open the next dialog while this one
     * is still showing.
     */
    private fun showNRNValidationDialog(message: String, listener: () -> Unit) {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.alert_dialog_common)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val displayMetrics = DisplayMetrics()
        (context as Activity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
        dialog.window!!.setLayout(displayMetrics.widthPixels - 100, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvMessage = dialog.findViewById<TextView>(R.id.tvMessage)
        val tvConfirm = dialog.findViewById<TextView>(R.id.tvConfirm)
        val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)

        tvMessage.text = message
        tvConfirm.text = getString(R.string.okay)
        tvCancel.visibility = View.GONE

        tvConfirm.setOnClickListener {
            listener.invoke()
            dialog.dismiss()
        }

        dialog.show()
    }

    /**
     * The reset flag is stored first so it survives deferral. If a call is in progress, the send
     * is parked as SEND_MCU_CONFIG_DATA, and performPendingAction later calls sendMCUConfigData,
     * which runs on that stored flag.
     */
    private fun sendMCUData(isResetRequested: Boolean = false) {
        this.isResetRequested = isResetRequested
        if ((activity as? HomeActivity)?.isAnyCallOngoing() == true) {
            (activity as? HomeActivity)?.pendingAction = PendingAction.SEND_MCU_CONFIG_DATA
            return
        }

        sendMCUConfigData()
    }

    // Returns 1 when the NRN is valid, 0 when invalid, 2 when a corrected value is offered in a dialog
    private fun validateNRN(subNumber: String): Int {
        // Length rules depend on the session's server address: the IpAddress south entry needs
        // exactly 10 characters, and the north entry accepts 10 or offers a leading zero for 9.
        // Any other address, or a session where isSSENRN is false, accepts any value.
        return if (isSSENRN) {
            if (SessionManager.ipAddress == IpAddress.SSE_SOUTH.key) {
                if (subNumber.length == 10) {
                    1
                } else {
                    0
                }
            } else if (SessionManager.ipAddress == IpAddress.SSE_NORTH.key) {
                if (subNumber.length == 10) {
                    1
                } else if (subNumber.length == 9) {
                    // Worked case: "123456789" (9 characters) → the dialog offers "0123456789". OK
                    // writes it into the field, then opens the confirm dialog, or parks the send
                    // if a call is running; the parked send skips that dialog.
                    val nrn = "0$subNumber"
                    val message = getString(R.string.alert_NRN_SSENorth, nrn)
                    showNRNValidationDialog(message) {
                        binding.subName?.edtValue?.applyText(nrn)
                        if ((activity as? HomeActivity)?.isAnyCallOngoing() == true) {
                            (activity as? HomeActivity)?.pendingAction = PendingAction.SEND_MCU_CONFIG_DATA
                        } else {
                            showAlertDialog()
                        }
                    }
                    // The dialog is already showing when 2 is returned, so the caller must not
                    // continue the send on its own.
                    2
                } else {
                    0
                }
            } else {
                1
            }
        } else {
            1
        }
    }

    private fun validateGps(latitude: String, longitude: String): Boolean {
        // An empty latitude or longitude, or one that is not a number, fails validation.
        return if (longitude.toFloatOrNull() != null && latitude.toFloatOrNull() != null) {
            // Both bounds are inclusive, from -90 to 90 for latitude and -180 to 180 for
            // longitude.
            if (!(latitude.toFloat() <= 90 && latitude.toFloat() >= -90)) {
                // Example: latitude "-90" passes and "-90.1" fails; longitude "180" passes and
                // "180.5" fails.
                false
            } else longitude.toFloat() <= 180 && longitude.toFloat() >= -180
        } else {
            false
        }

    }

    // Marks the field yellow when its text differs from the stored value, grey otherwise.
    private fun View?.setListenerMCUConfig(
        shouldShowDialog: Boolean = false,
        editText: EditText? = null,
        shouldShowFirstCharUpper: Boolean = false
    ) {
        // Views that don't exist get no listener. The callback runs after typing pauses, through
        // afterTextChangedDelayed, and is ignored while the host is finishing or the fragment is
        // not added or not menu-visible.
        if (this != null) {
            this.afterTextChangedDelayed(afterTextChanged = { str: String ->
                parentActivity?.let {
                    parentActivity?.takeIf {
                        !parentActivity!!.isFinishing && isAdded && isMenuVisible
                    }?.let {
                        // Text that is blank after check(remove = true) leaves the background as
                        // it is, so clearing a field does not change its highlight.
                        if (str.check(remove = true).isNotBlank()) {
                            // The baseline is chosen by which view fired. Form fields map to their
                            // master or session values, feeder fields to their index in feederList
                            // (guarded by its size), and fuse fields to slot 3×(row−1) of
                            // sensorFuseRatingValue. Any other view compares against "".
                            val oldValue = when (this) {
                                binding.subDesc?.edtValue -> master.subDesc.check(remove = true)
                                binding.subName?.edtValue -> master.subAssertName.check(remove = true)
                                binding.projectName?.edtValue -> master.projectName.check(remove = true)
                                binding.projectNameDrop?.tvTypeSelect -> master.projectName.check(remove = true)
                                binding.areaDrop?.tvTypeSelect -> master.areaName.check(remove = true)
                                // The installation type baseline is the title of the session's
                                // stored type, the same text the dropdown shows.
                                binding.installationTypeDrop?.tvTypeSelect -> InstallationType.getInstallationType(
                                    SessionManager.installationType
                                ).installationTypeTitle
                                binding.transformerRating?.edtValue -> master.transformerRating.check(remove = true)
                                binding.timeSource?.tvTypeSelect -> timeSourceValue.check(remove = true)
                                binding.period?.tvTypeSelect -> master.period.check(remove = true)
                                // Coordinates compare against the unit's stored values as text,
                                // e.g. 51.5 becomes "51.5".
                                binding.longedit?.edtValue -> SessionManager.longitudeMCU.toString()
                                binding.latedit?.edtValue -> SessionManager.latitudeMCU.toString()
                                binding.autocheck?.cbRem -> SessionManager.isAutoUpdate

                                // Feeder name fields also refresh their character counter, e.g.
                                // "5" of "14" on a cable-smart unit, before the baseline is
                                // returned.
                                binding.feeder1?.edtFeederValue -> {
                                    binding.feeder1?.tvEdtValueCounter?.text =
                                        (getString(R.string.char_max_only, str.length, feederNameLength))
                                    if (master.feederList.isNotEmpty()) master.feederList[0].feederValue.check(remove = true) else ""
                                }

                                binding.feeder2?.edtFeederValue -> {
                                    binding.feeder2?.tvEdtValueCounter?.text =
                                        (getString(R.string.char_max_only, str.length, feederNameLength))
                                    if (master.feederList.size > 1) master.feederList[1].feederValue.check(remove = true) else ""
                                }
                                binding.feeder3?.edtFeederValue -> {
                                    binding.feeder3?.tvEdtValueCounter?.text =
                                        (getString(R.string.char_max_only, str.length, feederNameLength))
                                    if (master.feederList.size > 2) master.feederList[2].feederValue.check(remove = true) else ""
                                }
                                binding.feeder4?.edtFeederValue -> {
                                    binding.feeder4?.tvEdtValueCounter?.text =
                                        (getString(R.string.char_max_only, str.length, feederNameLength))
                                    if (master.feederList.size > 3) master.feederList[3].feederValue.check(remove = true) else ""
                                }
                                binding.feeder5?.edtFeederValue -> {
                                    binding.feeder5?.tvEdtValueCounter?.text =
                                        (getString(R.string.char_max_only, str.length, feederNameLength))
                                    if (master.feederList.size > 4) master.feederList[4].feederValue.check(remove = true) else ""
                                }
                                binding.feeder6?.edtFeederValue -> {
                                    binding.feeder6?.tvEdtValueCounter?.text =
                                        (getString(R.string.char_max_only, str.length, feederNameLength))
                                    if (master.feederList.size > 5) master.feederList[5].feederValue.check(remove = true) else ""
                                }
                                binding.feeder1?.tvChannelType -> {
                                    if (master.feederList.isNotEmpty()) master.feederList[0].channelType.check(remove = true) else ""
                                }
                                binding.feeder2?.tvChannelType -> {
                                    if (master.feederList.size > 1) master.feederList[1].channelType.check(remove = true) else ""
                                }
                                binding.feeder3?.tvChannelType -> {
                                    if (master.feederList.size > 2) master.feederList[2].channelType.check(remove = true) else ""
                                }
                                binding.feeder4?.tvChannelType -> {
                                    if (master.feederList.size > 3) master.feederList[3].channelType.check(remove = true) else ""
                                }
                                binding.feeder5?.tvChannelType -> {
                                    if (master.feederList.size > 4) master.feederList[4].channelType.check(remove = true) else ""
                                }
                                binding.feeder6?.tvChannelType -> {
                                    if (master.feederList.size > 5) master.feederList[5].channelType.check(remove = true) else ""
                                }
                                // A fuse selector compares against the label setCheckFuseRating
                                // gives for that slot. The custom value field compares against the
                                // stored number itself, e.g. slot 0 for feeder 1.
                                binding.feeder1?.tvFuseRating -> {
                                    if (sensorFuseRatingValue.isNotEmpty()) {
                                        setCheckFuseRating(0).toString().check(remove = true)
                                    } else ""
                                }
                                binding.feeder1?.edtFuseRatingValue -> {
                                    if (sensorFuseRatingValue.isNotEmpty()) {
                                        sensorFuseRatingValue[0].toString().check(remove = true)
                                    } else ""
                                }
                                binding.feeder2?.tvFuseRating -> {
                                    // Feeder 2's slot is 3, so at least four entries must exist;
                                    // rows 3 to 6 need more than 6, 9, 12 and 15 entries.
                                    if (sensorFuseRatingValue.size > 3) {
                                        setCheckFuseRating(3).toString().check(remove = true)
                                    } else ""
                                }
                                binding.feeder2?.edtFuseRatingValue -> {
                                    if (sensorFuseRatingValue.size > 3) {
                                        sensorFuseRatingValue[3].toString().check(remove = true)
                                    } else ""
                                }
                                binding.feeder3?.tvFuseRating -> {
                                    if (sensorFuseRatingValue.size > 6) {
                                        setCheckFuseRating(6).toString().check(remove = true)
                                    } else ""
                                }
                                binding.feeder3?.edtFuseRatingValue -> {
                                    if (sensorFuseRatingValue.size > 6) {
                                        sensorFuseRatingValue[6].toString().check(remove = true)
                                    } else ""
                                }
                                binding.feeder4?.tvFuseRating -> {
                                    if (sensorFuseRatingValue.size > 9) {
                                        setCheckFuseRating(9).toString().check(remove = true)
                                    } else ""
                                }
                                binding.feeder4?.edtFuseRatingValue -> {
                                    if (sensorFuseRatingValue.size > 9) {
                                        sensorFuseRatingValue[9].toString().check(remove = true)
                                    } else ""
                                }

                                binding.feeder5?.tvFuseRating -> {
                                    if (sensorFuseRatingValue.size > 12) {
                                        setCheckFuseRating(12).toString().check(remove = true)
                                    } else ""
                                }
                                binding.feeder5?.edtFuseRatingValue -> {
                                    if (sensorFuseRatingValue.size > 12) {
                                        sensorFuseRatingValue[12].toString().check(remove = true)
                                    } else ""
                                }

                                binding.feeder6?.tvFuseRating -> {
                                    if (sensorFuseRatingValue.size > 15) {
                                        setCheckFuseRating(15).toString().check(remove = true)
                                    } else ""
                                }
                                binding.feeder6?.edtFuseRatingValue -> {
                                    if (sensorFuseRatingValue.size > 15) {
                                        sensorFuseRatingValue[15].toString().check(remove = true)
                                    } else ""
                                }
                                else -> ""
                            }
                            if (oldValue != str.check()) {
                                // Yellow marks a value that differs from the unit's and grey one
                                // that matches. saveData turns every field grey again after a send
                                // starts.
                                this.setBackgroundResource(R.drawable.back_edt_yellow)
                            } else {
                                this.setBackgroundResource(R.drawable.back_edt_grey)
                            }
                        }
                    }
                }

            }, shouldShowDialog = shouldShowDialog, shouldShowFirstCharUpper = shouldShowFirstCharUpper, editText = editText)
        }
    }

    /**
     * Focus rules, matched by view identity; a view that is not an EditText makes the cast throw.
     * Gaining focus: fuse value fields of NFU or ZeroZero feeders give it up at once, and non-fuse
     * fields go through checkAndSetValueEmpty. Losing focus: empty text fields are refilled from
     * master, and a fuse value of 0, 00 or 000 returns the selector to UNKNOWN.
     */
    private fun setFocusChangeListenerMCUConfig(view: View) {
        (view as EditText).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Fuse rating cannot be edited for NFU / 00 sensors: drop focus and hide the keyboard
                if (view == binding.feeder1.edtFuseRatingValue) {
                    // Reads feederList[0] directly. setMCUConfigData, called from onStart, pads
                    // feederList to the number of FeederData entries, so the index exists before a
                    // field can take focus.
                    if (master.feederList[0].sensorType.check() == SensorType.NFU.type || master.feederList[0].sensorType.check() == SensorType.ZeroZero.type) {
                        binding.feeder1.edtFuseRatingValue.clearFocus()
                        val imm = binding.feeder1.edtFuseRatingValue.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(
                            binding.feeder1.edtFuseRatingValue.windowToken,
                            0
                        )
                        // Focus is dropped and the keyboard hidden, so the disabled feeder's value
                        // cannot be typed into.
                        return@setOnFocusChangeListener
                    }
                } else if (view == binding.feeder2.edtFuseRatingValue) {
                    if (master.feederList[1].sensorType.check() == SensorType.NFU.type || master.feederList[1].sensorType.check() == SensorType.ZeroZero.type) {
                        binding.feeder2.edtFuseRatingValue.clearFocus()
                        val imm = binding.feeder2.edtFuseRatingValue.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(
                            binding.feeder2.edtFuseRatingValue.windowToken,
                            0
                        )
                        return@setOnFocusChangeListener
                    }
                } else if (view == binding.feeder3.edtFuseRatingValue) {
                    if (master.feederList[2].sensorType.check() == SensorType.NFU.type || master.feederList[2].sensorType.check() == SensorType.ZeroZero.type) {
                        binding.feeder3.edtFuseRatingValue.clearFocus()
                        val imm = binding.feeder3.edtFuseRatingValue.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(
                            binding.feeder3.edtFuseRatingValue.windowToken,
                            0
                        )
                        return@setOnFocusChangeListener
                    }
                } else if (view == binding.feeder4.edtFuseRatingValue) {
                    if (master.feederList[3].sensorType.check() == SensorType.NFU.type || master.feederList[3].sensorType.check() == SensorType.ZeroZero.type) {
                        binding.feeder4.edtFuseRatingValue.clearFocus()
                        val imm = binding.feeder4.edtFuseRatingValue.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(
                            binding.feeder4.edtFuseRatingValue.windowToken,
                            0
                        )
                        return@setOnFocusChangeListener
                    }
                } else if (view == binding.feeder5.edtFuseRatingValue) {
                    if (master.feederList[4].sensorType.check() == SensorType.NFU.type || master.feederList[4].sensorType.check() == SensorType.ZeroZero.type) {
                        binding.feeder5.edtFuseRatingValue.clearFocus()
                        val imm = binding.feeder5.edtFuseRatingValue.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(
                            binding.feeder5.edtFuseRatingValue.windowToken,
                            0
                        )
                        return@setOnFocusChangeListener
                    }
                } else if (view == binding.feeder6.edtFuseRatingValue) {
                    if (master.feederList[5].sensorType.check() == SensorType.NFU.type || master.feederList[5].sensorType.check() == SensorType.ZeroZero.type) {
                        binding.feeder6.edtFuseRatingValue.clearFocus()
                        val imm = binding.feeder6.edtFuseRatingValue.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(
                            binding.feeder6.edtFuseRatingValue.windowToken,
                            0
                        )
                        return@setOnFocusChangeListener
                    }
                } else {
                    // Reached only for views that are none of the six fuse value fields.
                    view.checkAndSetValueEmpty()
                    return@setOnFocusChangeListener
                }
            } else {
                // A field left empty gets its saved value back
                if (view == binding.subDesc.edtValue) {
                    if (binding.subDesc.edtValue.text.isEmpty()) {
                        // An empty field equals the stored value only when that value is also
                        // empty; then nothing is written back.
                        if (binding.subDesc.edtValue.text.toString().lowercase() == master.subDesc) {
                            return@setOnFocusChangeListener
                        } else {
                            // A non-empty stored name is written back, so leaving the field empty
                            // restores the unit's value instead of sending a blank.
                            binding.subDesc.edtValue.applyText(master.subDesc.check())
                        }
                    }
                    return@setOnFocusChangeListener

                } else if (view == binding.subName.edtValue) {
                    if (binding.subName.edtValue.text.isEmpty()) {
                        if (binding.subName.edtValue.text.toString()
                                .lowercase() == master.subAssertName
                        ) {
                            return@setOnFocusChangeListener
                        } else {
                            binding.subName.edtValue.applyText(master.subAssertName.check())
                        }
                    }
                    return@setOnFocusChangeListener
                } else if (view == binding.projectName.edtValue) {
                    // With the region-depot password the project name comes from the dropdown, so
                    // this text field is not refilled. Control then falls through to the fuse
                    // checks below, none of which match this view.
                    if (SessionManager.currentPassword != Setting.RegionDepotPSWD.value) {
                        if (binding.projectName.edtValue.text.isEmpty()) {
                            if (binding.projectName.edtValue.text.toString()
                                    .lowercase() == master.projectName
                            ) {
                                return@setOnFocusChangeListener
                            } else {
                                binding.projectName.edtValue.applyText(master.projectName.check())
                            }
                        }
                        return@setOnFocusChangeListener
                    }
                } else if (view == binding.feeder1.edtFeederValue) {
                    // Empty feeder name: the field stays empty when the stored name is empty or is
                    // anything isValueNone rejects; only a stored value that isValueNone accepts
                    // is written back.
                    if (binding.feeder1.edtFeederValue.text.isEmpty()) {
                        if (binding.feeder1.edtFeederValue.text.toString()
                                .lowercase() == master.feederList[0].feederValue.check()
                        ) {
                            return@setOnFocusChangeListener
                        } else if (!master.feederList[0].feederValue.check()
                                .isValueNone()
                        ) {
                            return@setOnFocusChangeListener
                        } else {
                            binding.feeder1.edtFeederValue.applyText(master.feederList[0].feederValue.check())
                        }
                    }
                    return@setOnFocusChangeListener

                } else if (view == binding.feeder2.edtFeederValue) {
                    if (binding.feeder2.edtFeederValue.text.isEmpty()) {
                        if (binding.feeder2.edtFeederValue.text.toString()
                                .lowercase() == master.feederList[1].feederValue.check()
                        ) {
                            return@setOnFocusChangeListener
                        } else if (!master.feederList[1].feederValue.check()
                                .isValueNone()
                        ) {
                            return@setOnFocusChangeListener
                        } else {
                            binding.feeder2.edtFeederValue.applyText(master.feederList[1].feederValue.check())
                        }
                    }
                    return@setOnFocusChangeListener

                } else if (view == binding.feeder3.edtFeederValue) {
                    if (binding.feeder3.edtFeederValue.text.isEmpty()) {
                        if (binding.feeder3.edtFeederValue.text.toString()
                                .lowercase() == master.feederList[2].feederValue.check()
                        ) {
                            return@setOnFocusChangeListener
                        } else if (!master.feederList[2].feederValue.check()
                                .isValueNone()
                        ) {
                            return@setOnFocusChangeListener
                        } else {
                            binding.feeder3.edtFeederValue.applyText(master.feederList[2].feederValue.check())
                        }
                    }
                    return@setOnFocusChangeListener

                } else if (view == binding.feeder4.edtFeederValue) {
                    if (binding.feeder4.edtFeederValue.text.isEmpty()) {
                        if (binding.feeder4.edtFeederValue.text.toString()
                                .lowercase() == master.feederList[3].feederValue.check()
                        ) {
                            return@setOnFocusChangeListener
                        } else if (!master.feederList[3].feederValue.check()
                                .isValueNone()
                        ) {
                            return@setOnFocusChangeListener
                        } else {
                            binding.feeder4.edtFeederValue.applyText(master.feederList[3].feederValue.check())
                        }
                    }
                    return@setOnFocusChangeListener

                } else if (view == binding.feeder5.edtFeederValue) {
                    if (binding.feeder5.edtFeederValue.text.isEmpty()) {
                        if (binding.feeder5.edtFeederValue.text.toString()
                                .lowercase() == master.feederList[4].feederValue.check()
                        ) {
                            return@setOnFocusChangeListener
                        } else if (!master.feederList[4].feederValue.check()
                                .isValueNone()
                        ) {
                            return@setOnFocusChangeListener
                        } else {
                            binding.feeder5.edtFeederValue.applyText(master.feederList[4].feederValue.check())
                        }
                    }
                    return@setOnFocusChangeListener

                } else if (view == binding.feeder6.edtFeederValue) {
                    if (binding.feeder6.edtFeederValue.text.isEmpty()) {
                        if (binding.feeder6.edtFeederValue.text.toString()
                                .lowercase() == master.feederList[5].feederValue.check()
                        ) {
                            return@setOnFocusChangeListener
                        } else if (!master.feederList[5].feederValue.check()
                                .isValueNone()
                        ) {
                            return@setOnFocusChangeListener
                        } else {
                            binding.feeder6.edtFeederValue.applyText(master.feederList[5].feederValue.check())
                        }
                    }
                    return@setOnFocusChangeListener
                }
                // A zero fuse rating hides the custom value field
                if (view == binding.feeder1.edtFuseRatingValue) {
                    // Worked case: custom value "00" → a CUSTOM label becomes UNKNOWN (blank in
                    // demo), and the value field and ampere label are hidden. "05" is kept as
                    // typed.
                    val isTripleZero = binding.feeder1.edtFuseRatingValue.text.toString() == "000"
                    val isDoubleZero = binding.feeder1.edtFuseRatingValue.text.toString() == "00"
                    if (binding.feeder1.edtFuseRatingValue.text.toString() == "0" || isDoubleZero || isTripleZero) {
                        if (binding.feeder1.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                            binding.feeder1.tvFuseRating.text =
                                if (SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                        }
                        binding.feeder1.edtFuseRatingValue.visibility = View.GONE
                        binding.feeder1.tvFuseRatingAmpere.visibility = View.GONE

                    } else {
                        return@setOnFocusChangeListener
                    }
                    return@setOnFocusChangeListener

                } else if (view == binding.feeder2.edtFuseRatingValue) {
                    val isTripleZero = binding.feeder2.edtFuseRatingValue.text.toString() == "000"
                    val isDoubleZero = binding.feeder2.edtFuseRatingValue.text.toString() == "00"
                    if (binding.feeder2.edtFuseRatingValue.text.toString() == "0" || isDoubleZero || isTripleZero) {
                        if (binding.feeder2.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                            binding.feeder2.tvFuseRating.text =
                                if (SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                        }
                        binding.feeder2.edtFuseRatingValue.visibility = View.GONE
                        binding.feeder2.tvFuseRatingAmpere.visibility = View.GONE

                    } else {
                        return@setOnFocusChangeListener
                    }
                    return@setOnFocusChangeListener
                } else if (view == binding.feeder3.edtFuseRatingValue) {
                    val isTripleZero = binding.feeder3.edtFuseRatingValue.text.toString() == "000"
                    val isDoubleZero = binding.feeder3.edtFuseRatingValue.text.toString() == "00"
                    if (binding.feeder3.edtFuseRatingValue.text.toString() == "0" || isDoubleZero || isTripleZero) {
                        if (binding.feeder3.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                            binding.feeder3.tvFuseRating.text =
                                if (SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                        }
                        binding.feeder3.edtFuseRatingValue.visibility = View.GONE
                        binding.feeder3.tvFuseRatingAmpere.visibility = View.GONE

                    } else {
                        return@setOnFocusChangeListener
                    }
                    return@setOnFocusChangeListener
                } else if (view == binding.feeder4.edtFuseRatingValue) {
                    val isTripleZero = binding.feeder4.edtFuseRatingValue.text.toString() == "000"
                    val isDoubleZero = binding.feeder4.edtFuseRatingValue.text.toString() == "00"
                    if (binding.feeder4.edtFuseRatingValue.text.toString() == "0" || isDoubleZero || isTripleZero) {
                        if (binding.feeder4.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                            binding.feeder4.tvFuseRating.text =
                                if (SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                        }
                        binding.feeder4.edtFuseRatingValue.visibility = View.GONE
                        binding.feeder4.tvFuseRatingAmpere.visibility = View.GONE

                    } else {
                        return@setOnFocusChangeListener
                    }
                    return@setOnFocusChangeListener
                } else if (view == binding.feeder5.edtFuseRatingValue) {
                    val isTripleZero = binding.feeder5.edtFuseRatingValue.text.toString() == "000"
                    val isDoubleZero = binding.feeder5.edtFuseRatingValue.text.toString() == "00"
                    if (binding.feeder5.edtFuseRatingValue.text.toString() == "0" || isDoubleZero || isTripleZero) {
                        if (binding.feeder5.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                            binding.feeder5.tvFuseRating.text =
                                if (SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                        }
                        binding.feeder5.edtFuseRatingValue.visibility = View.GONE
                        binding.feeder5.tvFuseRatingAmpere.visibility = View.GONE

                    } else {
                        return@setOnFocusChangeListener
                    }
                    return@setOnFocusChangeListener
                } else if (view == binding.feeder6.edtFuseRatingValue) {
                    val isTripleZero = binding.feeder6.edtFuseRatingValue.text.toString() == "000"
                    val isDoubleZero = binding.feeder6.edtFuseRatingValue.text.toString() == "00"
                    if (binding.feeder6.edtFuseRatingValue.text.toString() == "0" || isDoubleZero || isTripleZero) {
                        if (binding.feeder6.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                            binding.feeder6.tvFuseRating.text =
                                if (SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                        }
                        binding.feeder6.edtFuseRatingValue.visibility = View.GONE
                        binding.feeder6.tvFuseRatingAmpere.visibility = View.GONE

                    } else {
                        return@setOnFocusChangeListener
                    }
                    return@setOnFocusChangeListener
                }
                // Any other field losing focus needs no action.
                return@setOnFocusChangeListener
            }
        }
    }

    /**
     * Builds the timer task body. Each tick marks a call ongoing on the main thread and polls the
     * unit with loadUDPDataOldTry. The callback then chooses between fetching fuse ratings, a full
     * redraw, or a status-bar refresh, and counts failures.
     */
    private fun initMCUConfigCall() {
        action = { task ->
            activity?.runOnUiThread { (activity as? HomeActivity)?.isCallOngoing = true }
            var time = Calendar.getInstance().timeInMillis
            master.loadUDPDataOldTry(Setting.InformationTC.value, false) { result ->
                if (result is CommandResult.InProgress) {
                    // No-op
                } else if (result is CommandResult.Success) {
                    // A successful poll ends any run of failures.
                    retryUDPCounter = 1
                    // Every successful poll replaces master, so change detection always compares
                    // the form against the unit's latest values.
                    master = result.data
                    // Fuse ratings are read once per load on isAboveOrEqualICD010 units. The timer
                    // is stopped, the task waits the device delay, and getFuseRatingNew then reads
                    // them and restarts the timer on completion. fullRefresh stays set, so the
                    // next poll does the full redraw.
                    if (!isFuseRatingDataFetched && master.isAboveOrEqualICD010()) {
                        stopTimer()
                        showProgress(true)
                        timer.purge()
                        wait(Helper.delayMillies(master))
                        getFuseRatingNew()
                        hideProgress()
                    } else {
                        // First poll after a load or reload. The form is redrawn on the main
                        // thread, the feeder list is handed to the activity, and the phone
                        // location is sent unless the activity already did. Only without that send
                        // is the call cleared and a parked action run here; sendLocationToDevice
                        // does both itself.
                        if (fullRefresh) {
                            isSendingData = true
                            (activity as? HomeActivity)?.isCallOngoing = true
                            activity?.runOnUiThread {
                                setMCUConfigData(true)
                                parentActivity?.feederList = master.feederList
                                parentActivity?.showMessage(getString(R.string.data_fetch_success_msg))
                                fullRefresh = false
                                if (parentActivity?.isInitialLocationSent != true) {
                                    sendLocationToDevice()
                                } else {
                                    isSendingData = false
                                    (activity as? HomeActivity)?.isCallOngoing = false
                                    hideProgress()
                                    performPendingAction()
                                }
                            }
                        } else {
                            // Routine tick: refresh signal, status LED and uptime, then let any
                            // parked action run.
                            activity?.runOnUiThread {
                                setBarData()
                                performPendingAction()
                            }
                        }
                    }
                    time = Calendar.getInstance().timeInMillis - time
                } else if (result is CommandResult.Failure) {
                    // Each failure closes the progress dialog and records its message.
                    hideProgress()
                    listOfErrors.add(result.errorMessage)
                    // The counter starts at 1 and rises once per failure, so the error is shown on
                    // the MAX_TRIES-th consecutive failure. With a limit of 3, the first two
                    // failures raise it to 2 and 3 and the third reports.
                    if (retryUDPCounter == Constant.MAX_TRIES) {
                        // The running task is cancelled and polling stops, so nothing polls again
                        // until a new load or send restarts the timer.
                        task.cancel()
                        retryUDPCounter = 1
                        stopTimer()
                        timer.purge()
                        time = Calendar.getInstance().timeInMillis - time

                        // Shows the first collected error. generateErrorMessage builds one from
                        // the information command only if none was collected.
                        var generatedErrorMessage: String = if (listOfErrors.isNotEmpty()) {
                            listOfErrors.first()
                        } else {
                            generateErrorMessage(
                                master.getBuffer(Setting.InformationTC.value).decode(),
                                ExceptionHelper.UnknownException()
                            )
                        }
                        // Showing the error needs an attached activity; if there is none, the
                        // exception is printed and the list is still cleared.
                        try {
                            val activity = activity!!
                            Helper.showErrorMessage(generatedErrorMessage, activity)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        listOfErrors.clear()
                        // Last try reported: skip the progress check below
                        return@loadUDPDataOldTry
                    } else if (retryUDPCounter < Constant.MAX_TRIES) {
                        // Below the limit a failure is silent. A parked send stops the timer so no
                        // poll runs during it, and clearing the ongoing flag lets
                        // performPendingAction start the parked work.
                        retryUDPCounter++
                        if ((activity as? HomeActivity)?.pendingAction == PendingAction.SEND_MCU_CONFIG_DATA) {
                            stopTimer()
                        }
                        (activity as? HomeActivity)?.isCallOngoing = false
                        performPendingAction()

                    }
                }
                // While a full refresh or send is running, the progress dialog is left for that
                // path to close.
                if (!isSendingData) {
                    hideProgress()
                }
            }
        }
    }

    // Helpers
    private fun setBarData() {
        // Returns early when the status include is absent. Otherwise the signal bar, comms LED
        // colour and uptime text are drawn from master and the session.
        if (binding.statusUnit == null) return
        val signalLevel = master.signal.level
        signalLevel.setBar(
            binding.statusUnit.ivGSMSignal,
            binding.statusUnit.tvGSMSignalValue, binding.statusUnit.clGSMSignal
        )
        // The LED colour comes from the session's led through setStatus and is multiplied onto the
        // icon, so the icon's shape stays while its colour changes.
        binding.statusUnit.ivCommsStatus?.setColorFilter(
            ContextCompat.getColor(
                activity!!,
                SessionManager.led.setStatus()
            ), PorterDuff.Mode.MULTIPLY
        )
        binding.statusUnit.tvTimeValue?.text = master.upTime.formatDateTime()
    }

    /*
     *  Function set MCU config data
     *  */
    private fun setMCUConfigData(isDataReceived: Boolean) {
        // The sensor config tab depends on master.isCableSmart(), which only means something once
        // device data has arrived or in demo mode. Before that the tab is left as it is.
        if (isDataReceived || SessionManager.isDemo) {
            // Shows or hides the activity's sensor config tab according to master.isCableSmart().
            parentActivity?.updateSensorConfigTabVisibility(master.isCableSmart())
        }

        // Admin passwords unlock the advanced config tab; nothing here hides it again for other
        // passwords.
        if (SessionManager.currentPassword == Setting.GridKeyAdminPswd.value || SessionManager.currentPassword == Setting.GridKeyAdminPswd2.value)
            parentActivity?.updateAdvanceConfigTabVisibility(true)

        // Reporting-period passwords lock the period selector through
        // updateReportingPeriodVisibility(true); every other password leaves it selectable.
        if (SessionManager.currentPassword == Setting.ReportingPeriodPSWD.value || SessionManager.currentPassword == Setting.ReportingPeriodPSWD2.value)
            updateReportingPeriodVisibility(true)
        else
            updateReportingPeriodVisibility(false)

        // The region-depot password switches the project name to a dropdown and sets the shared
        // isSSENRN flag. That flag changes NRN validation, the asset number's rules and the send
        // path.
        if (SessionManager.currentPassword == Setting.RegionDepotPSWD.value) {
            updateRegionNameVisibility(true)
            isSSENRN = true
        } else {
            updateRegionNameVisibility(false)
            isSSENRN = false
        }

        // Installation type is shown only for MCU_106; rows 3 to 6 are hidden for MCU_106 and
        // shown for every other device.
        updateInstallationTypeVisibility()

        updateFeedersVisibility()

        // The area selector is shown only after data arrives (or in demo) and only for
        // region-depot or reporting-period passwords.
        if ((isDataReceived || SessionManager.isDemo) && (SessionManager.currentPassword == Setting.RegionDepotPSWD.value || SessionManager.currentPassword == Setting.ReportingPeriodPSWD.value || SessionManager.currentPassword == Setting.ReportingPeriodPSWD2.value))
            updateAreaVisibility(true)

        // The area name comes from the position of the session's server address in the area
        // tables. The same index picks from the region-depot table or the reporting-period table
        // depending on the password. -1 (not found), or any other password, leaves it empty.
        val index = SessionManager.ipAddress.getAreaNameIndex()
        master.areaName = if (SessionManager.currentPassword == Setting.RegionDepotPSWD.value && index != -1) {
            SSENArea.values()[index].areaName
        } else if ((SessionManager.currentPassword == Setting.ReportingPeriodPSWD.value || SessionManager.currentPassword == Setting.ReportingPeriodPSWD2.value) && index != -1) {
            NGEDAreaIpAddress.values()[index].areaName
        } else
            ""

        binding.areaDrop?.tvTypeSelect?.text = master.areaName

        // Units that are not cable-smart (outside demo) hide the transformer rating and channel
        // types and allow 12-character feeder names. Cable-smart units and demo mode show them and
        // allow 14.
        if (!master.isCableSmart() && !SessionManager.isDemo) {
            binding.transformerRating?.clTransformerRating?.visibility = View.GONE
            binding.feeder1?.tvChannelType?.visibility = View.GONE
            binding.feeder2?.tvChannelType?.visibility = View.GONE
            binding.feeder3?.tvChannelType?.visibility = View.GONE
            binding.feeder4?.tvChannelType?.visibility = View.GONE
            binding.feeder5?.tvChannelType?.visibility = View.GONE
            binding.feeder6?.tvChannelType?.visibility = View.GONE
            feederNameLength = 12
        } else {
            binding.transformerRating?.clTransformerRating?.visibility = View.VISIBLE
            binding.feeder1?.tvChannelType?.visibility = View.VISIBLE
            binding.feeder2?.tvChannelType?.visibility = View.VISIBLE
            binding.feeder3?.tvChannelType?.visibility = View.VISIBLE
            binding.feeder4?.tvChannelType?.visibility = View.VISIBLE
            binding.feeder5?.tvChannelType?.visibility = View.VISIBLE
            binding.feeder6?.tvChannelType?.visibility = View.VISIBLE
            feederNameLength = 14
        }

        // The status bar is refreshed with the rest of the form.
        setBarData()
        /**
         * Common Item
         * */
        binding.subDesc?.tvTitle?.text = getString(R.string.substation_name)
        binding.subDesc?.tvSubTitle?.text = getString(R.string.max_char24)
        // Capitalised sentences, with the 24-character filter set after the stored name is shown.
        binding.subDesc?.edtValue?.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        binding.subDesc?.edtValue?.applyText(master.subDesc.check(remove = true))
        binding.subDesc?.edtValue?.filters = arrayOf(LengthFilter(substationNameLength))

        // Under isSSENRN the asset number uses a number keyboard and a 10-character limit.
        // Otherwise it takes 12 characters with the default input type.
        if (isSSENRN) {
            binding.subName?.tvTitle?.text = getString(R.string.substation_asset_number_sse)
            binding.subName?.tvSubTitle?.text = getString(R.string.max_digit_10)
            binding.subName?.edtValue?.applyText(master.subAssertName.check(remove = true))
            binding.subName?.edtValue?.inputType = InputType.TYPE_CLASS_NUMBER
            binding.subName?.edtValue?.filters = arrayOf(LengthFilter(substationAssetNumberLengthSSE))
        } else {
            binding.subName?.tvTitle?.text = getString(R.string.substation_asset_number)
            binding.subName?.tvSubTitle?.text = getString(R.string.max_char12)
            binding.subName?.edtValue?.applyText(master.subAssertName.check(remove = true))
            binding.subName?.edtValue?.filters = arrayOf(LengthFilter(substationAssetNumberLength))
        }
        binding.areaDrop.tvRPTitle.text = getString(R.string.area)
        // Replaces the label set above with a blank in demo mode.
        binding.areaDrop?.tvTypeSelect?.text = if (SessionManager.isDemo) "" else master.areaName.check(remove = true)

        binding.projectName?.tvTitle?.text = getString(R.string.projectName)
        binding.projectName?.tvSubTitle?.text = getString(R.string.max_char12)
        // Project name text field, limited to 12 characters; used when isSSENRN is false.
        binding.projectName?.edtValue?.applyText(master.projectName.check())
        binding.projectName?.edtValue?.filters = arrayOf(LengthFilter(projectNameLength))

        binding.projectNameDrop?.tvRPTitle?.text = getString(R.string.projectName)
        // getRegionName maps the stored project name to a region label using the session's server
        // address; in demo mode the dropdown stays blank.
        binding.projectNameDrop?.tvTypeSelect?.text = if (SessionManager.isDemo) "" else
            master.projectName.check(remove = true).getRegionName(SessionManager.ipAddress)

        // selectedInstallationType is assigned only for MCU_106; any other device keeps NONE.
        if (GridKeyApp.connectedDevice == DeviceType.MCU_106) {
            // An empty title falls back to NONE's title, so the selector always shows some text
            // outside demo.
            binding.installationTypeDrop?.tvTypeSelect?.text = if (SessionManager.isDemo) "" else
                getInstallationType(SessionManager.installationType).installationTypeTitle.ifEmpty {
                    InstallationType.NONE.installationTypeTitle
                }
            selectedInstallationType = getInstallationType(SessionManager.installationType)
        }
        binding.latedit?.tvTitle?.text = getString(R.string.latitude)
        binding.latedit?.tvSubTitle?.visibility = View.GONE
        // A phone-style keyboard is used for the coordinate fields.
        binding.latedit?.edtValue?.inputType = InputType.TYPE_CLASS_PHONE
        // Auto-update shows the phone's location and locks the fields. Otherwise, outside demo,
        // the unit's stored coordinates are shown and editable. In demo with auto-update off,
        // neither branch runs and the fields keep their disabled state from init.
        if (SessionManager.isAutoUpdate) {
            binding.latedit?.edtValue?.applyText("${SessionManager.latitude}")
            binding.longedit?.edtValue?.applyText("${SessionManager.longitude}")
            binding.latedit?.edtValue?.isEnabled = false
            binding.longedit?.edtValue?.isEnabled = false
        } else if (!SessionManager.isDemo) {
            binding.latedit?.edtValue?.applyText("${SessionManager.latitudeMCU}")
            binding.longedit?.edtValue?.applyText("${SessionManager.longitudeMCU}")
            binding.latedit?.edtValue?.isEnabled = true
            binding.longedit?.edtValue?.isEnabled = true

        }
        binding.longedit?.tvTitle?.text = getString(R.string.longitude)
        binding.longedit?.tvSubTitle?.visibility = View.GONE
        binding.longedit?.edtValue?.inputType = InputType.TYPE_CLASS_PHONE

        binding.autocheck?.Title?.text = getString(R.string.auto_update_gps)
        // Setting isChecked here fires checkedlistener when the state actually changes, which can
        // refill the coordinate fields.
        binding.autocheck?.cbRem?.isChecked = SessionManager.isAutoUpdate

        binding.transformerRating?.tvTitle?.text = getString(R.string.transformer_rating_kva)
        binding.transformerRating?.tvSubTitle?.text = getString(R.string.max_char4_transformer_rating)
        // Transformer rating: numbers only, at most 4 characters. It is sent zero-padded to four
        // characters.
        binding.transformerRating?.edtValue?.applyText(master.transformerRating.check(remove = true))
        binding.transformerRating?.edtValue?.inputType = InputType.TYPE_CLASS_NUMBER
        binding.transformerRating?.edtValue?.filters = arrayOf(LengthFilter(transformerRatingLength))

        binding.timeSource?.tvRPTitle?.text = getString(R.string.time_source)
        // Time source is shown read-only: no dropdown icon, and the selector is disabled.
        binding.timeSource?.tvTypeSelect?.text = if (SessionManager.isDemo) "" else timeSourceValue.check(remove = true)
        binding.timeSource?.tvTypeSelect?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        binding.timeSource?.tvTypeSelect?.isEnabled = false

        binding.period?.tvRPTitle?.text = getString(R.string.reporting_period)

        binding.installationTypeDrop?.tvRPTitle?.text = getString(R.string.installation_type)

        // The reporting period label shows the unit's period text, blank in demo.
        binding.period?.tvTypeSelect?.text = if (SessionManager.isDemo) "" else master.period.check(remove = true)

        // feederList is padded with empty Feeder objects up to the number of FeederData entries,
        // so the row methods and change checks can index it directly. Example: with six FeederData
        // entries and two feeders received, four blanks are added.
        val totalFeeder = FeederData.values().size

        if (master.feederList.size < totalFeeder) {
            val diff = totalFeeder - master.feederList.size
            for (j in 0 until diff) {
                master.feederList.add(Feeder())
            }
        }

        /**
         * Feeder 1 Configuration
         * */
        feeder1Configuration()

        /**
         * Feeder 2 Configuration
         * */

        feeder2Configuration()

        // Shown only when an MCU 106 has sent data but none of its feeders is visible
        binding.tvNoChannel.visibility =
            if (GridKeyApp.connectedDevice == DeviceType.MCU_106 && isDataReceived && (binding.feeder1.clFeederLayout.visibility != View.VISIBLE
                        && binding.feeder2.clFeederLayout.visibility != View.VISIBLE
                        && binding.feeder3.clFeederLayout.visibility != View.VISIBLE
                        && binding.feeder4.clFeederLayout.visibility != View.VISIBLE
                        && binding.feeder5.clFeederLayout.visibility != View.VISIBLE
                        && binding.feeder6.clFeederLayout.visibility != View.VISIBLE)
            ) View.VISIBLE else View.GONE

        // Rows 3 to 6 are configured only for devices other than MCU_106. The "no channel" label
        // above is computed after rows 1 and 2, so it already sees row 2 made visible in
        // feeder2Configuration.
        if (GridKeyApp.connectedDevice != DeviceType.MCU_106) {
            /**
             * Feeder 3 Configuration
             * */
            feeder3Configuration()

            /**
             * Feeder 4 Configuration
             * */
            feeder4Configuration()

            /**
             * Feeder 5 Configuration
             * */
            feeder5Configuration()

            /**
             * Feeder 6 Configuration
             * */
            feeder6Configuration()
        }

    }

    // Fills the first feeder's row: sensor type, value, channel type and fuse rating,
    // and enables or greys out its fields depending on the sensor type.
    private fun feeder1Configuration() {
        // The sensor type label is shown and the row is numbered 1.
        binding.feeder1?.tvSenorType?.visibility = View.VISIBLE
        binding.feeder1?.tvIndex?.text = "1"
        binding.feeder1?.tvSType?.text =
            if (SessionManager.isDemo) "" else master.feederList[0].sensorType.check(remove = true)
        // Every row follows the same rule: a sensor type of NFU or ZeroZero greys and disables the
        // name, channel type, fuse selector and fuse value. Any other type makes them black and
        // enabled, with the normal dropdown icons.
        if (master.feederList[0].sensorType.check(remove = true) != SensorType.NFU.type && master.feederList[0].sensorType.check(
                remove = true
            ) != SensorType.ZeroZero.type
        ) {
            binding.feeder1.tvSType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder1.edtFeederValue?.isEnabled = true
            binding.feeder1.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder1.tvChannelType?.isEnabled = true
            binding.feeder1.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder1.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_dropdown,
                0
            )
            binding.feeder1.tvFuseRating?.isEnabled = true
            binding.feeder1.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder1.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_dropdown,
                0
            )
            binding.feeder1.edtFuseRatingValue?.isEnabled = true
            binding.feeder1.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
        } else {
            binding.feeder1.tvSType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder1.edtFeederValue?.isEnabled = false
            binding.feeder1.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder1.tvChannelType?.isEnabled = false
            binding.feeder1.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder1.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_grey_dropdown,
                0
            )
            binding.feeder1.tvFuseRating?.isEnabled = false
            binding.feeder1.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder1.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_grey_dropdown,
                0
            )
            binding.feeder1.edtFuseRatingValue?.isEnabled = false
            binding.feeder1.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
        }
        // The name is shown, then limited to feederNameLength. The counter starts at 0 and is
        // updated only when afterTextChangedDelayed fires.
        binding.feeder1?.edtFeederValue?.applyText(master.feederList[0].feederValue.check(remove = true))
        binding.feeder1?.edtFeederValue?.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(feederNameLength))
        binding.feeder1?.tvEdtValueCounter?.text =
            getString(R.string.char_max_only, 0, feederNameLength)
        // Outside demo, the fuse selector is first enabled or disabled for the stored channel type
        // (Busbar disables it), then the channel label is set. A row already disabled for NFU or
        // ZeroZero is left alone by changeFuseRatingBackground.
        binding.feeder1?.tvChannelType?.text =
            if (!SessionManager.isDemo) {
                changeFuseRatingBackground(
                    binding.feeder1?.tvChannelType,
                    binding.feeder1?.tvFuseRating,
                    master.feederList[0].channelType
                )
                master.feederList[0].channelType
            } else
                ""
        // Fuse controls apply only on isAboveOrEqualICD010 units; slot 0 belongs to feeder 1.
        // CUSTOM shows and enables the value field with the stored number. Any other rating hides
        // and disables it.
        if (master.isAboveOrEqualICD010()) {
            showFuseRatingLayout()
            binding.feeder1.tvFuseRating.text =
                if (SessionManager.isDemo) "" else setCheckFuseRating(0)
            // The check uses the unit's rating even in demo mode, where the label above is blank.
            if (setCheckFuseRating(0) == FuseRating.CUSTOM.type) {
                binding.feeder1.edtFuseRatingValue.isEnabled = true
                binding.feeder1.edtFuseRatingValue.visibility = View.VISIBLE
                binding.feeder1.tvFuseRatingAmpere.visibility = View.VISIBLE
                binding.feeder1.edtFuseRatingValue.applyText(
                    sensorFuseRatingValue[0].toString().check(remove = true)
                )
                // A custom value is limited to fuseRatingValueLenght characters.
                binding.feeder1?.edtFuseRatingValue?.filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(fuseRatingValueLenght))
            } else {
                binding.feeder1.edtFuseRatingValue.isEnabled = false
                binding.feeder1.edtFuseRatingValue.visibility = View.GONE
                binding.feeder1.tvFuseRatingAmpere.visibility = View.GONE
            }
        }

    }

    // Configures the second feeder's views: visibility, enabled state, colours, text, filters and fuse rating.
    private fun feeder2Configuration() {
        // Row 2 shows its sensor type label and index 2, and its sensor type is blank in demo.
        binding.feeder2?.tvSenorType?.visibility = View.VISIBLE
        binding.feeder2?.tvIndex?.text = "2"
        binding.feeder2?.tvSType?.text = if (SessionManager.isDemo) "" else
            master.feederList[1].sensorType.check(remove = true)
        // NFU and ZeroZero sensors leave the feeder fields greyed out and disabled
        if ((master.feederList[1].sensorType.check(
                remove = true
            ) == SensorType.NFU.type) || (master.feederList[1].sensorType.check(
                remove = true
            ) == SensorType.ZeroZero.type)
        ) {
            binding.feeder2?.tvSType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder2?.edtFeederValue?.isEnabled = false
            binding.feeder2?.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder2?.tvChannelType?.isEnabled = false
            binding.feeder2?.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder2?.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_grey_dropdown,
                0
            )
            binding.feeder2?.tvFuseRating?.isEnabled = false
            binding.feeder2?.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder2?.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_grey_dropdown,
                0
            )
            binding.feeder2?.edtFuseRatingValue?.isEnabled = false
            binding.feeder2?.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
        } else {
            // An enabled row also has its whole layout made visible, which the "no channel" label
            // computed later in setMCUConfigData depends on.
            binding.feeder2.clFeederLayout.visibility = View.VISIBLE
            binding.feeder2?.tvSType?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
            binding.feeder2?.edtFeederValue?.isEnabled = true
            binding.feeder2?.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder2?.tvChannelType?.isEnabled = true
            binding.feeder2?.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder2?.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_dropdown,
                0
            )
            binding.feeder2?.tvFuseRating?.isEnabled = true
            binding.feeder2?.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder2?.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_dropdown,
                0
            )
            binding.feeder2?.edtFuseRatingValue?.isEnabled = true
            binding.feeder2?.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
        }
        binding.feeder2?.edtFeederValue?.applyText(
            master.feederList[1].feederValue.check(
                remove = true
            )
        )
        binding.feeder2?.edtFeederValue?.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(feederNameLength))
        binding.feeder2?.tvEdtValueCounter?.text = getString(
            R.string.char_max_only,
            0,
            feederNameLength
        )
        // The channel label is blank in demo. Otherwise the fuse selector's state follows the
        // stored channel type first.
        binding.feeder2?.tvChannelType?.text = if (SessionManager.isDemo) "" else {
            changeFuseRatingBackground(
                binding.feeder2?.tvChannelType, binding.feeder2?.tvFuseRating,
                master.feederList[1].channelType
            )
            master.feederList[1].channelType
        }
        // Feeder 2 uses slot 3 of sensorFuseRatingValue for both the label and the custom value.
        if (master.isAboveOrEqualICD010()) {
            showFuseRatingLayout()
            binding.feeder2.tvFuseRating.text =
                if (SessionManager.isDemo) "" else setCheckFuseRating(3)
            if (setCheckFuseRating(3) == FuseRating.CUSTOM.type) {
                binding.feeder2.edtFuseRatingValue.isEnabled = true
                binding.feeder2.edtFuseRatingValue.visibility = View.VISIBLE
                binding.feeder2.tvFuseRatingAmpere.visibility = View.VISIBLE
                binding.feeder2.edtFuseRatingValue.applyText(
                    sensorFuseRatingValue[3].toString().check(
                        remove = true
                    )
                )
                binding.feeder2?.edtFuseRatingValue?.filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(fuseRatingValueLenght))
            } else {
                binding.feeder2.edtFuseRatingValue.isEnabled = false
                binding.feeder2.edtFuseRatingValue.visibility = View.GONE
                binding.feeder2.tvFuseRatingAmpere.visibility = View.GONE
            }
        }
    }

    private fun feeder3Configuration() {
        // Row 3 reads sensor type and name with check() without remove = true, unlike rows 1, 2,
        // 4, 5 and 6.
        binding.feeder3?.tvIndex?.text = "3"
        binding.feeder3?.tvSType?.text =
                if (SessionManager.isDemo) {
                    ""
                } else {
                    master.feederList[2].sensorType.check()
                }
        // NFU and ZeroZero sensors: the feeder inputs are disabled and greyed out
        if ((master.feederList[2].sensorType.check() == SensorType.NFU.type) ||
                (master.feederList[2].sensorType.check() == SensorType.ZeroZero.type)) {
            binding.feeder3.tvSType?.setTextColor(ContextCompat.getColor(activity!!, R.color.flat_dark_grey))
            binding.feeder3.edtFeederValue?.isEnabled = false
            binding.feeder3.edtFeederValue?.setTextColor(
                    ContextCompat.getColor(activity!!, R.color.flat_dark_grey))
            binding.feeder3.tvChannelType?.isEnabled = false
            binding.feeder3.tvChannelType?.setTextColor(
                    ContextCompat.getColor(activity!!, R.color.flat_dark_grey))
            binding.feeder3.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_grey_dropdown, 0)
            binding.feeder3.tvFuseRating?.isEnabled = false
            binding.feeder3.tvFuseRating?.setTextColor(
                    ContextCompat.getColor(activity!!, R.color.flat_dark_grey))
            binding.feeder3.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_grey_dropdown, 0)
            binding.feeder3.edtFuseRatingValue?.isEnabled = false
            binding.feeder3.edtFuseRatingValue?.setTextColor(
                    ContextCompat.getColor(activity!!, R.color.flat_dark_grey))
        } else {
            binding.feeder3.tvSType?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
            binding.feeder3.edtFeederValue?.isEnabled = true
            binding.feeder3.edtFeederValue?.setTextColor(
                    ContextCompat.getColor(activity!!, R.color.black))

            binding.feeder3.tvChannelType?.isEnabled = true
            binding.feeder3.tvChannelType?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
            binding.feeder3.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown, 0)
            binding.feeder3.tvFuseRating?.isEnabled = true
            binding.feeder3.tvFuseRating?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
            binding.feeder3.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown, 0)
            binding.feeder3.edtFuseRatingValue?.isEnabled = true
            binding.feeder3.edtFuseRatingValue?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
        }

        // The name is shown before the length filter is set, as on the other rows.
        binding.feeder3.edtFeederValue?.applyText(
                master.feederList[2].feederValue.check()
        )
        binding.feeder3.edtFeederValue?.filters = arrayOf(InputFilter.LengthFilter(feederNameLength))

        binding.feeder3.tvEdtValueCounter?.text =
                getString(R.string.char_max_only, 0, feederNameLength)
        // Blank in demo; otherwise the fuse selector is updated for the stored channel type before
        // the label is set.
        binding.feeder3.tvChannelType?.text =
                if (SessionManager.isDemo) {
                    ""
                } else {
                    changeFuseRatingBackground(binding.feeder3.tvChannelType,
                            binding.feeder3.tvFuseRating,
                            master.feederList[2].channelType
                    )
                    master.feederList[2].channelType
                }
        if (master.isAboveOrEqualICD010()) {

            showFuseRatingLayout()
            binding.feeder3.tvFuseRating.text = if (SessionManager.isDemo) {
                ""
            } else {
                setCheckFuseRating(6)
            }
            // Index 6 is this feeder's slot for both setCheckFuseRating and
            // sensorFuseRatingValue, so the two must stay in step. The check reads the real
            // rating even in demo mode, where the label above is blank.
            if (setCheckFuseRating(6) == FuseRating.CUSTOM.type) {
                binding.feeder3.edtFuseRatingValue.isEnabled = true
                binding.feeder3.edtFuseRatingValue.visibility = View.VISIBLE
                binding.feeder3.tvFuseRatingAmpere.visibility = View.VISIBLE
                binding.feeder3.edtFuseRatingValue.applyText(
                        sensorFuseRatingValue[6].toString().check())
                binding.feeder3?.edtFuseRatingValue?.filters =
                        arrayOf<InputFilter>(
                                InputFilter.LengthFilter(fuseRatingValueLenght)
                        )
            } else {
                binding.feeder3.edtFuseRatingValue.isEnabled = false
                binding.feeder3.edtFuseRatingValue.visibility = View.GONE
                binding.feeder3.tvFuseRatingAmpere.visibility = View.GONE
            }
        }

    }

    private fun feeder4Configuration() {
        // Row 4 uses feederList index 3 and fuse slot 9.
        binding.feeder4?.tvIndex?.text = "4"
        if (SessionManager.isDemo) {
            binding.feeder4?.tvSType?.text = ""
        } else {
            binding.feeder4?.tvSType?.text =
                master.feederList[3].sensorType.check(remove = true)
        }
        // NFU and ZeroZero sensors leave the feeder controls greyed out and disabled
        if (master.feederList[3].sensorType.check(remove = true) == SensorType.NFU.type || master.feederList[3].sensorType.check(remove = true) == SensorType.ZeroZero.type) {
            binding.feeder4.tvSType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder4.edtFeederValue?.isEnabled = false
            binding.feeder4.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder4.tvChannelType?.isEnabled = false
            binding.feeder4.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder4.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_grey_dropdown,
                0
            )
            binding.feeder4.tvFuseRating?.isEnabled = false
            binding.feeder4.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder4.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_grey_dropdown,
                0
            )
            binding.feeder4.edtFuseRatingValue?.isEnabled = false
            binding.feeder4.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
        } else {
            // As on row 2, an enabled row has its whole layout made visible.
            binding.feeder4.clFeederLayout.visibility = View.VISIBLE
            binding.feeder4.tvSType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder4.edtFeederValue?.isEnabled = true
            binding.feeder4.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder4.tvChannelType?.isEnabled = true
            binding.feeder4.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder4.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_dropdown,
                0
            )
            binding.feeder4.tvFuseRating?.isEnabled = true
            binding.feeder4.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder4.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_dropdown,
                0
            )
            binding.feeder4.edtFuseRatingValue?.isEnabled = true
            binding.feeder4.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
        }
        // Name, length filter and counter are set the same way as on the other rows.
        binding.feeder4?.edtFeederValue?.applyText(
            master.feederList[3].feederValue.check(remove = true)
        )
        binding.feeder4?.edtFeederValue?.filters = arrayOf(InputFilter.LengthFilter(feederNameLength))
        binding.feeder4?.tvEdtValueCounter?.text =
            getString(R.string.char_max_only, 0, feederNameLength)
        binding.feeder4?.tvChannelType?.text =
            if (SessionManager.isDemo) "" else {
                changeFuseRatingBackground(
                    binding.feeder4?.tvChannelType,
                    binding.feeder4?.tvFuseRating,
                    master.feederList[3].channelType
                )
                master.feederList[3].channelType
            }
        // Slot 9 holds feeder 4's rating. The CUSTOM test below reads the unit's value even in
        // demo mode.
        if (master.isAboveOrEqualICD010()) {
            showFuseRatingLayout()
            binding.feeder4.tvFuseRating?.text =
                if (SessionManager.isDemo) "" else setCheckFuseRating(9)
            if (setCheckFuseRating(9) == FuseRating.CUSTOM.type) {

                binding.feeder4.edtFuseRatingValue?.isEnabled = true
                binding.feeder4.edtFuseRatingValue?.visibility = View.VISIBLE
                binding.feeder4.tvFuseRatingAmpere?.visibility = View.VISIBLE
                binding.feeder4?.edtFuseRatingValue?.applyText(
                    sensorFuseRatingValue[9].toString()
                        .check(remove = true)
                )
                binding.feeder4?.edtFuseRatingValue?.filters =
                    arrayOf(InputFilter.LengthFilter(fuseRatingValueLenght))
            } else {
                binding.feeder4.edtFuseRatingValue?.isEnabled = false
                binding.feeder4.edtFuseRatingValue?.visibility = View.GONE
                binding.feeder4.tvFuseRatingAmpere?.visibility = View.GONE
            }
        }
    }

    // Configures the fifth feeder's controls: labels, value field, channel type, fuse rating,
    // their enabled state, colours and input limits.
    @Suppress("DEPRECATION")
    private fun feeder5Configuration() {

        // Row 5 uses feederList index 4 and fuse slot 12.
        binding.feeder5?.tvIndex?.text = "5"
        binding.feeder5?.tvSType?.text =
            if (SessionManager.isDemo) "" else master.feederList[4].sensorType.check(
                remove = true
            )

        // Enabled unless the sensor type is NFU or ZeroZero, the same rule as rows 1 and 6.
        if (master.feederList[4].sensorType.check(remove = true) != SensorType.NFU.type && master.feederList[4].sensorType.check(
                remove = true
            ) != SensorType.ZeroZero.type
        ) {
            binding.feeder5.tvSType?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.black
                )
            )

            binding.feeder5.edtFeederValue?.isEnabled = true
            binding.feeder5.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.black
                )
            )

            binding.feeder5.tvChannelType?.isEnabled = true
            binding.feeder5.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.black
                )
            )
            binding.feeder5.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_dropdown, 0
            )

            binding.feeder5.tvFuseRating?.isEnabled = true
            binding.feeder5.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.black
                )
            )
            binding.feeder5.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_dropdown, 0
            )

            binding.feeder5.edtFuseRatingValue?.isEnabled = true
            binding.feeder5.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.black
                )
            )

        } else {
            binding.feeder5.tvSType?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.flat_dark_grey
                )
            )

            binding.feeder5.edtFeederValue?.isEnabled = false
            binding.feeder5.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.flat_dark_grey
                )
            )

            binding.feeder5.tvChannelType?.isEnabled = false
            binding.feeder5.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.flat_dark_grey
                )
            )
            binding.feeder5.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_grey_dropdown, 0
            )

            binding.feeder5.tvFuseRating?.isEnabled = false
            binding.feeder5.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.flat_dark_grey
                )
            )
            binding.feeder5.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_grey_dropdown, 0
            )

            binding.feeder5.edtFuseRatingValue?.isEnabled = false
            binding.feeder5.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.flat_dark_grey
                )
            )
        }

        binding.feeder5?.edtFeederValue?.applyText(
            master.feederList[4].feederValue.check(remove = true)
        )
        binding.feeder5?.edtFeederValue?.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(feederNameLength)
        )
        binding.feeder5?.tvEdtValueCounter?.text = getString(R.string.char_max_only, 0, feederNameLength)
        // when expression form of the same rule: blank in demo, otherwise update the fuse selector
        // and return the stored channel type.
        binding.feeder5?.tvChannelType?.text = when {
            SessionManager.isDemo -> ""
            else -> {
                changeFuseRatingBackground(
                    binding.feeder5?.tvChannelType,
                    binding.feeder5?.tvFuseRating,
                    master.feederList[4].channelType
                )
                master.feederList[4].channelType
            }
        }

        if (master.isAboveOrEqualICD010()) {
            showFuseRatingLayout()

            binding.feeder5.tvFuseRating.text =
                if (SessionManager.isDemo) "" else setCheckFuseRating(12)

            // Slot 12 holds feeder 5's rating; CUSTOM shows the value field with the stored
            // number.
            if (setCheckFuseRating(12) == FuseRating.CUSTOM.type) {
                binding.feeder5.edtFuseRatingValue.isEnabled = true
                binding.feeder5.edtFuseRatingValue.visibility = View.VISIBLE
                binding.feeder5.tvFuseRatingAmpere.visibility = View.VISIBLE
                binding.feeder5.edtFuseRatingValue.applyText(
                    sensorFuseRatingValue[12].toString().check(remove = true)
                )
                binding.feeder5?.edtFuseRatingValue?.filters = arrayOf<InputFilter>(
                    InputFilter.LengthFilter(fuseRatingValueLenght)
                )
            } else {
                binding.feeder5.edtFuseRatingValue.isEnabled = false
                binding.feeder5.edtFuseRatingValue.visibility = View.GONE
                binding.feeder5.tvFuseRatingAmpere.visibility = View.GONE
            }
        }
    }

    // Sets up the sixth feeder row: sensor type, value fields, channel type and fuse rating.
    private fun feeder6Configuration() {
        // Feeder6
        binding.feeder6?.tvIndex?.setText("6")

        //SType
        binding.feeder6?.tvSType?.text = if (SessionManager.isDemo) "" else master.feederList[5].sensorType.check(remove = true)

        // Enabled unless the sensor type is NFU or ZeroZero.
        if (master.feederList[5].sensorType.check(remove = true) != SensorType.NFU.type && master.feederList[5].sensorType.check(remove = true) != SensorType.ZeroZero.type) {
            binding.feeder6.tvSType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )

            binding.feeder6.edtFeederValue?.isEnabled = true
            binding.feeder6.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )

            binding.feeder6.tvChannelType?.isEnabled = true
            binding.feeder6.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder6.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown, 0)

            binding.feeder6.tvFuseRating?.isEnabled = true
            binding.feeder6.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder6.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_dropdown,
                0
            )

            binding.feeder6.edtFuseRatingValue?.isEnabled = true
            binding.feeder6.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
        } else {
            binding.feeder6.tvSType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )

            binding.feeder6.edtFeederValue?.isEnabled = false
            binding.feeder6.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )

            binding.feeder6.tvChannelType?.isEnabled = false
            binding.feeder6.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder6.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_grey_dropdown,
                0
            )

            binding.feeder6.tvFuseRating?.isEnabled = false
            binding.feeder6.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder6.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_grey_dropdown,
                0
            )

            binding.feeder6.edtFuseRatingValue?.isEnabled = false
            binding.feeder6.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
        }

        binding.feeder6?.edtFeederValue?.applyText(master.feederList[5].feederValue.check(remove = true))
        // LengthFilter replaces any filters already set. The text is applied before the filter is
        // set.
        binding.feeder6?.edtFeederValue?.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(feederNameLength))

        binding.feeder6?.tvEdtValueCounter?.text =
            getString(R.string.char_max_only, 0, feederNameLength)
        // let discards changeFuseRatingBackground's Unit result and yields the stored channel type
        // as the label.
        binding.feeder6?.tvChannelType?.text =
            if (SessionManager.isDemo) "" else changeFuseRatingBackground(
                binding.feeder6?.tvChannelType,
                binding.feeder6?.tvFuseRating,
                master.feederList[5].channelType
            ).let { master.feederList[5].channelType }

        if(master.isAboveOrEqualICD010())
        {
            showFuseRatingLayout()
            binding.feeder6.tvFuseRating.text = if (SessionManager.isDemo) "" else setCheckFuseRating(15)

            // Slot 15 holds feeder 6's rating; CUSTOM shows the value field with the stored
            // number.
            if (setCheckFuseRating(15) == FuseRating.CUSTOM.type) {
                binding.feeder6.edtFuseRatingValue.isEnabled = true
                binding.feeder6.edtFuseRatingValue.visibility = View.VISIBLE
                binding.feeder6.tvFuseRatingAmpere.visibility = View.VISIBLE
                binding.feeder6.edtFuseRatingValue.applyText(
                    sensorFuseRatingValue[15].toString().check(remove = true)
                )
                binding.feeder6.edtFuseRatingValue.filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(fuseRatingValueLenght))
            } else {
                binding.feeder6.edtFuseRatingValue.isEnabled = false
                binding.feeder6.edtFuseRatingValue.visibility = View.GONE
                binding.feeder6.tvFuseRatingAmpere.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the fuse rating block on all six rows, including rows 3 to 6, whose whole layout stays
     * hidden on MCU_106.
     */
    private fun showFuseRatingLayout() {
        binding.feeder1.clFuseRating.visibility = View.VISIBLE
        binding.feeder1.tvFuse.visibility = View.VISIBLE

        binding.feeder2.clFuseRating.visibility = View.VISIBLE
        binding.feeder2.tvFuse.visibility = View.VISIBLE

        binding.feeder3.clFuseRating.visibility = View.VISIBLE
        binding.feeder3.tvFuse.visibility = View.VISIBLE

        binding.feeder4.clFuseRating.visibility = View.VISIBLE
        binding.feeder4.tvFuse.visibility = View.VISIBLE

        binding.feeder5.clFuseRating.visibility = View.VISIBLE
        binding.feeder5.tvFuse.visibility = View.VISIBLE

        binding.feeder6.clFuseRating.visibility = View.VISIBLE
        binding.feeder6.tvFuse.visibility = View.VISIBLE
    }

    /**
     * Hides the fuse rating block on all six rows; used when isAboveOrEqualICD010 is false.
     */
    private fun hideFuseRatingLayout() {
        binding.feeder1.clFuseRating.visibility = View.GONE
        binding.feeder1.tvFuse.visibility = View.GONE

        binding.feeder2.clFuseRating.visibility = View.GONE
        binding.feeder2.tvFuse.visibility = View.GONE

        binding.feeder3.clFuseRating.visibility = View.GONE
        binding.feeder3.tvFuse.visibility = View.GONE

        binding.feeder4.clFuseRating.visibility = View.GONE
        binding.feeder4.tvFuse.visibility = View.GONE

        binding.feeder5.clFuseRating.visibility = View.GONE
        binding.feeder5.tvFuse.visibility = View.GONE

        binding.feeder6.clFuseRating.visibility = View.GONE
        binding.feeder6.tvFuse.visibility = View.GONE
    }

    // Returns true when any field on screen differs from the stored configuration.
    private fun checkAnySingleFieldHasChange(): Boolean {
        // Returns true at the first difference, in this order: area selection, project name,
        // transformer rating (cable-smart only), installation type (MCU_106 only), time source,
        // period, feeders 1 and 2, feeders 3 to 6 (MCU_318 only), then coordinates.
        if ((SessionManager.currentPassword == Setting.RegionDepotPSWD.value || SessionManager.currentPassword == Setting.ReportingPeriodPSWD.value
                    || SessionManager.currentPassword == Setting.ReportingPeriodPSWD2.value) && isAreaSelection
        ) {
            return true
        }
        // The region-depot password compares the region dropdown; any other password compares the
        // project name text field.
        if (SessionManager.currentPassword == Setting.RegionDepotPSWD.value) {
            val projectNameDrop = binding.projectNameDrop?.tvTypeSelect?.text?.toString().check(remove = true)
            if (projectNameDrop.isNotEmpty() && projectNameDrop != master.projectName.check(remove = true)) {
                return true
            }
        } else {
            val projectNameEdtValue = binding.projectName?.edtValue?.text?.toString().check(remove = true)
            if (projectNameEdtValue.isNotEmpty() && projectNameEdtValue != master.projectName.check(remove = true)) {
                return true
            }
        }
        if (master.isCableSmart()) {
            val transformerRatingEdtValue = binding.transformerRating?.edtValue?.text?.toString().check(remove = true)
            // Empty fields never count as a change, so clearing a value is not reported here.
            if (transformerRatingEdtValue.isNotEmpty() && transformerRatingEdtValue != master.transformerRating.check(remove = true)) {
                return true
            }
        }
        // Only the MCU_106 compares installation type. NONE against any other stored type counts as
        // a change.
        if (GridKeyApp.connectedDevice == DeviceType.MCU_106) {
            if (selectedInstallationType.value != SessionManager.installationType) {
                return true
            }
        }
        // The local timeSourceValue shadows the field; this.timeSourceValue is the stored one.
        val timeSourceValue = binding.timeSource?.tvTypeSelect?.text?.toString().check(remove = true)
        if (timeSourceValue.isNotEmpty() && timeSourceValue != this.timeSourceValue.check(remove = true)) {
            return true
        }
        val periodTvTypeSelect = binding.period?.tvTypeSelect?.text?.toString().check(remove = true)
        if (periodTvTypeSelect.isNotEmpty() && periodTvTypeSelect != master.period.check(remove = true)) {
            return true
        }

        // Per feeder: a changed channel type counts only on cable-smart units, and the name is
        // compared only when the channel type is unchanged. Example: channel unchanged, stored
        // "Feeder A", typed "Feeder B" → true.
        val feederConfigEdtValue  =  binding.feeder1?.edtFeederValue?.text.toString()
        val feedModelEdtValue = if(master.feederList.size>0) master.feederList[0].feederValue.check(remove = true) else ""
        val feedChannleValue = master.feederList[0].channelType

        if(feedChannleValue != binding.feeder1?.tvChannelType?.text.toString())
        {
            if(master.isCableSmart()) return true
        }
        else
        {
            if(feederConfigEdtValue != feedModelEdtValue)
            {
                return true
            }
        }

        if(master.isCableSmart())
        {
            if(binding.feeder1?.tvChannelType?.text.toString()!=master.feederList[0].channelType)
            {
                return true
            }
        }

        // Fuse: any label other than the stored label and other than CUSTOM is a change. CUSTOM
        // counts only with a non-empty value whose number differs from the slot. Example: stored
        // custom 100, typed "125" → true; typed "100" → no change here.
        if(master.isAboveOrEqualICD010())
        {
            if(binding.feeder1?.tvFuseRating?.text.toString() == setCheckFuseRating(0) || binding.feeder1?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
            {
                if(binding.feeder1?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                {
                    if(binding.feeder1.edtFuseRatingValue.text.toString().isNotEmpty())
                    {
                        if(binding.feeder1.edtFuseRatingValue.text.toString().toInt() != sensorFuseRatingValue[0])
                        {
                            return true
                        }
                    }
                }
            }
            else
            {
                return true
            }
        }

        // Feeder 2 repeats the rules with feederList index 1 and fuse slot 3.
        val feederValueInput = binding.feeder2?.edtFeederValue?.text.toString()
        val feederValue = if(master.feederList.size>1) master.feederList[1].feederValue.check(remove = true) else ""

        if(master.feederList[1].channelType != binding.feeder2?.tvChannelType?.text.toString())
        {
            if(master.isCableSmart()) return true
        }
        else
        {
            if(feederValueInput != feederValue)
            {
                return true
            }
        }
        if(master.isCableSmart())
        {
            if(binding.feeder2?.tvChannelType?.text.toString() != master.feederList[1].channelType)
            {
                return true
            }
        }

        if(master.isAboveOrEqualICD010())
        {
            if(binding.feeder2?.tvFuseRating?.text.toString() == setCheckFuseRating(3) || binding.feeder2?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
            {
                if(binding.feeder2?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                {
                    if(binding.feeder2.edtFuseRatingValue.text.toString().isNotEmpty())
                    {
                        if(binding.feeder2.edtFuseRatingValue.text.toString().toInt() != sensorFuseRatingValue[3])
                        {
                            return true
                        }
                    }
                }
            }
            else
            {
                return true
            }
        }

        // Rows 3 to 6 are compared only when the device is MCU_318.
        if(GridKeyApp.connectedDevice == DeviceType.MCU_318)
        {
            val feederEdtValue = binding.feeder3?.edtFeederValue?.text.toString()
            val feeder3Value = if(master.feederList.size > 2) master.feederList[2].feederValue.check(remove = true) else ""

            if(master.feederList[2].channelType != binding.feeder3?.tvChannelType?.text.toString())
            {
                if(master.isCableSmart()) return true
            }
            else
            {
                if(feederEdtValue != feeder3Value)
                {
                    return true
                }
            }

            if(master.isCableSmart())
            {
                if(binding.feeder3?.tvChannelType?.text.toString() != master.feederList[2].channelType)
                {
                    return true
                }
            }
            if(master.isAboveOrEqualICD010() &&  GridKeyApp.connectedDevice != DeviceType.MCU_106)
            {
                if(binding.feeder3?.tvFuseRating?.text.toString() == setCheckFuseRating(6) || binding.feeder3?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                {
                    if(binding.feeder3?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                    {
                        if(binding.feeder3.edtFuseRatingValue.text.toString().isNotEmpty())
                        {
                            if(binding.feeder3.edtFuseRatingValue.text.toString().toInt() != sensorFuseRatingValue[6])
                            {
                                return true
                            }
                        }
                    }
                }
                else
                {
                    return true
                }
            }
            // Feeder 4 uses feederList index 3 and fuse slot 9.
            val feeder4EdtValue = binding.feeder4?.edtFeederValue?.text.toString()
            val feeder4Value = if(master.feederList.size>3) master.feederList[3].feederValue.check(remove = true) else ""

            if(master.feederList[3].channelType != binding.feeder4?.tvChannelType?.text.toString())
            {
                if(master.isCableSmart()) return true
            }
            else
            {
                if(feeder4EdtValue != feeder4Value)
                {
                    return true
                }
            }

            if(master.isCableSmart())
            {
                if(binding.feeder4?.tvChannelType?.text.toString()!=master.feederList[3].channelType)
                {
                    return true
                }
            }
            if(master.isAboveOrEqualICD010() && GridKeyApp.connectedDevice != DeviceType.MCU_106)
            {
                if(binding.feeder4?.tvFuseRating?.text.toString() == setCheckFuseRating(9) || binding.feeder4?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                {
                    if(binding.feeder4?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                    {
                        if(binding.feeder4.edtFuseRatingValue.text.toString().isNotEmpty())
                        {
                            if(binding.feeder4.edtFuseRatingValue.text.toString().toInt() != sensorFuseRatingValue[9])
                            {
                                return true
                            }
                        }
                    }
                }
                else
                {
                    return true
                }

            }

            // Feeder 5 uses feederList index 4 and fuse slot 12.
            val feeder5EdtValue = binding.feeder5?.edtFeederValue?.text.toString()
            val channelFeederValue = if(master.feederList.size>4) master.feederList[4].feederValue.check(remove = true) else ""

            if(master.feederList[4].channelType != binding.feeder5?.tvChannelType?.text.toString())
            {
                if(master.isCableSmart()) return true
            }
            else
            {
                if(feeder5EdtValue != channelFeederValue)
                {
                    return true
                }
            }

            if(master.isCableSmart())
            {
                if(binding.feeder5?.tvChannelType?.text.toString()!=master.feederList[4].channelType)
                {
                    return true
                }
            }
            if(master.isAboveOrEqualICD010() && GridKeyApp.connectedDevice != DeviceType.MCU_106)
            {
                if(binding.feeder5?.tvFuseRating?.text.toString() == setCheckFuseRating(12) || binding.feeder5?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                {
                    if(binding.feeder5?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                    {
                        if(binding.feeder5.edtFuseRatingValue.text.toString().isNotEmpty())
                        {
                            if(binding.feeder5.edtFuseRatingValue.text.toString().toInt() != sensorFuseRatingValue[12])
                            {
                                return true
                            }
                        }
                    }
                }
                else
                {
                    return true
                }

            }

            // Feeder 6 uses feederList index 5 and fuse slot 15.
            val feeder6EdtValue = binding.feeder6?.edtFeederValue?.text.toString()
            val feeder6Value = if(master.feederList.size>5) master.feederList[5].feederValue.check(remove = true) else ""

            if(master.feederList[5].channelType != binding.feeder6?.tvChannelType?.text.toString())
            {
                if(master.isCableSmart()) return true
            }
            else
            {
                if(feeder6EdtValue != feeder6Value)
                {
                    return true
                }
            }

            if(master.isCableSmart())
            {
                if(binding.feeder6?.tvChannelType?.text.toString()!=master.feederList[5].channelType)
                {
                    return true
                }
            }
            if(master.isAboveOrEqualICD010() && GridKeyApp.connectedDevice != DeviceType.MCU_106)
            {
                if(binding.feeder6?.tvFuseRating?.text.toString() == setCheckFuseRating(15) || binding.feeder6?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                {
                    if(binding.feeder6?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                    {
                        if(binding.feeder6.edtFuseRatingValue.text.toString().isNotEmpty())
                        {
                            if(binding.feeder6.edtFuseRatingValue.text.toString().toInt() != sensorFuseRatingValue[15])
                            {
                                return true
                            }
                        }
                    }
                }
                else
                {
                    return true
                }

            }
        }

        // Coordinates are compared as text with the unit's values, so "51.5" matches a stored 51.5
        // while "51.50" does not. With auto-update, a coordinate is compared only when the phone's
        // value is nonzero; without it both are always compared.
        if(SessionManager.isAutoUpdate)
        {
            if(SessionManager.latitude!=0.0)
            {
                val assetLatitudeMCU = SessionManager.latitudeMCU.toString()
                val assetLatEdtValue = binding.latedit?.edtValue?.text?.toString().check()

                if(assetLatitudeMCU!=assetLatEdtValue) {
                    return true
                }
            }

            if(SessionManager.longitude!=0.0)
            {
                val assetLongitudeMCU = SessionManager.longitudeMCU.toString()
                val assetLongEdtValue = binding.longedit?.edtValue?.text?.toString().check()

                if(assetLongitudeMCU!=assetLongEdtValue) {
                    return true
                }
            }

        }else {
            val assetLongitudeMCU = SessionManager.longitudeMCU.toString()
            val assetLongEdtValue = binding.longedit?.edtValue?.text?.toString().check()

            if(assetLongitudeMCU!=assetLongEdtValue) {
                return true
            }

            val assetLatitudeMCU = SessionManager.latitudeMCU.toString()
            val assetLatEdtValue = binding.latedit?.edtValue?.text?.toString().check()

            if (assetLatitudeMCU!=assetLatEdtValue) {
                return true
            }
        }
        // No field differs from the unit's values.
        return false
    }

    // Collects the settings changed on screen and sends them, or reports that nothing changed.
    private fun sendMCUConfigData()
    {
        // Only values that differ from master go into this map. Its size decides whether a send
        // happens and sets the progress total.
        val sendMap = HashMap<String,String?>()

        //Sub Description
        val subDesc = binding.subDesc.edtValue.text.toString().check(remove = true)
        // The substation name is added even when cleared; the fields below skip empty text.
        if (subDesc != master.subDesc.check(remove = true))
            sendMap[Config.SubDesc.key] = subDesc

        //Assert Name
        val subAssertName=binding.subName.edtValue.text.toString().check(remove = true)
        if (subAssertName.isNotEmpty() && subAssertName != master.subAssertName.check(remove = true)){
            sendMap[Config.SubAssertName.key] = subAssertName
        }

        // A changed project or region name goes out with an extra marker entry set to "1". The
        // marker's key is a request key plus "_regionDepot" and differs between the two password
        // paths.
        if(SessionManager.currentPassword == Setting.RegionDepotPSWD.value){
            val projectName = binding.projectNameDrop.tvTypeSelect.text.toString()
                .check(remove = true)
            if (projectName.isNotEmpty() && projectName != master.projectName.check(remove = true)){
                sendMap[Config.ProjectName.key] = projectName
                sendMap[Config.RequestInstallationType.key+"_regionDepot"] = "1"
            }
        }else{
            //Project Name
            val projectName = binding.projectName.edtValue.text.toString().check(remove = true)
            if (projectName.isNotEmpty() && projectName != master.projectName.check(remove = true)){
                sendMap[Config.ProjectName.key] = projectName
                sendMap[Config.Request.key+"_regionDepot"] = "1"
            }
        }

        if(master.isCableSmart())
        {
            val transformerRating =
                binding.transformerRating.edtValue.text.toString().check(remove = true)
            if (transformerRating.isNotEmpty() && transformerRating != master.transformerRating.check(
                    remove = true
                )
            ) {
                // Zero-padded to four characters: "50" → "0050"; "1250" is unchanged.
                sendMap[Config.TransformerRating.key] =
                    transformerRating.padStart(4, '0')
            }
        }
        if( GridKeyApp.connectedDevice == DeviceType.MCU_106)
        {
            // The installation type goes out with a "_installationType" marker entry set to "1".
            if(selectedInstallationType.value != SessionManager.installationType){
                sendMap[Config.InstallationType.key] = selectedInstallationType.value.toString()
                sendMap[Config.RequestInstallationType.key + "_installationType"] = "1"
            }
        }
        // The time source is kept out of the map. A changed choice is turned into its numeric
        // value with TimeSource.getTimeSourceValue and passed to sendUDPDataNew; null means
        // unchanged.
        val oldTimeSource = Ref.ObjectRef<Int?>()
        val timeSourceStr = binding.timeSource.tvTypeSelect.text.toString()
            .check(remove = true)
        if (timeSourceStr.isNotEmpty() && timeSourceStr != timeSourceValue.check(remove = true)
        ) {
            oldTimeSource.element = TimeSource.getTimeSourceValue(timeSourceStr)
        }
        val reportingPeriod =
            binding.period.tvTypeSelect.text.toString().check(remove = true)
        if (reportingPeriod.isNotEmpty() && !reportingPeriod.equals(
                master.period.check(remove = true),
                ignoreCase = false
            )
        ) {
            // The period label becomes minutes with getMinutes, and the session's reportingPeriod
            // is updated at once, before the send result is known.
            val preiodVal = reportingPeriod.getMinutes()
            sendMap[Config.ReportingPeriod.key] = preiodVal
            SessionManager.reportingPeriod = preiodVal.makeInt()
        }
        //F1
        val feeder1Curr = binding.feeder1.edtFeederValue.text.toString()
        val feeder1Old =
            if (master.feederList.size > 0) master.feederList[0].feederValue.check(remove = true) else ""
        val feederData1Old = master.feederList[0].channelType
        if (feederData1Old != binding.feeder1.tvChannelType.text.toString()) {
            if(master.isCableSmart()) {
                sendMap[CSFeederDataNaming.F1_1.key] = feeder1Curr
                sendMap[CSFeederDataNaming.F1_2.key] = feeder1Curr
                sendMap[CSFeederDataNaming.F1_3.key] = feeder1Curr
                sendMap[CSFeederDataCircuitNumber.F1_1.key] = "1"
                sendMap[CSFeederDataCircuitNumber.F1_2.key] = "1"
                sendMap[CSFeederDataCircuitNumber.F1_3.key] = "1"
                sendMap[CSFeederDataPhase.F1_1.key] = "1"
                sendMap[CSFeederDataPhase.F1_2.key] = "2"
                sendMap[CSFeederDataPhase.F1_3.key] = "3"
            }
        } else if (feeder1Curr != feeder1Old) {
            if(master.isCableSmart()) {
                sendMap[CSFeederDataNaming.F1_1.key] = feeder1Curr
                sendMap[CSFeederDataNaming.F1_2.key] = feeder1Curr
                sendMap[CSFeederDataNaming.F1_3.key] = feeder1Curr
            }else{
                sendMap[FeederData.F1.key] = feeder1Curr
            }
        }

        // The monitoring value for each sub-entry is ChannelType.getChannelValue of the chosen
        // label.
        if(master.isCableSmart()) {
            if (binding.feeder1.tvChannelType.text.toString() != master.feederList[0].channelType) {
                sendMap[CSFeederDataMonitoring.F1_1.key] =
                    ChannelType.getChannelValue(binding.feeder1.tvChannelType.text.toString())
                sendMap[CSFeederDataMonitoring.F1_2.key] =
                    ChannelType.getChannelValue(binding.feeder1.tvChannelType.text.toString())
                sendMap[CSFeederDataMonitoring.F1_3.key] =
                    ChannelType.getChannelValue(binding.feeder1.tvChannelType.text.toString())
            }
        }

        // Fuse: a standard rating sends its number from FuseRating.getFuseRatingValue to all three
        // phase keys. CUSTOM sends the typed text only when it is non-empty and its number differs
        // from slot 0.
        if(master.isAboveOrEqualICD010()){
            //Fuse Rating
            if(binding.feeder1.tvFuseRating.text.toString() != setCheckFuseRating(0) ||
                binding.feeder1.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                if (binding.feeder1.tvFuseRating.text.toString() != FuseRating.CUSTOM.type) {
                    sendMap[FuseRatingData.F1_1.value] =
                        FuseRating.getFuseRatingValue(binding.feeder1.tvFuseRating.text.toString())
                            .toString()
                    sendMap[FuseRatingData.F1_2.value] =
                        FuseRating.getFuseRatingValue(binding.feeder1.tvFuseRating.text.toString())
                            .toString()
                    sendMap[FuseRatingData.F1_3.value] =
                        FuseRating.getFuseRatingValue(binding.feeder1.tvFuseRating.text.toString())
                            .toString()
                } else {
                    if (binding.feeder1.edtFuseRatingValue.text.toString().isNotEmpty() &&
                        binding.feeder1.edtFuseRatingValue.text.toString()
                            .toInt() != sensorFuseRatingValue!![0]
                    ) {
                        sendMap[FuseRatingData.F1_1.value] =
                            binding.feeder1.edtFuseRatingValue.text.toString()
                        sendMap[FuseRatingData.F1_2.value] =
                            binding.feeder1.edtFuseRatingValue.text.toString()
                        sendMap[FuseRatingData.F1_3.value] =
                            binding.feeder1.edtFuseRatingValue.text.toString()
                    }
                }
            }
        }

        // Feeder 2 follows the same rules with circuit number "2" and fuse slot 3.
        val feeder2Curr = binding.feeder2.edtFeederValue.text.toString()
        val feeder2Old =
            if (master.feederList.size > 1) master.feederList[1].feederValue.check(remove = true) else ""
        val feederData2Old = master.feederList[1].channelType
        if (feederData2Old != binding.feeder2.tvChannelType.text.toString()) {
            if(master.isCableSmart()) {
                sendMap[CSFeederDataNaming.F2_1.key] = feeder2Curr
                sendMap[CSFeederDataNaming.F2_2.key] = feeder2Curr
                sendMap[CSFeederDataNaming.F2_3.key] = feeder2Curr
                sendMap[CSFeederDataCircuitNumber.F2_1.key] = "2"
                sendMap[CSFeederDataCircuitNumber.F2_2.key] = "2"
                sendMap[CSFeederDataCircuitNumber.F2_3.key] = "2"
                sendMap[CSFeederDataPhase.F2_1.key] = "1"
                sendMap[CSFeederDataPhase.F2_2.key] = "2"
                sendMap[CSFeederDataPhase.F2_3.key] = "3"
            }
        } else if (feeder2Curr != feeder2Old) {
            if(master.isCableSmart()) {
                sendMap[CSFeederDataNaming.F2_1.key] = feeder2Curr
                sendMap[CSFeederDataNaming.F2_2.key] = feeder2Curr
                sendMap[CSFeederDataNaming.F2_3.key] = feeder2Curr
            }else{
                sendMap[FeederData.F2.key] = feeder2Curr
            }
        }

        if(master.isCableSmart()) {
            if (binding.feeder2.tvChannelType.text.toString() != master.feederList[1].channelType) {
                sendMap[CSFeederDataMonitoring.F2_1.key] =
                    ChannelType.getChannelValue(binding.feeder2.tvChannelType.text.toString())
                sendMap[CSFeederDataMonitoring.F2_2.key] =
                    ChannelType.getChannelValue(binding.feeder2.tvChannelType.text.toString())
                sendMap[CSFeederDataMonitoring.F2_3.key] =
                    ChannelType.getChannelValue(binding.feeder2.tvChannelType.text.toString())
            }
        }

        if(master.isAboveOrEqualICD010()){
            //Fuse Rating
            if(binding.feeder2.tvFuseRating.text.toString() != setCheckFuseRating(3)  ||
                binding.feeder2.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                if (binding.feeder2.tvFuseRating.text.toString() != FuseRating.CUSTOM.type) {
                    sendMap[FuseRatingData.F2_1.value] =
                        FuseRating.getFuseRatingValue(binding.feeder2.tvFuseRating.text.toString())
                            .toString()
                    sendMap[FuseRatingData.F2_2.value] =
                        FuseRating.getFuseRatingValue(binding.feeder2.tvFuseRating.text.toString())
                            .toString()
                    sendMap[FuseRatingData.F2_3.value] =
                        FuseRating.getFuseRatingValue(binding.feeder2.tvFuseRating.text.toString())
                            .toString()
                } else {
                    if (binding.feeder2.edtFuseRatingValue.text.toString().isNotEmpty() &&
                        binding.feeder2.edtFuseRatingValue.text.toString()
                            .toInt() != sensorFuseRatingValue!![3]
                    ) {
                        sendMap[FuseRatingData.F2_1.value] =
                            binding.feeder2.edtFuseRatingValue.text.toString()
                        sendMap[FuseRatingData.F2_2.value] =
                            binding.feeder2.edtFuseRatingValue.text.toString()
                        sendMap[FuseRatingData.F2_3.value] =
                            binding.feeder2.edtFuseRatingValue.text.toString()
                    }
                }
            }
        }

        // Rows 3 to 6 are sent only for MCU_318. Circuit numbers follow the row number, "3" to
        // "6", and fuse slots are 6, 9, 12 and 15.
        if( GridKeyApp.connectedDevice == DeviceType.MCU_318)
        {
            //F3
            val feeder3Curr = binding.feeder3.edtFeederValue.text.toString()
            val feeder3Old =
                if (master.feederList.size > 2) master.feederList[2].feederValue.check(remove = true) else ""
            val feederData3Old = master.feederList[2].channelType
            if (feederData3Old != binding.feeder3.tvChannelType.text.toString()) {
                if(master.isCableSmart()) {
                    sendMap[CSFeederDataNaming.F3_1.key] = feeder3Curr
                    sendMap[CSFeederDataNaming.F3_2.key] = feeder3Curr
                    sendMap[CSFeederDataNaming.F3_3.key] = feeder3Curr
                    sendMap[CSFeederDataCircuitNumber.F3_1.key] = "3"
                    sendMap[CSFeederDataCircuitNumber.F3_2.key] = "3"
                    sendMap[CSFeederDataCircuitNumber.F3_3.key] = "3"
                    sendMap[CSFeederDataPhase.F3_1.key] = "1"
                    sendMap[CSFeederDataPhase.F3_2.key] = "2"
                    sendMap[CSFeederDataPhase.F3_3.key] = "3"

                }
            } else if (feeder3Curr != feeder3Old) {
                if(master.isCableSmart()) {
                    sendMap[CSFeederDataNaming.F3_1.key] = feeder3Curr
                    sendMap[CSFeederDataNaming.F3_2.key] = feeder3Curr
                    sendMap[CSFeederDataNaming.F3_3.key] = feeder3Curr
                }else{
                    sendMap[FeederData.F3.key] = feeder3Curr
                }
            }

            if(master.isCableSmart()) {
                if (binding.feeder3.tvChannelType.text.toString() != master.feederList[2].channelType) {
                    sendMap[CSFeederDataMonitoring.F3_1.key] =
                        ChannelType.getChannelValue(binding.feeder3.tvChannelType.text.toString())
                    sendMap[CSFeederDataMonitoring.F3_2.key] =
                        ChannelType.getChannelValue(binding.feeder3.tvChannelType.text.toString())
                    sendMap[CSFeederDataMonitoring.F3_3.key] =
                        ChannelType.getChannelValue(binding.feeder3.tvChannelType.text.toString())
                }
            }
            if(master.isAboveOrEqualICD010()){
                if(GridKeyApp.connectedDevice != DeviceType.MCU_106)
                {
                    //Fuse Rating
                    if (binding.feeder3.tvFuseRating.text.toString() != setCheckFuseRating(6) ||
                        binding.feeder3.tvFuseRating.text.toString() == FuseRating.CUSTOM.type
                    ) {
                        if (binding.feeder3.tvFuseRating.text.toString() != FuseRating.CUSTOM.type) {
                            sendMap[FuseRatingData.F3_1.value] =
                                FuseRating.getFuseRatingValue(binding.feeder3.tvFuseRating.text.toString())
                                    .toString()
                            sendMap[FuseRatingData.F3_2.value] =
                                FuseRating.getFuseRatingValue(binding.feeder3.tvFuseRating.text.toString())
                                    .toString()
                            sendMap[FuseRatingData.F3_3.value] =
                                FuseRating.getFuseRatingValue(binding.feeder3.tvFuseRating.text.toString())
                                    .toString()
                        } else {
                            if (binding.feeder3.edtFuseRatingValue.text.toString().isNotEmpty() &&
                                binding.feeder3.edtFuseRatingValue.text.toString()
                                    .toInt() != sensorFuseRatingValue!![6]
                            ) {
                                sendMap[FuseRatingData.F3_1.value] =
                                    binding.feeder3.edtFuseRatingValue.text.toString()
                                sendMap[FuseRatingData.F3_2.value] =
                                    binding.feeder3.edtFuseRatingValue.text.toString()
                                sendMap[FuseRatingData.F3_3.value] =
                                    binding.feeder3.edtFuseRatingValue.text.toString()
                            }
                        }
                    }
                }
            }

            //F4
            val feeder4Curr = binding.feeder4.edtFeederValue.text.toString()
            val feeder4Old =
                if (master.feederList.size > 3) master.feederList[3].feederValue.check(remove = true) else ""
            val feederData4Old = master.feederList[3].channelType
            if (feederData4Old != binding.feeder4.tvChannelType.text.toString()) {
                if(master.isCableSmart()) {
                    sendMap[CSFeederDataNaming.F4_1.key] = feeder4Curr
                    sendMap[CSFeederDataNaming.F4_2.key] = feeder4Curr
                    sendMap[CSFeederDataNaming.F4_3.key] = feeder4Curr
                    sendMap[CSFeederDataCircuitNumber.F4_1.key] = "4"
                    sendMap[CSFeederDataCircuitNumber.F4_2.key] = "4"
                    sendMap[CSFeederDataCircuitNumber.F4_3.key] = "4"
                    sendMap[CSFeederDataPhase.F4_1.key] = "1"
                    sendMap[CSFeederDataPhase.F4_2.key] = "2"
                    sendMap[CSFeederDataPhase.F4_3.key] = "3"
                }
            } else if (feeder4Curr != feeder4Old) {
                if(master.isCableSmart()) {
                    sendMap[CSFeederDataNaming.F4_1.key] = feeder4Curr
                    sendMap[CSFeederDataNaming.F4_2.key] = feeder4Curr
                    sendMap[CSFeederDataNaming.F4_3.key] = feeder4Curr
                }else{
                    sendMap[FeederData.F4.key] = feeder4Curr
                }
            }

            if(master.isCableSmart()) {
                if (binding.feeder4.tvChannelType.text.toString() != master.feederList[3].channelType) {
                    sendMap[CSFeederDataMonitoring.F4_1.key] =
                        ChannelType.getChannelValue(binding.feeder4.tvChannelType.text.toString())
                    sendMap[CSFeederDataMonitoring.F4_2.key] =
                        ChannelType.getChannelValue(binding.feeder4.tvChannelType.text.toString())
                    sendMap[CSFeederDataMonitoring.F4_3.key] =
                        ChannelType.getChannelValue(binding.feeder4.tvChannelType.text.toString())
                }
            }

            if(master.isAboveOrEqualICD010()){
                if(GridKeyApp.connectedDevice != DeviceType.MCU_106)
                {
                    //Fuse Rating
                    if (binding.feeder4.tvFuseRating.text.toString() != setCheckFuseRating(9) ||
                        binding.feeder4.tvFuseRating.text.toString() == FuseRating.CUSTOM.type
                    ) {
                        if (binding.feeder4.tvFuseRating.text.toString() != FuseRating.CUSTOM.type) {
                            sendMap[FuseRatingData.F4_1.value] =
                                FuseRating.getFuseRatingValue(binding.feeder4.tvFuseRating.text.toString())
                                    .toString()
                            sendMap[FuseRatingData.F4_2.value] =
                                FuseRating.getFuseRatingValue(binding.feeder4.tvFuseRating.text.toString())
                                    .toString()
                            sendMap[FuseRatingData.F4_3.value] =
                                FuseRating.getFuseRatingValue(binding.feeder4.tvFuseRating.text.toString())
                                    .toString()
                        } else {
                            if (binding.feeder4.edtFuseRatingValue.text.toString().isNotEmpty() &&
                                binding.feeder4.edtFuseRatingValue.text.toString()
                                    .toInt() != sensorFuseRatingValue!![9]
                            ) {
                                sendMap[FuseRatingData.F4_1.value] =
                                    binding.feeder4.edtFuseRatingValue.text.toString()
                                sendMap[FuseRatingData.F4_2.value] =
                                    binding.feeder4.edtFuseRatingValue.text.toString()
                                sendMap[FuseRatingData.F4_3.value] =
                                    binding.feeder4.edtFuseRatingValue.text.toString()
                            }
                        }
                    }
                }
            }

            //F5
            val feeder5Curr = binding.feeder5.edtFeederValue.text.toString()
            val feeder5Old =
                if (master.feederList.size > 4) master.feederList[4].feederValue.check(remove = true) else ""
            val feederData5Old = master.feederList[4].channelType
            if (feederData5Old != binding.feeder5.tvChannelType.text.toString()) {
                if(master.isCableSmart()) {
                    sendMap[CSFeederDataNaming.F5_1.key] = feeder5Curr
                    sendMap[CSFeederDataNaming.F5_2.key] = feeder5Curr
                    // Feeder 5's third naming entry uses its key with a "_318" suffix, unlike the
                    // other rows.
                    sendMap[CSFeederDataNaming.F5_3.key+"_318"] = feeder5Curr
                    sendMap[CSFeederDataCircuitNumber.F5_1.key] = "5"
                    sendMap[CSFeederDataCircuitNumber.F5_2.key] = "5"
                    sendMap[CSFeederDataCircuitNumber.F5_3.key] = "5"
                    sendMap[CSFeederDataPhase.F5_1.key] = "1"
                    sendMap[CSFeederDataPhase.F5_2.key] = "2"
                    sendMap[CSFeederDataPhase.F5_3.key] = "3"
                }
            } else if (feeder5Curr != feeder5Old) {
                if(master.isCableSmart()) {
                    sendMap[CSFeederDataNaming.F5_1.key] = feeder5Curr
                    sendMap[CSFeederDataNaming.F5_2.key] = feeder5Curr
                    sendMap[CSFeederDataNaming.F5_3.key+"_318"] = feeder5Curr
                }else{
                    sendMap[FeederData.F5.key] = feeder5Curr
                }
            }

            if(master.isCableSmart()) {
                if (binding.feeder5.tvChannelType.text.toString() != master.feederList[4].channelType) {
                    sendMap[CSFeederDataMonitoring.F5_1.key] =
                        ChannelType.getChannelValue(binding.feeder5.tvChannelType.text.toString())
                    sendMap[CSFeederDataMonitoring.F5_2.key] =
                        ChannelType.getChannelValue(binding.feeder5.tvChannelType.text.toString())
                    sendMap[CSFeederDataMonitoring.F5_3.key] =
                        ChannelType.getChannelValue(binding.feeder5.tvChannelType.text.toString())
                }
            }

            if(master.isAboveOrEqualICD010()){
                if(GridKeyApp.connectedDevice != DeviceType.MCU_106)
                {
                    //Fuse Rating
                    if (binding.feeder5.tvFuseRating.text.toString() != setCheckFuseRating(12) ||
                        binding.feeder5.tvFuseRating.text.toString() == FuseRating.CUSTOM.type
                    ) {
                        if (binding.feeder5.tvFuseRating.text.toString() != FuseRating.CUSTOM.type) {
                            sendMap[FuseRatingData.F5_1.value] =
                                FuseRating.getFuseRatingValue(binding.feeder5.tvFuseRating.text.toString())
                                    .toString()
                            sendMap[FuseRatingData.F5_2.value] =
                                FuseRating.getFuseRatingValue(binding.feeder5.tvFuseRating.text.toString())
                                    .toString()
                            sendMap[FuseRatingData.F5_3.value] =
                                FuseRating.getFuseRatingValue(binding.feeder5.tvFuseRating.text.toString())
                                    .toString()
                        } else {
                            if (binding.feeder5.edtFuseRatingValue.text.toString().isNotEmpty() &&
                                binding.feeder5.edtFuseRatingValue.text.toString()
                                    .toInt() != sensorFuseRatingValue!![12]
                            ) {
                                sendMap[FuseRatingData.F5_1.value] =
                                    binding.feeder5.edtFuseRatingValue.text.toString()
                                sendMap[FuseRatingData.F5_2.value] =
                                    binding.feeder5.edtFuseRatingValue.text.toString()
                                sendMap[FuseRatingData.F5_3.value] =
                                    binding.feeder5.edtFuseRatingValue.text.toString()
                            }
                        }
                    }
                }
            }

            //F6
            val feeder6Curr = binding.feeder6.edtFeederValue.text.toString()
            val feeder6Old =
                if (master.feederList.size > 5) master.feederList[5].feederValue.check(remove = true) else ""
            val feederData6Old = master.feederList[5].channelType
            if (feederData6Old != binding.feeder6.tvChannelType.text.toString()) {
                if(master.isCableSmart()) {
                    sendMap[CSFeederDataNaming.F6_1.key] = feeder6Curr
                    sendMap[CSFeederDataNaming.F6_2.key] = feeder6Curr
                    sendMap[CSFeederDataNaming.F6_3.key] = feeder6Curr
                    sendMap[CSFeederDataCircuitNumber.F6_1.key] = "6"
                    sendMap[CSFeederDataCircuitNumber.F6_2.key] = "6"
                    sendMap[CSFeederDataCircuitNumber.F6_3.key] = "6"
                    sendMap[CSFeederDataPhase.F6_1.key] = "1"
                    sendMap[CSFeederDataPhase.F6_2.key] = "2"
                    sendMap[CSFeederDataPhase.F6_3.key] = "3"
                }
            } else if (feeder6Curr != feeder6Old) {
                if(master.isCableSmart()) {
                    sendMap[CSFeederDataNaming.F6_1.key] = feeder6Curr
                    sendMap[CSFeederDataNaming.F6_2.key] = feeder6Curr
                    sendMap[CSFeederDataNaming.F6_3.key] = feeder6Curr
                }else{
                    sendMap[FeederData.F6.key] = feeder6Curr
                }
            }

            if(master.isCableSmart()) {
                if (binding.feeder6.tvChannelType.text.toString() != master.feederList[5].channelType) {
                    sendMap[CSFeederDataMonitoring.F6_1.key] =
                        ChannelType.getChannelValue(binding.feeder6.tvChannelType.text.toString())
                    sendMap[CSFeederDataMonitoring.F6_2.key] =
                        ChannelType.getChannelValue(binding.feeder6.tvChannelType.text.toString())
                    sendMap[CSFeederDataMonitoring.F6_3.key] =
                        ChannelType.getChannelValue(binding.feeder6.tvChannelType.text.toString())
                }
            }

            if(master.isAboveOrEqualICD010()){
                if(GridKeyApp.connectedDevice != DeviceType.MCU_106)
                {
                    //Fuse Rating
                    if (binding.feeder6.tvFuseRating.text.toString() != setCheckFuseRating(15) ||
                        binding.feeder6.tvFuseRating.text.toString() == FuseRating.CUSTOM.type
                    ) {
                        if (binding.feeder6.tvFuseRating.text.toString() != FuseRating.CUSTOM.type) {
                            sendMap[FuseRatingData.F6_1.value] =
                                FuseRating.getFuseRatingValue(binding.feeder6.tvFuseRating.text.toString())
                                    .toString()
                            sendMap[FuseRatingData.F6_2.value] =
                                FuseRating.getFuseRatingValue(binding.feeder6.tvFuseRating.text.toString())
                                    .toString()
                            sendMap[FuseRatingData.F6_3.value] =
                                FuseRating.getFuseRatingValue(binding.feeder6.tvFuseRating.text.toString())
                                    .toString()
                        } else {
                            if (binding.feeder6.edtFuseRatingValue.text.toString().isNotEmpty() &&
                                binding.feeder6.edtFuseRatingValue.text.toString()
                                    .toInt() != sensorFuseRatingValue!![15]
                            ) {
                                sendMap[FuseRatingData.F6_1.value] =
                                    binding.feeder6.edtFuseRatingValue.text.toString()
                                sendMap[FuseRatingData.F6_2.value] =
                                    binding.feeder6.edtFuseRatingValue.text.toString()
                                sendMap[FuseRatingData.F6_3.value] =
                                    binding.feeder6.edtFuseRatingValue.text.toString()
                            }
                        }
                    }
                }
            }
        }

        //Update longitude latitude
        if(SessionManager.isAutoUpdate) {
                // With auto-update, the fields hold the phone's fix. Each coordinate is sent only
                // if the phone's value is nonzero and the text differs from the unit's stored
                // value.
                if (SessionManager.latitude != 0.0) {
                    if (SessionManager.latitudeMCU.toString() != binding.latedit.edtValue.text.toString()
                            .check()
                    ) {
                        sendMap[Config.Latitude.key] =
                            binding.latedit.edtValue.text.toString().check()
                    }
                }

                if (SessionManager.longitude != 0.0) {
                    if (SessionManager.longitudeMCU.toString() != binding.longedit.edtValue.text.toString()
                            .check()
                    ) {
                        sendMap[Config.Longitude.key] = binding.longedit.edtValue.text.toString()
                            .check()
                    }
                }
            }else{
                // Latitude and longitude entered manually.
                if (SessionManager.longitudeMCU.toString() != binding.longedit.edtValue.text.toString()
                        .check()
                ) {
                    sendMap[Config.Longitude.key] = binding.longedit.edtValue.text.toString()
                        .check()
                }

                if (SessionManager.latitudeMCU.toString() != binding.latedit.edtValue.text.toString()
                        .check()
                ) {
                    sendMap[Config.Latitude.key] = binding.latedit.edtValue.text.toString()
                        .check()
                }
            }

        // A send starts when any key changed or a time source change is pending. Stopping the
        // timer means no poll runs during the send, and the activity sees a call in progress.
        if (sendMap.size > 0 || oldTimeSource.element != null) {
            stopTimer()
            isSendingData = true
            (activity as? HomeActivity)?.apply {
                isCallOngoing = true
            }
            showProgress(
                    true, getString(
                    R.string.sending_data_progress_msg,
                    0
                )
            )
            // The new Ref.IntRef starts at 0 and counts failed attempts across sendData's retries.
            sendData(sendMap, oldTimeSource, this, Ref.IntRef())
        } else {
            // Reached when nothing differs; saveData still runs below.
            parentActivity?.showMessage(getString(R.string.no_data_changed_msg))
        }
        // saveData runs as soon as the send is started, not when it completes, so master and the
        // highlights follow the form at once. It also runs when nothing was sent.
        saveData()
    }

    private fun sendData(
        map: HashMap<String, String?>,
        totalSize: Ref.ObjectRef<Int?>,
        currentFragment: MCUConfigFragment,
        index: Ref.IntRef
    ) {
        // Sends the map and reacts to each callback. On failure, it calls itself with the same
        // map, size and counter after a one-second sleep until the counter reaches MAX_TRIES.
        map.sendUDPDataNew(totalSize.element) { result ->
            when (result) {
                is CommandResult.Success -> {
                    when (result.status) {
                        SendingStatus.COMPLETED -> {
                            // On completion, the selection and ongoing flags are cleared, the
                            // outcome is reported, a requested reset starts or is parked, and
                            // polling restarts on the main thread.
                            isAreaSelection = false
                            isRegionSelection = false
                            isSendingData = false
                            (activity as? HomeActivity)?.isCallOngoing = false
                            hideProgress()
                            // ONGOING clears isSendingFailed, so only a failure after the last
                            // step that went through is reported. It is cleared below for the next
                            // batch.
                            if (isSendingFailed) {
                                parentActivity?.showMessage(getString(R.string.data_sent_failure_msg), SnackBarType.SB_ERROR)
                            } else {
                                parentActivity?.showMessage(getString(R.string.data_sent_success_msg))
                                // Check for any pending action and perform
                                if (isResetRequested) {
                                    // performPendingAction runs first. If another call is running
                                    // afterwards, the reset is parked as SEND_MCU_RESET_DATA;
                                    // otherwise it starts now.
                                    performPendingAction()
                                    if((activity as? HomeActivity)?.isAnyCallOngoing() == true) {
                                        (activity as? HomeActivity)?.pendingAction = PendingAction.SEND_MCU_RESET_DATA
                                    } else {
                                        resetData()
                                    }
                                }
                            }
                            activity!!.runOnUiThread {
                                startTimer()
                            }
                            isSendingFailed = false
                        }
                        SendingStatus.ONGOING -> {
                            // The progress total is the map size plus 1, plus 3 more when a time
                            // source change is included. Example: 5 entries and no time source →
                            // total 6; with 3 remaining → (6 − 3) / 6 × 100 = 50 %.
                            val size = 1 + if (totalSize.element == null) 0 else 3
                            val value = (((size + map.size).toFloat() - result.remainingSize) / (size + map.size) * 100).toInt()

                            showProgress(true, getString(R.string.sending_data_progress_msg, value))
                            isSendingData = false
                            isSendingFailed = false
                        }
                        else -> {
                        }
                    }
                }

                is CommandResult.Failure -> {
                    // Stays set until a later step succeeds or the batch completes.
                    isSendingFailed = true
                    index.element++
                    if (index.element < Constant.MAX_TRIES) {
                        // Retry operation after a short delay
                        Thread.sleep(1000)
                        // The retry message replaces the percentage while the same map is sent
                        // again.
                        showProgress(true, getString(R.string.please_wait_retry))
                        sendData(map, totalSize, currentFragment, index)
                    } else {
                        // After the last attempt, the timer stays stopped and the error is shown;
                        // nothing restarts polling here.
                        hideProgress()
                        stopTimer()
                        Helper.showErrorMessage(result.errorMessage, activity!!)
                    }
                }
                CommandResult.InProgress -> {

                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun setAreaDropDownRequest(isArea: Boolean): HashMap<String, String> {
        // Builds area IP and port entries when the area label differs from master.areaName. For
        // each position i of AreaRegionSelectionIpCode, "AREA_IP<code>" gets ipaddress, and the
        // AreaRegionSelectionPortCode entry at the same i gives "AREA_PORT<code>" its area port or
        // region port. The port table must be at least as long; an unchanged label returns an
        // empty map.
        val map: HashMap<String, String> = HashMap()
        var newName = binding.areaDrop?.tvTypeSelect?.text?.toString().check(remove = true)

        if (newName.isNotEmpty() && newName != master.areaName.check(remove = true)) {
            val currentArea = AreaRegionSelectionIpCode.values()
            val currentRegion = AreaRegionSelectionPortCode.values()

            repeat(currentArea.size) {
                map["AREA_IP${currentArea[it].code}"] = ipaddress
                map["AREA_PORT${currentRegion[it].code}"] =
                    if (isArea) currentRegion[it].areaPort.toString() else currentRegion[it].regionPort.toString()
            }
        }
        return map
    }

    /**
     * Sends the device reset. On completion it clears call state and the parked action, stops
     * polling and opens the login screen, finishing every activity in the task. RETRYING failures
     * keep a retry message up; other failures stop polling and show the error.
     */
    private fun resetData() {
        isSendingData = true
        (activity as? HomeActivity)?.isCallOngoing = true
        // The progress dialog is shown only while the fragment is still on screen in a running
        // activity.
        if (parentActivity?.isFinishing == false && isAdded && isMenuVisible) {
            showProgress(true, getString(R.string.reset_device))
        }
        sendResetDataForMCU() {
            when (it) {
                is CommandResult.Success -> {
                    when (it.status) {
                        SendingStatus.COMPLETED -> {
                            isSendingData = false
                            (activity as? HomeActivity)?.isCallOngoing = false
                            parentActivity?.runOnUiThread {
                                hideProgress()
                            }
                            isSendingFailed = false
                            (activity as? HomeActivity)?.pendingAction = null
                            stopTimer()
                            if (parentActivity?.isFinishing == false) {
                                startActivity(Intent(parentActivity, LoginActivity::class.java))
                                // finishAffinity closes this activity stack, so this fragment is
                                // not shown again after the reset.
                                parentActivity?.finishAffinity()
                            }
                        }
                        SendingStatus.ONGOING -> {
                            // Each ongoing step keeps the reset message up and clears the failure
                            // flag.
                            showProgress(true, getString(R.string.reset_device))
                            isSendingFailed = false
                        }
                        else -> {
                        }
                    }
                }
                is CommandResult.Failure -> {
                    hideProgress()
                    if (it.errorCode == ErrorCode.RETRYING) {
                        showProgress(true, getString(R.string.please_wait_retry))
                    } else {
                        stopTimer()
                        Helper.showErrorMessage(it.errorMessage, activity!!)
                    }
                }
                is CommandResult.InProgress -> {

                }
            }
        }
    }

    fun retryCheck() {
        // Reads the retry counter and its limit without acting on them
        runBackground {
            attemptRetry
            Constant.MAX_TRIES
        }
    }

    /**
     * isPb true shows the activity's shared progress dialog with the message; false spins the
     * reload icon. Nothing is shown while an error dialog is visible (any progress is hidden
     * instead), or unless the fragment is added, visible and menu-visible. UI work is posted with
     * runOnUiThread, so background callbacks may call it.
     */
    private fun showProgress(isPb: Boolean = false, message: String = getString(R.string.please_wait)) {
        if (GridKeyApp.isErrorDialogVisible) {
            hideProgress()
            return
        }
        if (parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
            parentActivity?.runOnUiThread {
                if (isPb) {
                        if (!parentActivity?.isFinishing!!) {
                            parentActivity?.pbDialog?.findViewById<TextView>(R.id.pbMessage)?.text = message
                            try {
                                // action() is the helper that shows the dialog; hideProgress calls
                                // action(true) to close it.
                                parentActivity?.pbDialog.action()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                } else {
                    binding.loadSend.ivReload?.startAnimation(
                        AnimationUtils.loadAnimation(
                            context,
                            R.anim.rotate_clock
                        )
                    )
                }
            }
        }
    }

    /**
     * Closes the progress dialog and stops the reload icon's spin on the main thread, unless the
     * host is finishing.
     */
    private fun hideProgress() {
        if (parentActivity?.isFinishing == false) {
            parentActivity?.runOnUiThread {
                parentActivity?.pbDialog.action(true)
                binding.loadSend.ivReload?.clearAnimation()
            }
        }
    }

    // Copies the values typed into the form fields into the master model and the session,
    // then resets the background of each field.
    private fun saveData(){
        // Uses the same check(remove = true) processing as change detection, so the saved values
        // compare equal on the next check.
        master.subDesc = binding.subDesc.edtValue.text.toString().check(remove = true)
        master.subAssertName = binding.subName.edtValue.text.toString().check(remove = true)
        master.projectName = if(SessionManager.currentPassword == Setting.RegionDepotPSWD.value) binding.projectNameDrop.tvTypeSelect.text.toString().check(remove = true) else binding.projectName.edtValue.text.toString().check(remove = true)
        SessionManager.latitudeMCU = binding.latedit.edtValue.text.toString().check().toDouble()
        SessionManager.longitudeMCU = binding.longedit.edtValue.text.toString().check().toDouble()
        // The session takes the chosen installation type; for devices other than MCU_106 this is
        // NONE's value.
        SessionManager.installationType = selectedInstallationType.value
        val areaNameIndex = SessionManager.ipAddress.getAreaNameIndex()
        // The area name is recomputed from the current session address, before any newly chosen
        // address is adopted below.
        master.areaName = when {
            SessionManager.currentPassword == Setting.RegionDepotPSWD.value && areaNameIndex != -1 -> SSENArea.values()[areaNameIndex].areaName
            (SessionManager.currentPassword == Setting.ReportingPeriodPSWD.value || SessionManager.currentPassword == Setting.ReportingPeriodPSWD2.value) && areaNameIndex != -1 -> NGEDAreaIpAddress.values()[areaNameIndex].areaName
            else -> ""
        }
        // The address chosen in the popups is adopted only for the matching password and selection
        // flag.
        if((SessionManager.currentPassword == Setting.RegionDepotPSWD.value && isAreaSelection) || ((SessionManager.currentPassword == Setting.ReportingPeriodPSWD.value || SessionManager.currentPassword == Setting.ReportingPeriodPSWD2.value) && isRegionSelection)) {
            master.ipAddress = ipaddress
            SessionManager.ipAddress = ipaddress
        }
        master.transformerRating = binding.transformerRating.edtValue.text.toString().check(remove = true)
        timeSourceValue = binding.timeSource.tvTypeSelect.text.toString().check(remove = true)
        master.period = binding.period.tvTypeSelect.text.toString().check(remove = true)
        // Rows 3 to 6 are saved only for MCU_318, matching change detection and the send.
        if (master.feederList.size > 0) {
            master.feederList[0].feederValue = binding.feeder1.edtFeederValue.text.toString().check(remove = true)
            master.feederList[0].channelType = binding.feeder1.tvChannelType.text.toString()
        }
        if (master.feederList.size > 1) {
            master.feederList[1].feederValue = binding.feeder2.edtFeederValue.text.toString().check(remove = true)
            master.feederList[1].channelType = binding.feeder2.tvChannelType.text.toString()
        }
        if (GridKeyApp.connectedDevice == DeviceType.MCU_318) {
            if (master.feederList.size > 2) {
                master.feederList[2].feederValue = binding.feeder3.edtFeederValue.text.toString().check(remove = true)
                master.feederList[2].channelType = binding.feeder3.tvChannelType.text.toString()
            }
            if (master.feederList.size > 3) {
                master.feederList[3].feederValue = binding.feeder4.edtFeederValue.text.toString().check(remove = true)
                master.feederList[3].channelType = binding.feeder4.tvChannelType.text.toString()
            }
            if (master.feederList.size > 4) {
                master.feederList[4].feederValue = binding.feeder5.edtFeederValue.text.toString().check(remove = true)
                master.feederList[4].channelType = binding.feeder5.tvChannelType.text.toString()
            }
            if (master.feederList.size > 5) {
                master.feederList[5].feederValue = binding.feeder6.edtFeederValue.text.toString().check(remove = true)
                master.feederList[5].channelType = binding.feeder6.tvChannelType.text.toString()
            }
        }

        // Fuse ratings are stored three times per feeder, one per phase slot: feeder 1 → 0–2,
        // feeder 2 → 3–5, up to feeder 6 → 15–17. A custom value of 0, 00 or 000 is stored as 0,
        // and the row's label goes back to UNKNOWN.
        if (master.isAboveOrEqualICD010()) {
            if (sensorFuseRatingValue.isNotEmpty()) {
                if(binding.feeder1.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                    sensorFuseRatingValue[0] = binding.feeder1.edtFuseRatingValue.text.toString().check(remove = true).toInt()
                    sensorFuseRatingValue[1] = binding.feeder1.edtFuseRatingValue.text.toString().check(remove = true).toInt()
                    sensorFuseRatingValue[2] = binding.feeder1.edtFuseRatingValue.text.toString().check(remove = true).toInt()

                    if (binding.feeder1.edtFuseRatingValue.text.toString() == "0" || binding.feeder1.edtFuseRatingValue.text.toString() == "00" || binding.feeder1.edtFuseRatingValue.text.toString() == "000"){
                        if(binding.feeder1.tvFuseRating.text.toString() == FuseRating.CUSTOM.type)
                            binding.feeder1.tvFuseRating.text = if(SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                        binding.feeder1.edtFuseRatingValue.visibility = View.GONE
                        binding.feeder1.tvFuseRatingAmpere.visibility = View.GONE
                    }
                }else{
                    sensorFuseRatingValue[0] = FuseRating.getFuseRatingValue(binding.feeder1.tvFuseRating.text.toString())
                    sensorFuseRatingValue[1] = FuseRating.getFuseRatingValue(binding.feeder1.tvFuseRating.text.toString())
                    sensorFuseRatingValue[2] = FuseRating.getFuseRatingValue(binding.feeder1.tvFuseRating.text.toString())
                }
            }

            if (sensorFuseRatingValue.size > 3) {
                if(binding.feeder2.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                    sensorFuseRatingValue[3] = binding.feeder2.edtFuseRatingValue.text.toString().check(remove = true).toInt()
                    sensorFuseRatingValue[4] = binding.feeder2.edtFuseRatingValue.text.toString().check(remove = true).toInt()
                    sensorFuseRatingValue[5] = binding.feeder2.edtFuseRatingValue.text.toString().check(remove = true).toInt()

                    if (binding.feeder2.edtFuseRatingValue.text.toString() == "0" || binding.feeder2.edtFuseRatingValue.text.toString() == "00" || binding.feeder2.edtFuseRatingValue.text.toString() == "000"){
                        if(binding.feeder2.tvFuseRating.text.toString() == FuseRating.CUSTOM.type)
                            binding.feeder2.tvFuseRating.text = if(SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                        binding.feeder2.edtFuseRatingValue.visibility = View.GONE
                        binding.feeder2.tvFuseRatingAmpere.visibility = View.GONE
                    }
                }else{
                    sensorFuseRatingValue[3] = FuseRating.getFuseRatingValue(binding.feeder2.tvFuseRating.text.toString())
                    sensorFuseRatingValue[4] = FuseRating.getFuseRatingValue(binding.feeder2.tvFuseRating.text.toString())
                    sensorFuseRatingValue[5] = FuseRating.getFuseRatingValue(binding.feeder2.tvFuseRating.text.toString())
                }
            }

            // Rows 3 to 6 of the fuse ratings are saved for every device except MCU_106.
            if (GridKeyApp.connectedDevice != DeviceType.MCU_106) {
                if (sensorFuseRatingValue.size > 6) {
                    if(binding.feeder3.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                        sensorFuseRatingValue[6] = binding.feeder3.edtFuseRatingValue.text.toString().check(remove = true).toInt()
                        sensorFuseRatingValue[7] = binding.feeder3.edtFuseRatingValue.text.toString().check(remove = true).toInt()
                        sensorFuseRatingValue[8] = binding.feeder3.edtFuseRatingValue.text.toString().check(remove = true).toInt()

                        if (binding.feeder3.edtFuseRatingValue.text.toString() == "0" || binding.feeder3.edtFuseRatingValue.text.toString() == "00" || binding.feeder3.edtFuseRatingValue.text.toString() == "000"){
                            if(binding.feeder3.tvFuseRating.text.toString() == FuseRating.CUSTOM.type)
                                binding.feeder3.tvFuseRating.text = if(SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                            binding.feeder3.edtFuseRatingValue.visibility = View.GONE
                            binding.feeder3.tvFuseRatingAmpere.visibility = View.GONE
                        }
                    }else{
                        sensorFuseRatingValue[6] = FuseRating.getFuseRatingValue(binding.feeder3.tvFuseRating.text.toString())
                        sensorFuseRatingValue[7] = FuseRating.getFuseRatingValue(binding.feeder3.tvFuseRating.text.toString())
                        sensorFuseRatingValue[8] = FuseRating.getFuseRatingValue(binding.feeder3.tvFuseRating.text.toString())
                    }
                }

                if (sensorFuseRatingValue.size > 9) {
                    if(binding.feeder4.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                        sensorFuseRatingValue[9] = binding.feeder4.edtFuseRatingValue.text.toString().check(remove = true).toInt()
                        sensorFuseRatingValue[10] = binding.feeder4.edtFuseRatingValue.text.toString().check(remove = true).toInt()
                        sensorFuseRatingValue[11] = binding.feeder4.edtFuseRatingValue.text.toString().check(remove = true).toInt()

                        if (binding.feeder4.edtFuseRatingValue.text.toString() == "0" || binding.feeder4.edtFuseRatingValue.text.toString() == "00" || binding.feeder4.edtFuseRatingValue.text.toString() == "000"){
                            if(binding.feeder4.tvFuseRating.text.toString() == FuseRating.CUSTOM.type)
                                binding.feeder4.tvFuseRating.text = if(SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                            binding.feeder4.edtFuseRatingValue.visibility = View.GONE
                            binding.feeder4.tvFuseRatingAmpere.visibility = View.GONE
                        }
                    }else{
                        sensorFuseRatingValue[9] = FuseRating.getFuseRatingValue(binding.feeder4.tvFuseRating.text.toString())
                        sensorFuseRatingValue[10] = FuseRating.getFuseRatingValue(binding.feeder4.tvFuseRating.text.toString())
                        sensorFuseRatingValue[11] = FuseRating.getFuseRatingValue(binding.feeder4.tvFuseRating.text.toString())
                    }
                }

                if (sensorFuseRatingValue.size > 12) {
                    if(binding.feeder5.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                        sensorFuseRatingValue[12] =
                            binding.feeder5.edtFuseRatingValue.text.toString().check(remove = true).toInt()
                        sensorFuseRatingValue[13] =
                            binding.feeder5.edtFuseRatingValue.text.toString().check(remove = true).toInt()
                        sensorFuseRatingValue[14] =
                            binding.feeder5.edtFuseRatingValue.text.toString().check(remove = true).toInt()

                        if (binding.feeder5.edtFuseRatingValue.text.toString() == "0" || binding.feeder5.edtFuseRatingValue.text.toString() == "00" || binding.feeder5.edtFuseRatingValue.text.toString() == "000"){
                            if(binding.feeder5.tvFuseRating.text.toString() == FuseRating.CUSTOM.type)
                                binding.feeder5.tvFuseRating.text = if(SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                            binding.feeder5.edtFuseRatingValue.visibility = View.GONE
                            binding.feeder5.tvFuseRatingAmpere.visibility = View.GONE
                        }
                    }else{
                        sensorFuseRatingValue[12] = FuseRating.getFuseRatingValue(binding.feeder5.tvFuseRating.text.toString())
                        sensorFuseRatingValue[13] = FuseRating.getFuseRatingValue(binding.feeder5.tvFuseRating.text.toString())
                        sensorFuseRatingValue[14] = FuseRating.getFuseRatingValue(binding.feeder5.tvFuseRating.text.toString())
                    }
                }

                if (sensorFuseRatingValue.size > 15) {
                    if(binding.feeder6.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                        sensorFuseRatingValue[15] =
                            binding.feeder6.edtFuseRatingValue.text.toString().check(remove = true).toInt()
                        sensorFuseRatingValue[16] =
                            binding.feeder6.edtFuseRatingValue.text.toString().check(remove = true).toInt()
                        sensorFuseRatingValue[17] =
                            binding.feeder6.edtFuseRatingValue.text.toString().check(remove = true).toInt()

                        if (binding.feeder6.edtFuseRatingValue.text.toString() == "0" || binding.feeder6.edtFuseRatingValue.text.toString() == "00" || binding.feeder6.edtFuseRatingValue.text.toString() == "000"){
                            if(binding.feeder6.tvFuseRating.text.toString() == FuseRating.CUSTOM.type)
                                binding.feeder6.tvFuseRating.text = if(SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                            binding.feeder6.edtFuseRatingValue.visibility = View.GONE
                            binding.feeder6.tvFuseRatingAmpere.visibility = View.GONE
                        }
                    }else{
                        sensorFuseRatingValue[15] = FuseRating.getFuseRatingValue(binding.feeder6.tvFuseRating.text.toString())
                        sensorFuseRatingValue[16] = FuseRating.getFuseRatingValue(binding.feeder6.tvFuseRating.text.toString())
                        sensorFuseRatingValue[17] = FuseRating.getFuseRatingValue(binding.feeder6.tvFuseRating.text.toString())
                    }
                }
            }
        }

        // Every field goes back to the grey "unchanged" background.
        binding.subDesc.edtValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.subName.edtValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.areaDrop.tvTypeSelect.setBackgroundResource(R.drawable.back_edt_grey)
        binding.projectName.edtValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.projectNameDrop.tvTypeSelect.setBackgroundResource(R.drawable.back_edt_grey)
        binding.installationTypeDrop.tvTypeSelect.setBackgroundResource(R.drawable.back_edt_grey)
        binding.transformerRating.edtValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.timeSource.tvTypeSelect.setBackgroundResource(R.drawable.back_edt_grey)
        binding.period.tvTypeSelect.setBackgroundResource(R.drawable.back_edt_grey)
        binding.latedit.edtValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.longedit.edtValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder1.edtFeederValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder1.tvChannelType.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder1.edtFuseRatingValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder1.tvFuseRating.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder2.edtFeederValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder2.tvChannelType.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder2.edtFuseRatingValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder2.tvFuseRating.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder3.edtFeederValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder3.tvChannelType.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder3.edtFuseRatingValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder3.tvFuseRating.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder4.edtFeederValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder4.tvChannelType.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder4.edtFuseRatingValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder4.tvFuseRating.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder5.edtFeederValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder5.tvChannelType.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder5.edtFuseRatingValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder5.tvFuseRating.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder6.edtFeederValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder6.tvChannelType.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder6.edtFuseRatingValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder6.tvFuseRating.setBackgroundResource(R.drawable.back_edt_grey)
    }

    /**
     * Runs the action parked on the host activity while a call was ongoing. Each known action
     * first closes the progress dialog, and the work is posted 500 ms later on a main-thread
     * Handler. A null or unknown action is passed to the activity's own performPendingAction.
     */
    private fun performPendingAction() {
        when ((activity as? HomeActivity)?.pendingAction) {
            PendingAction.SEND_MCU_CONFIG_DATA -> {
                parentActivity?.runOnUiThread {
                    hideProgress()
                    (activity as? HomeActivity)?.pendingAction = null
                    // Handler() binds to the current thread's looper. It is created inside
                    // runOnUiThread, so the delayed send runs on the main thread.
                    Handler().postDelayed({ sendMCUConfigData() }, 500)
                }
            }
            PendingAction.INFO_SCREEN_REDIRECTION -> {
                parentActivity?.runOnUiThread {
                    hideProgress()
                    (activity as? HomeActivity)?.pendingAction = null
                    stopTimer()
                    // Opens the info screen with the current master as the "extraModel" extra,
                    // after stopping polling.
                    val intent = Intent(context, InfoActivity::class.java)
                    intent.putExtra("extraModel", master)
                    startActivity(intent)
                }
            }
            // Repeats the reload button's steps on a background thread after the delay.
            PendingAction.REFRESH_MCU_DATA -> {
                parentActivity?.runOnUiThread {
                    hideProgress()
                    (activity as? HomeActivity)?.pendingAction = null
                    Handler().postDelayed({
                        runBackground {
                            try {
                                fullRefresh = true
                                isRefreshPressed = true
                                isFuseRatingDataFetched = false
                                count = 0
                                stopTimer()
                                wait(500)
                                fetchICDVersion()
                            } catch (e: Exception) {
                            }
                        }
                    }, 500)
                }
            }
            // This action is not cleared here; resetData clears pendingAction when the reset
            // completes.
            PendingAction.SEND_MCU_RESET_DATA -> {
                parentActivity?.runOnUiThread {
                    hideProgress()
                    Handler().postDelayed({ resetData() }, 500)
                }
            }
            else -> (activity as? HomeActivity)?.performPendingAction()
        }
    }

    /**
     * Closes any progress UI before the fragment leaves its activity.
     */
    override fun onDetach() {
        hideProgress()
        super.onDetach()
    }

    /**
     * Stops the timer so its non-daemon thread does not keep polling after the fragment is gone.
     */
    override fun onDestroy() {
        hideProgress()
        stopTimer()
        super.onDestroy()
    }

    /**
     * Sends the phone's coordinates to the unit once per activity. Only nonzero values are
     * included, and with neither the method finishes at once. The local sendData retries a failure
     * after one second, counting attempts in tries up to MAX_TRIES.
     */
    private fun sendLocationToDevice() {
        val map: HashMap<String, String?> = HashMap()
        if (SessionManager.latitude != 0.0) {
            map[Config.Latitude.key] = SessionManager.latitude.toString()
        }
        if (SessionManager.longitude != 0.0) {
            map[Config.Longitude.key] = SessionManager.longitude.toString()
        }

        var tries = 0

        // Sends the location and retries on failure up to MAX_TRIES times
        fun sendData() {
            // Marked as sent before each attempt, so even a failed send stops later full refreshes
            // from trying again.
            parentActivity?.isInitialLocationSent = true
            map.sendUDPDataNew {
                when (it) {
                    CommandResult.InProgress -> {
                    }
                    is CommandResult.Success -> {
                        when (it.status) {
                            SendingStatus.COMPLETED -> {
                                isSendingData = false
                                (activity as? HomeActivity)?.isCallOngoing = false
                                hideProgress()
                                if (isSendingFailed) {
                                    parentActivity?.showMessage(getString(R.string.data_sent_failure_msg), SnackBarType.SB_ERROR)
                                } else {
                                    parentActivity?.showMessage(getString(R.string.data_sent_success_msg))
                                }
                                isSendingFailed = false
                                // After the location update, a parked action gets its turn, as
                                // after any other completed call.
                                performPendingAction()
                            }
                            SendingStatus.ONGOING -> isSendingFailed = false
                            else -> {
                            }
                        }
                    }
                    is CommandResult.Failure -> {
                        isSendingFailed = true
                        tries++
                        if (tries < Constant.MAX_TRIES) {
                            showProgress(true, getString(R.string.please_wait_retry))
                            Thread.sleep(1000)
                            sendData()
                        } else {
                            hideProgress()
                            stopTimer()
                            Helper.showErrorMessage(it.errorMessage, activity!!)
                        }
                    }
                }
            }
        }

        if (map.size > 0) {
            isSendingData = true
            (activity as? HomeActivity)?.isCallOngoing = true
            showProgress(true, getString(R.string.sending_location_data_msg))
            sendData()
            return
        }
        isSendingData = false
        (activity as? HomeActivity)?.isCallOngoing = false
        hideProgress()
        performPendingAction()
    }

    /**
     * Maps a period label to its minutes through PeriodTime. A label with no match is returned
     * unchanged, so the raw text is sent.
     */
    private fun String.getMinutes(): String {
        for (i in PeriodTime.values()) {
            if (this == i.time)
                return i.minutes.toString()
        }
        return this
    }

    /**
     * Item id and group id are both the TimeSource value. Picking one writes the source name into
     * the label, which change detection compares with timeSourceValue.
     */
    private fun showTimeSourcePopup() {
        val themeWrapper = ContextThemeWrapper(context, R.style.PopupMenu)
        val pop = PopupMenu(themeWrapper, binding.timeSource.clItemSelect, Gravity.BOTTOM)
        var i = 0
        TimeSource.values().forEach { item ->
            i++
            pop.menu.add(item.value, item.value, i, item.sourceName)
        }
        pop.setOnMenuItemClickListener { item ->
            item?.let {
                TimeSource.values().forEach { source ->
                    if (it.itemId == source.value) {
                        binding.timeSource.tvTypeSelect.text = source.sourceName

                        return@setOnMenuItemClickListener true
                    }
                }
                true
            }
            true
        }

        pop.show()
    }

    /**
     * Item id and group id are both the PeriodTime id. Picking one writes its time label, which
     * sendMCUConfigData turns into minutes.
     */
    private fun showPeriodPopup() {
        val themeWrapper = ContextThemeWrapper(context, R.style.PopupMenu)
        val pop = PopupMenu(themeWrapper, binding.period.tvTypeSelect, Gravity.BOTTOM)

        var i = 0
        PeriodTime.values().forEach { item ->
            i++
            pop.menu.add(item.id, item.id, i, item.time)
        }
        pop.setOnMenuItemClickListener { item ->
            item?.let {
                PeriodTime.values().forEach { source ->
                    if (it.itemId == source.id) {
                        binding.period.tvTypeSelect.text = source.time
                        return@setOnMenuItemClickListener true
                    }
                }
                true
            }
            true
        }

        pop.show()
    }

    /**
     * Offers the region table that matches one of three known area labels; any other label shows
     * no popup. Picking a region writes its name and sets isRegionSelection.
     */
    private fun showProjectNamePopup() {
        val themeWrapper = ContextThemeWrapper(context, R.style.PopupMenu)
        val pop = PopupMenu(themeWrapper, binding.projectNameDrop.tvTypeSelect, Gravity.BOTTOM)

            if (binding.areaDrop?.tvTypeSelect?.text.toString() == SSENArea.SHEPD.areaName) {
                var i = 0
                SSENAreaIpAddressSHEPD.values().forEach { item ->
                    i++
                    pop.menu.add(item.value, item.value, i, item.regionName)
                }
                pop.setOnMenuItemClickListener { item ->
                    item?.let {
                        SSENAreaIpAddressSHEPD.values().forEach { values ->
                            if (it.itemId == values.value) {
                                binding.projectNameDrop.tvTypeSelect.text = values.regionName
                                isRegionSelection = true
                                return@setOnMenuItemClickListener true
                            }

                        }
                        true
                    }
                    true
                }
                pop.show()
            } else if (binding.areaDrop?.tvTypeSelect?.text.toString() == SSENArea.SEPD.areaName) {
                var i = 0
                SSENAreaIpAddressSEPD.values().forEach { item ->
                    i++
                    pop.menu.add(item.value, item.value, i, item.regionName)
                }
                pop.setOnMenuItemClickListener { item ->
                    item?.let {
                        SSENAreaIpAddressSEPD.values().forEach { values ->
                            if (it.itemId == values.value) {
                                binding.projectNameDrop.tvTypeSelect.text = values.regionName
                                isRegionSelection = true
                                return@setOnMenuItemClickListener true
                            }
                        }
                        true
                    }
                    true
                }
                pop.show()
            } else if (binding.areaDrop?.tvTypeSelect?.text.toString() ==SSENArea.GridKey_Data_Centre.areaName) {
                var i = 0
                GridKeyDataCentreRegionDepotValues.values().forEach { item ->
                    i++
                    pop.menu.add(item.value, item.value, i, item.regionName)
                }
                pop.setOnMenuItemClickListener { item ->
                    item?.let {
                        GridKeyDataCentreRegionDepotValues.values().forEach { values ->
                            if (it.itemId == values.value) {
                                binding.projectNameDrop.tvTypeSelect.text = values.regionName
                                isRegionSelection = true
                                return@setOnMenuItemClickListener true
                            }
                        }
                        true
                    }
                    true
                }
                pop.show()
            }

    }

    // ------------------------------------------------------------------ //
    //  Popup menus
    // ------------------------------------------------------------------ //

    private fun showInstallationTypePopup() {
        // Lists every installation type except NONE, in enum order. Picking one sets both the
        // label and selectedInstallationType.
        val wrapper = ContextThemeWrapper(
            context,
            R.style.PopupMenu
        )

        val popup = PopupMenu(
            wrapper,
            binding.installationTypeDrop.tvTypeSelect,
            Gravity.BOTTOM
        )

        // Get all values except NONE
        val installationTypes = InstallationType.entries
            .filter { it != InstallationType.NONE }

        for ((index, type) in installationTypes.withIndex()) {
            popup.menu.add(
                type.value,
                type.value,
                index + 1,
                type.installationTypeTitle
            )
        }

        // The popup is shown before its listener is attached; the listener is in place before any
        // item can be tapped.
        popup.show()

        popup.setOnMenuItemClickListener { item ->
            item?.let {
                for (type in installationTypes) {
                    if (item.itemId == type.value) {

                        binding.installationTypeDrop
                                ?.tvTypeSelect
                                ?.text = type.installationTypeTitle

                        selectedInstallationType = type
                        break
                    }
                }
            }
            true
        }
    }

    /**
     * The list depends on the password. Reporting-period passwords list one area table and
     * remember the chosen area's address, setting isAreaSelection. The region-depot password lists
     * the other table and, for two of its areas, preselects that area's first region and address.
     * Other passwords add no items.
     */
    private fun showAreaPopup() {
        val wrapper = ContextThemeWrapper(
            context,
            R.style.PopupMenu
        )

        val popup = PopupMenu(
            wrapper,
            binding.areaDrop.tvTypeSelect,
            Gravity.BOTTOM
        )

        when {
            // NGED / NG
            SessionManager.currentPassword == Setting.ReportingPeriodPSWD.value ||
            SessionManager.currentPassword == Setting.ReportingPeriodPSWD2.value -> {

                val areas = NGEDAreaIpAddress.values()

                for ((index, area) in areas.withIndex()) {
                    popup.menu.add(
                        area.value,
                        area.value,
                        index + 1,
                        area.areaName
                    )
                }

                popup.setOnMenuItemClickListener { item ->
                    item?.let {
                        for (area in areas) {
                            if (item.itemId == area.value) {
                                binding.areaDrop?.tvTypeSelect?.text = area.areaName
                                isAreaSelection = true
                                ipaddress = area.ip
                                break
                            }
                        }
                    }
                    true
                }

                popup.show()
            }

            // SSEN
            SessionManager.currentPassword == Setting.RegionDepotPSWD.value -> {

                val areas = SSENArea.values()

                for ((index, area) in areas.withIndex()) {
                    popup.menu.add(
                        area.value,
                        area.value,
                        index + 1,
                        area.areaName
                    )
                }

                popup.setOnMenuItemClickListener { item ->

                    item?.let {
                        for (area in areas) {
                            if (item.itemId == area.value) {
                                binding.areaDrop?.tvTypeSelect?.text = area.areaName

                                if (binding.areaDrop?.tvTypeSelect?.text.toString() ==
                                    SSENArea.SHEPD.areaName) {
                                    binding.projectNameDrop?.tvTypeSelect?.text = SSENAreaIpAddressSHEPD.values().first().regionName
                                    ipaddress = SSENAreaIpAddressSHEPD.values().first().ip

                                } else if (binding.areaDrop?.tvTypeSelect?.text.toString() ==
                                    SSENArea.SEPD.areaName) {
                                    binding.projectNameDrop?.tvTypeSelect?.text = SSENAreaIpAddressSEPD.values().first().regionName
                                    ipaddress = SSENAreaIpAddressSEPD.values().first().ip
                                }
                                break
                            }
                        }
                    }
                    true
                }

                popup.show()
            }
        }
    }

    /**
     * Cable-smart units get every ChannelType, others only Feeder. The feeder number is the group
     * id, and a selection writes the label and re-evaluates whether that row's fuse selector is
     * enabled.
     */
    private fun showChannelTypePopup(fuse: Int, view: View) {
        val wrapper = ContextThemeWrapper(
            context,
            R.style.PopupMenu
        )

        val popup = PopupMenu(
            wrapper,
            view,
            Gravity.BOTTOM
        )

        val channelType = ChannelType.values()

        if (master.isCableSmart()) {

            for ((index, type) in channelType.withIndex()) {
                popup.menu.add(
                    fuse,           // groupId
                    type.id,           // itemId
                    index + 1,            // order
                    type.type  // title
                )
            }

        } else {

            popup.menu.add(
                fuse,
                ChannelType.Feeder.id,
                1,
                ChannelType.Feeder.type
            )
        }

        popup.show()

        popup.setOnMenuItemClickListener { item ->

            item?.let {

                // Find selected channel
                var selectType = ""

                for (type in channelType) {
                    if (item.itemId == type.id) {
                        selectType = type.type
                        break
                    }
                }

                // Group ids 1 to 6 match the feeder rows, as set up in addListener.
                when (item.groupId) {

                    1 -> {
                        binding.feeder1?.tvChannelType?.text =
                            selectType

                        changeFuseRatingBackground(
                            binding.feeder1?.tvChannelType,
                            binding.feeder1?.tvFuseRating,
                            selectType
                        )
                    }

                    2 -> {
                        binding.feeder2?.tvChannelType?.text =
                            selectType

                        changeFuseRatingBackground(
                            binding.feeder2?.tvChannelType,
                            binding.feeder2?.tvFuseRating,
                            selectType
                        )
                    }

                    3 -> {
                        binding.feeder3?.tvChannelType?.text =
                            selectType

                        changeFuseRatingBackground(
                            binding.feeder3?.tvChannelType,
                            binding.feeder3?.tvFuseRating,
                            selectType
                        )
                    }

                    4 -> {
                        binding.feeder4?.tvChannelType?.text =
                            selectType

                        changeFuseRatingBackground(
                            binding.feeder4?.tvChannelType,
                            binding.feeder4?.tvFuseRating,
                            selectType
                        )
                    }

                    5 -> {
                        binding.feeder5?.tvChannelType?.text =
                            selectType

                        changeFuseRatingBackground(
                            binding.feeder5?.tvChannelType,
                            binding.feeder5?.tvFuseRating,
                            selectType
                        )
                    }

                    6 -> {
                        binding.feeder6?.tvChannelType?.text =
                            selectType

                        changeFuseRatingBackground(
                            binding.feeder6?.tvChannelType,
                            binding.feeder6?.tvFuseRating,
                            selectType
                        )
                    }
                }
            }
            true
        }
    }

    /**
     * Acts only when the channel type control exists and is enabled, so NFU and ZeroZero rows keep
     * their disabled fuse selector. Busbar greys and disables the fuse selector; any other type
     * enables it. Called with the stored type while drawing and with the chosen type from the
     * popup.
     */
    private fun changeFuseRatingBackground(tvChannelType: TextView?, tvFuseRating: TextView?, type: String) {
        if (tvChannelType != null && tvChannelType.isEnabled) {

            if (type == ChannelType.Busbar.type) {

                tvFuseRating?.isEnabled = false
                tvFuseRating?.setTextColor(ContextCompat.getColor(activity!!, R.color.flat_dark_grey))
                tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_grey_dropdown, 0)

            } else {

                tvFuseRating?.isEnabled = true
                tvFuseRating?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown, 0)

            }
        }
    }

    /**
     * Info button from the activity: parked as INFO_SCREEN_REDIRECTION while a call runs.
     * Otherwise polling stops and the info screen opens with master.
     */
    override fun onInfoClick() {
        if ((activity as? HomeActivity)?.isAnyCallOngoing() == true) {
            (activity as? HomeActivity)?.pendingAction = PendingAction.INFO_SCREEN_REDIRECTION
        } else {
            stopTimer()
            val intent = Intent(context, InfoActivity::class.java)
            intent.putExtra("extraModel", master)
            startActivity(intent)
        }
    }

    /**
     * Polling stops whenever the screen is paused; onResume restarts the whole fetch chain.
     */
    override fun onPause() {
        super.onPause()
        if (!SessionManager.isDemo) {
            stopTimer()
        }
    }

    /**
     * Choosing CUSTOM shows and enables the value field; any other rating hides and disables it.
     * Either way a non-empty value is cleared, so a new CUSTOM choice starts blank.
     */
    private fun showFuseRatingPopup(feeder: Int, view: View) {
        val contextThemeWrapper = ContextThemeWrapper(context, R.style.PopupMenu)
        val popup: PopupMenu = PopupMenu(contextThemeWrapper, view, Gravity.BOTTOM)
        val fuseRatings = FuseRating.values()
        // The menu group id carries the feeder number.
        for (i in fuseRatings.indices)
            popup.menu.add(feeder, fuseRatings[i].id, i + 1, fuseRatings[i].type)
        popup.setOnMenuItemClickListener { item ->

            if (item != null) {
                var name = ""
                for (fuseRating in fuseRatings) {
                    if (item.itemId == fuseRating.id) {
                        name = fuseRating.type
                        break
                    }
                }
                when (item.groupId) {
                    1 -> {
                        binding.feeder1?.tvFuseRating?.text = name
                        val isCustom = name == FuseRating.CUSTOM.type
                        binding.feeder1.edtFuseRatingValue.isEnabled = isCustom
                        binding.feeder1.edtFuseRatingValue.visibility =
                            if (isCustom) View.VISIBLE else View.GONE
                        binding.feeder1.tvFuseRatingAmpere.visibility =
                            if (isCustom) View.VISIBLE else View.GONE

                        if (binding.feeder1.edtFuseRatingValue.text.isNotEmpty()) {
                            binding.feeder1.edtFuseRatingValue.text.clear()
                        }
                        return@setOnMenuItemClickListener true
                    }

                    2 -> {
                        binding.feeder2?.tvFuseRating?.text = name
                        val isCustom = name == FuseRating.CUSTOM.type
                        binding.feeder2.edtFuseRatingValue.isEnabled = isCustom
                        binding.feeder2.edtFuseRatingValue.visibility =
                            if (isCustom) View.VISIBLE else View.GONE
                        binding.feeder2.tvFuseRatingAmpere.visibility =
                            if (isCustom) View.VISIBLE else View.GONE
                        if (binding.feeder2.edtFuseRatingValue.text.isNotEmpty()) {
                            binding.feeder2.edtFuseRatingValue.text.clear()
                        }
                        return@setOnMenuItemClickListener true
                    }

                    3 -> {
                        binding.feeder3?.tvFuseRating?.text = name
                        val isCustom = name == FuseRating.CUSTOM.type
                        binding.feeder3.edtFuseRatingValue.isEnabled = isCustom
                        binding.feeder3.edtFuseRatingValue.visibility =
                            if (isCustom) View.VISIBLE else View.GONE
                        binding.feeder3.tvFuseRatingAmpere.visibility =
                            if (isCustom) View.VISIBLE else View.GONE

                        if (binding.feeder3.edtFuseRatingValue.text.isNotEmpty()) {
                            binding.feeder3.edtFuseRatingValue.text.clear()
                        }
                        return@setOnMenuItemClickListener true
                    }

                    4 -> {
                        binding.feeder4?.tvFuseRating?.text = name
                        val isCustom = name == FuseRating.CUSTOM.type
                        binding.feeder4.edtFuseRatingValue.isEnabled = isCustom
                        binding.feeder4.edtFuseRatingValue.visibility =
                            if (isCustom) View.VISIBLE else View.GONE
                        binding.feeder4.tvFuseRatingAmpere.visibility =
                            if (isCustom) View.VISIBLE else View.GONE
                        if (binding.feeder4.edtFuseRatingValue.text.isNotEmpty()) {
                            binding.feeder4.edtFuseRatingValue.text.clear()
                        }
                        return@setOnMenuItemClickListener true
                    }

                    5 -> {
                        binding.feeder5?.tvFuseRating?.text = name
                        val isCustom = name == FuseRating.CUSTOM.type
                        binding.feeder5.edtFuseRatingValue.isEnabled = isCustom
                        binding.feeder5.edtFuseRatingValue.visibility =
                            if (isCustom) View.VISIBLE else View.GONE
                        binding.feeder5.tvFuseRatingAmpere.visibility =
                            if (isCustom) View.VISIBLE else View.GONE
                        if (binding.feeder5.edtFuseRatingValue.text.isNotEmpty()) {
                            binding.feeder5.edtFuseRatingValue.text.clear()
                        }
                        return@setOnMenuItemClickListener true
                    }

                    6 -> {
                        binding.feeder6?.tvFuseRating?.text = name
                        val isCustom = name == FuseRating.CUSTOM.type
                        binding.feeder6.edtFuseRatingValue.isEnabled = isCustom
                        binding.feeder6.edtFuseRatingValue.visibility =
                            if (isCustom) View.VISIBLE else View.GONE
                        binding.feeder6.tvFuseRatingAmpere.visibility =
                            if (isCustom) View.VISIBLE else View.GONE

                        if (binding.feeder6.edtFuseRatingValue.text.isNotEmpty()) {
                            binding.feeder6.edtFuseRatingValue.text.clear()
                        }
                        return@setOnMenuItemClickListener true
                    }
                }
            }
            return@setOnMenuItemClickListener true
        }
        popup.show()
    }

    /**
     * The first run is immediate (delay 0), then once every interval milliseconds. interval comes
     * from the helper package and is converted with makeLong.
     */
    private fun startTimer() {
        timer = Timer("MCUConfig", false)
        timer.scheduleAtFixedRate(
            0L,
            interval.makeLong(),
            action
        )
        isTimerRunning = true
    }

    /**
     * Cancelling drops all scheduled runs, but a task that is already running is not interrupted.
     */
    private fun stopTimer() {
        isTimerRunning = false
        timer.cancel()
    }

    /**
     * true shows the region dropdown and hides the project name text row; false does the reverse.
     */
    private fun updateRegionNameVisibility(isDropdownVisible: Boolean) {
        binding.projectNameDrop?.clItemSelect?.visibility = if (isDropdownVisible) View.VISIBLE else View.GONE
        binding.projectName?.clTransformerRating?.visibility = if (isDropdownVisible) View.GONE else View.VISIBLE
    }

    /**
     * Installation type is shown only when the connected device is MCU_106.
     */
    private fun updateInstallationTypeVisibility() {
        binding.installationTypeDrop?.clItemSelect?.visibility =
            if (GridKeyApp.connectedDevice == DeviceType.MCU_106) View.VISIBLE else View.GONE
    }

    /**
     * MCU_106 hides rows 3 to 6; any other device shows all six rows.
     */
    private fun updateFeedersVisibility() {
        if (GridKeyApp.connectedDevice == DeviceType.MCU_106) {
            binding.feeder3.clFeederLayout.visibility = View.GONE
            binding.feeder4.clFeederLayout.visibility = View.GONE
            binding.feeder5.clFeederLayout.visibility = View.GONE
            binding.feeder6.clFeederLayout.visibility = View.GONE
        } else {
            binding.feeder3.clFeederLayout.visibility = View.VISIBLE
            binding.feeder4.clFeederLayout.visibility = View.VISIBLE
            binding.feeder5.clFeederLayout.visibility = View.VISIBLE
            binding.feeder6.clFeederLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Shows or hides the area selector row.
     */
    private fun updateAreaVisibility(visible: Boolean) {
        binding.areaDrop?.clItemSelect?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * true locks the period selector (no arrow, disabled); false makes it a selectable dropdown.
     */
    private fun updateReportingPeriodVisibility(visible: Boolean) {
        if (visible) {
            binding.period?.tvTypeSelect?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            binding.period?.tvTypeSelect?.isEnabled = false
        } else {
            binding.period?.tvTypeSelect?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown, 0)
            binding.period?.tvTypeSelect?.isEnabled = true
        }
    }

    /**
     * First step of the fetch chain. On success it waits the device delay from Helper.delayMillies
     * and goes on to getTimeSourceNew. A RETRYING failure keeps a retry message up; any other
     * failure stops polling and shows the error, which ends the chain.
     */
    private fun fetchICDVersion() {
        var seconds = Calendar.getInstance().timeInMillis
        activity?.runOnUiThread{ (activity as? HomeActivity)?.isCallOngoing = true }
        SocketHelper.fetchICDVersion(master) {
            when (it) {
                is CommandResult.Success -> {
                    hideProgress()
                    isSendingData = true
                    (activity as? HomeActivity)?.isCallOngoing = true
                    seconds = Calendar.getInstance().timeInMillis - seconds
                    wait(Helper.delayMillies(master))
                    showProgress(true)
                    getTimeSourceNew()
                }
                CommandResult.InProgress -> {
                    activity!!.runOnUiThread { showProgress(true, "Fetching MCU details...") }
                }
                is CommandResult.Failure -> {
                    try {
                        hideProgress()
                        if (it.errorCode == ErrorCode.RETRYING) {
                            showProgress(true, getString(R.string.please_wait_retry))
                        } else {
                            stopTimer()
                            seconds = Calendar.getInstance().timeInMillis - seconds
                            Helper.showErrorMessage(it.errorMessage, activity!!)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Stores the unit's time source as the change-detection baseline and shows it read-only, then
     * goes on to getProjectNameDataNew after the device delay.
     */
    private fun getTimeSourceNew() {
        var seconds = Calendar.getInstance().timeInMillis
        activity?.runOnUiThread{(activity as? HomeActivity)?.isCallOngoing = true}

        SocketHelper.loadTimeSourceData {
            when (it) {
                is CommandResult.Success -> {
                    timeSourceValue = it.data

                    // Show the value in time source drop down
                    isSendingData = true
                    (activity as? HomeActivity)?.isCallOngoing = true

                    activity?.runOnUiThread {
                        binding.timeSource?.tvRPTitle?.text = getString(R.string.time_source)
                        binding.timeSource?.tvTypeSelect?.text =
                            if (SessionManager.isDemo)
                                ""
                            else
                                timeSourceValue.check(remove = true)
                        binding.timeSource?.tvTypeSelect?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        binding.timeSource?.tvTypeSelect?.isEnabled = false
                    }

                    seconds = Calendar.getInstance().timeInMillis - seconds
                    wait(Helper.delayMillies(master))
                    getProjectNameDataNew()
                }
                CommandResult.InProgress -> {
                    activity!!.runOnUiThread { showProgress(true) }
                }
                is CommandResult.Failure -> {
                    hideProgress()
                    if (it.errorCode == ErrorCode.RETRYING) {
                        showProgress(true, getString(R.string.please_wait_retry))
                    } else {
                        stopTimer()
                        seconds = Calendar.getInstance().timeInMillis - seconds
                        Helper.showErrorMessage(it.errorMessage, activity!!)
                    }
                }
            }
        }
    }

    /**
     * An empty or blank project name is stored as the "none" string, so the field never starts
     * blank. The chain then goes on to getDNONameNew.
     */
    private fun getProjectNameDataNew() {
        var seconds = Calendar.getInstance().timeInMillis
        activity?.runOnUiThread { (activity as? HomeActivity)?.isCallOngoing = true }

        SocketHelper.loadProjectNameData {
            when (it) {
                CommandResult.InProgress -> {}
                is CommandResult.Success -> {
                    // Show the value in the project name edit text box
                    master.projectName = (if (it.data.trim().isNotEmpty()) it.data else getString(R.string.none))
                    isSendingData = true
                    (activity as? HomeActivity)?.isCallOngoing = true

                    activity?.runOnUiThread {
                        binding.projectName?.tvTitle?.text = getString(R.string.projectName)
                        binding.projectName?.tvSubTitle?.text = getString(R.string.max_char12)
                        binding.projectName?.edtValue?.applyText(master.projectName.check())
                        binding.projectName?.edtValue?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(projectNameLength))

                        // Project Name
                        binding.projectNameDrop?.tvRPTitle?.text = getString(R.string.projectName)
                    }

                    seconds = Calendar.getInstance().timeInMillis - seconds
                    wait(Helper.delayMillies(master))
                    getDNONameNew()
                }
                is CommandResult.Failure -> {
                    hideProgress()
                    if (it.errorCode == ErrorCode.RETRYING) {
                        showProgress(true, getString(R.string.please_wait_retry))
                    } else {
                        stopTimer()
                        seconds = Calendar.getInstance().timeInMillis - seconds
                        Helper.showErrorMessage(it.errorMessage, activity!!)
                    }
                }
            }
        }
    }

    /**
     * Get DNO Data
     */

    private fun getDNONameNew() {
        // Reuses the session's dnoName unless it is blank or a full refresh is running. The cached
        // path makes no call and skips the delay; both paths go on to getIpAddressDataNew.
        var traceTime = Calendar.getInstance().timeInMillis

        if (SessionManager.dnoName?.isNotBlank() == true && SessionManager.dnoName?.isNotEmpty() == true && !fullRefresh) {
            master.dnoName = SessionManager.dnoName
            getIpAddressDataNew()
        } else {
            activity?.runOnUiThread { (activity as? HomeActivity)?.isCallOngoing = true }
            SocketHelper.loadDNONameData(callback = {
                when (it) {
                    is CommandResult.InProgress -> {}
                    is CommandResult.Success -> {
                        master.dnoName = it.data
                        isSendingData = true
                        (activity as? HomeActivity)?.isCallOngoing = true
                        traceTime = Calendar.getInstance().timeInMillis - traceTime
                        wait(Helper.delayMillies(master))
                        getIpAddressDataNew()
                    }

                    is CommandResult.Failure -> {
                        hideProgress()
                        try {
                            if (it.errorCode == ErrorCode.RETRYING) {
                                showProgress(true, getString(R.string.please_wait_retry))
                            } else {
                                stopTimer()
                                traceTime = Calendar.getInstance().timeInMillis - traceTime
                                Helper.showErrorMessage(it.errorMessage, activity!!)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
        }
    }

    /**
     * Get IP Address
     */

    private fun getIpAddressDataNew() {
        // Reuses the session's server address unless it is blank or a full refresh is running;
        // both paths go on to getGPSNew.
        var traceTime = Calendar.getInstance().timeInMillis
        if (SessionManager.ipAddress?.isNotBlank() == true && SessionManager.ipAddress?.isNotEmpty() == true && !fullRefresh) {

            master.ipAddress = SessionManager.ipAddress
            getGPSNew()
        } else {
            activity?.runOnUiThread { (activity as? HomeActivity)?.isCallOngoing = true }
            SocketHelper.loadIpAddressData(callback = {
                when (it) {
                    is CommandResult.InProgress -> {}
                    is CommandResult.Success -> {

                        master.ipAddress = it.data
                        isSendingData = true
                        (activity as? HomeActivity)?.isCallOngoing = true
                        traceTime = Calendar.getInstance().timeInMillis - traceTime
                        wait(Helper.delayMillies(master))
                        getGPSNew()
                    }

                    is CommandResult.Failure -> {
                        hideProgress()
                        if (it.errorCode == ErrorCode.RETRYING) {
                            showProgress(true, getString(R.string.please_wait_retry))
                        } else {
                            traceTime = Calendar.getInstance().timeInMillis - traceTime
                            stopTimer()
                            Helper.showErrorMessage(it.errorMessage, activity!!)
                        }
                    }
                }
            })
        }
    }

    /**
     * Stores the unit's coordinates in the session and fills the fields, with the phone's values
     * instead when auto-update is on. It then either reads sensor types or ends the chain by
     * starting the timer.
     */
    private fun getGPSNew() {
        var traceTime = Calendar.getInstance().timeInMillis
        activity?.runOnUiThread { (activity as? HomeActivity)?.isCallOngoing = true }
        SocketHelper.loadGPSData {
            when (it) {
                is CommandResult.InProgress -> {}
                is CommandResult.Success -> {
                    isSendingData = true
                    activity?.runOnUiThread {
                        try {
                            binding.latedit?.tvTitle?.text = getString(R.string.latitude)
                            binding.latedit?.tvSubTitle?.visibility = View.GONE
                            binding.latedit?.edtValue?.inputType = InputType.TYPE_CLASS_PHONE
                            // Both values are parsed on the main thread; if parsing throws, the
                            // exception is caught and the fields keep their previous text.
                            SessionManager.latitudeMCU = it.data.first.toDouble()
                            SessionManager.longitudeMCU = it.data.second.toDouble()
                            if (SessionManager.isAutoUpdate) {
                                binding.latedit?.edtValue?.applyText(SessionManager.latitude.toString())
                                binding.longedit?.edtValue?.applyText(SessionManager.longitude.toString())
                                binding.latedit?.edtValue?.isEnabled = false
                                binding.longedit?.edtValue?.isEnabled = false
                            } else {
                                binding.latedit?.edtValue?.applyText(SessionManager.latitudeMCU.toString())
                                binding.longedit?.edtValue?.applyText(SessionManager.longitudeMCU.toString())
                                binding.latedit?.edtValue?.isEnabled = true
                                binding.longedit?.edtValue?.isEnabled = true
                            }

                            binding.longedit?.tvTitle?.text = getString(R.string.longitude)
                            binding.longedit?.tvSubTitle?.visibility = View.GONE
                            binding.longedit?.edtValue?.inputType = InputType.TYPE_CLASS_PHONE

                            binding.autocheck?.Title?.text = getString(R.string.auto_update_gps)
                            binding.autocheck?.cbRem?.isChecked = SessionManager.isAutoUpdate
                        } catch (e: Exception) {
                            Setting.UnlockCode.value
                            Setting.Separator.value
                            Setting.GPSData.value
                            Setting.Separator.value
                            Config.GpsRequest.key
                            Setting.Query.value
                        }
                    }
                    traceTime = Calendar.getInstance().timeInMillis - traceTime

                    // Sensor types are fetched only when fewer than
                    // SensorTypeCode.getSensorTypeCodeSize() are stored or a refresh was requested;
                    // otherwise the chain ends here and the timer starts.
                    if (count < SensorTypeCode.getSensorTypeCodeSize() || isRefreshPressed) {
                        isRefreshPressed = false
                        hideProgress()
                        showProgress(
                            true, getString(R.string.mcu_config_progress_msg, 0, ""))
                        wait(Helper.delayMillies(master))
                        getSensorTypeNew()
                    } else {
                        (activity as? HomeActivity)?.isCallOngoing = false
                        activity?.runOnUiThread {
                            wait(Helper.delayMillies(master))
                            startTimer()
                        }
                        hideProgress()
                    }
                }

                is CommandResult.Failure -> {
                    try {
                        traceTime = Calendar.getInstance().timeInMillis - traceTime
                        hideProgress()
                        if (it.errorCode == ErrorCode.RETRYING) {
                            showProgress(true, getString(R.string.please_wait_retry))
                        } else {
                            stopTimer()
                            Helper.showErrorMessage(it.errorMessage, activity!!)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Reads sensor types step by step. Each ongoing step passes its data to SetFeederValue and
     * updates progress. Example: 20 codes with 15 remaining → (20 − 15) / 20 × 100 = 25 %. On
     * isAboveOrEqualICD010 units the text adds "(Part 1/2)", because fuse ratings follow from the
     * first poll. Completion starts the timer after the device delay.
     */
    private fun getSensorTypeNew() {
        var startTime = Calendar.getInstance().timeInMillis

        activity?.runOnUiThread {
            (activity as? HomeActivity)?.isCallOngoing = true

        }
        loadSensorType {
            when (it) {
                CommandResult.InProgress -> {
                    //do nothing
                }

                is CommandResult.Success -> {
                    when (it.status) {
                        SendingStatus.ONGOING -> {
                            if (it.data != "") {
                                SetFeederValue(it.data)
                            }
                            var elapsedMilies = Calendar.getInstance().timeInMillis - startTime

                            startTime = Calendar.getInstance().timeInMillis
                            val progress =
                                (((SensorTypeCode.getSensorTypeCodeSize().toFloat() - it.remainingSize) / SensorTypeCode.getSensorTypeCodeSize()) * 100).toInt()
                            val msg = if (master.isAboveOrEqualICD010()) {
                                getString(R.string.mcu_config_progress_msg, progress, "\n(Part 1/2)")
                            } else {
                                getString(R.string.mcu_config_progress_msg, progress, "")
                            }
                            showProgress(true, msg)
                        }

                        SendingStatus.COMPLETED -> {
                            (activity as? HomeActivity)?.isCallOngoing = false
                            hideProgress()
                            currentMilies =
                                Calendar.getInstance().timeInMillis - currentMilies

                            val elapsedMilies = Calendar.getInstance().timeInMillis - startTime

                            activity?.runOnUiThread {
                                wait(Helper.delayMillies(master))
                                startTimer()
                            }
                        }
                        else -> {}
                    }
                }

                is CommandResult.Failure -> {
                    hideProgress()
                    // A RETRYING failure while the screen is active only shows the retry message.
                    // Otherwise, or if the screen is gone, polling stops and the error is shown.
                    if (it.errorCode == ErrorCode.RETRYING) {
                        if (parentActivity?.isFinishing == false && this.isAdded && this.isMenuVisible) {
                            showProgress(true, getString(R.string.please_wait_retry))
                            return@loadSensorType
                        }
                    }
                    currentMilies =
                        Calendar.getInstance().timeInMillis - currentMilies
                    stopTimer()
                    Helper.showErrorMessage(it.errorMessage, activity!!)
                }
            }
        }
    }

    /**
     * Reads fuse ratings step by step, each passed to setFuseRatingValueMCU, with progress
     * measured against the number of fuseRatingCode entries. Completion marks the data fetched, so
     * later polls update the screen, and restarts the timer that the poll stopped.
     */
    private fun getFuseRatingNew() {
        var startTime = Calendar.getInstance().timeInMillis
        activity?.runOnUiThread {
            (activity as? HomeActivity)?.isCallOngoing = true
        }
        hideProgress()
        loadFuseRating {
            when (it) {
                CommandResult.InProgress -> {
                    //do nothing
                }

                is CommandResult.Success -> {
                    when (it.status) {
                        SendingStatus.ONGOING -> {
                            if (it.data != "") {
                                setFuseRatingValueMCU(it.data)
                            }
                            var elapsedMilies = Calendar.getInstance().timeInMillis - startTime

                            startTime = Calendar.getInstance().timeInMillis
                            val progress =
                                (((fuseRatingCode.values().size
                                    .toFloat() - it.remainingSize) / fuseRatingCode.values().size) * 100).toInt()
                            val msg = getString(
                                R.string.loading_fuse_rating_progress_msg, progress
                            )
                            showProgress(true, msg)
                        }

                        SendingStatus.COMPLETED -> {
                            // fullRefresh is still set, so the next poll redraws the form with the
                            // new ratings.
                            isFuseRatingDataFetched = true
                            (activity as? HomeActivity)?.isCallOngoing = false
                            activity?.runOnUiThread { startTimer() }
                            hideProgress()
                            currentMilies =
                                Calendar.getInstance().timeInMillis - currentMilies

                            var elapsedMilies = Calendar.getInstance().timeInMillis - startTime
                        }
                        else -> {}
                    }
                }

                is CommandResult.Failure -> {
                    hideProgress()
                    if (it.errorCode == ErrorCode.RETRYING) {
                        try {
                            showProgress(true, getString(R.string.please_wait_retry))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        currentMilies =
                            Calendar.getInstance().timeInMillis - currentMilies
                        stopTimer()
                        Helper.showErrorMessage(it.errorMessage, activity!!)
                    }
                }
            }
        }
    }

    /**
     * For request code 102, RESULT_OK checks the auto-update box, which runs checkedlistener
     * again. Any other result turns auto-update off, unlocks the coordinate fields and reports
     * that no location is available.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    binding.autocheck?.cbRem?.isChecked = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                SessionManager.isAutoUpdate = false
                binding.latedit?.edtValue?.isEnabled = true
                binding.longedit?.edtValue?.isEnabled = true
                parentActivity?.showMessage(
                    getString(R.string.no_location_data_msg),
                    SnackBarType.SB_ERROR
                )
            }
        }
    }
}
