package com.veltania.connect3.ui.screen.fragment

import android.view.View
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.R
import com.veltania.connect3.data.location.GpsUtils
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.SocketHelper
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.hideKeyboard
import com.veltania.connect3.helper.isValueNone
import com.veltania.connect3.helper.isWholeNumber
import com.veltania.connect3.helper.runBackground
import com.veltania.connect3.helper.isSSENRN
import com.veltania.connect3.helper.setCount
import com.veltania.connect3.model.DeviceType
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.InstallationType
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.PendingAction
import com.veltania.connect3.model.SnackBarType
import com.veltania.connect3.ui.screen.activity.HomeActivity
import java.util.Timer
import java.util.TimerTask

/**
 * Screen for editing and sending the MCU configuration. It also handles reload, which is deferred
 * while another call is in progress.
 */
class MCUConfigFragment : Fragment(), ActionListener {
    private var attemptRetry: Int = 0
    private lateinit var binding: FragmentMcuConfigBinding
    private var parentActivity: HomeActivity? = null
    private var isSendingData: Boolean = false
    private var currentMilies: Long = 0
    private var fullRefresh: Boolean = false
    private var isFuseRatingDataFetched: Boolean = false
    private var isRefreshPressed: Boolean = false
    private var isResetRequested: Boolean = false
    private var isSendingFailed: Boolean = false
    private var isTimerRunning: Boolean = false
    private val socketHelper = SocketHelper()
    private var master = MasterModel()
    private var retryUDPCounter = 1
    private var listOfErrors = ArrayList<String>()
    /**
     * The second argument makes this a non-daemon timer thread, named "MCUConfig", which keeps
     * running until it is cancelled.
     */
    private var timer = Timer("MCUConfig", false)
    private var action: TimerTask.() -> Unit = {}
    private val substationNameLength: Int = 24
    private val substationAssetNumberLength: Int = 12
    private val substationAssetNumberLengthSSE: Int = 10
    private val projectNameLength: Int = 12
    private val transformerRatingLength: Int = 4
    private var feederNameLength = 14
    private var fuseRatingValueLenght = 3
    private var timeSourceValue = ""
    private var isAreaSelection = true
    private var isRegionSelection = true
    private var ipaddress = ""
    private var selectedInstallationType = InstallationType.NONE

    private val checkedlistener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        if (isChecked) {
            GpsUtils(activity!!, activity!!).let {
                if (!it.isGpsEnabled()) {
                    // The box is unticked before asking for GPS. The empty callback does not
                    // re-tick it, so the user must tick it again once GPS is on.
                    binding.autocheck?.cbRem?.isChecked = false
                    it.enableGps {
                    }
                } else {
                    // GPS is enabled, check latitude and longitude of device
                    if (SessionManager.latitude == 0.0 || SessionManager.longitude == 0.0) {
                        // A latitude or longitude of exactly 0.0 is treated as having no fix.
                        // Auto-update is turned off and the fields are reopened for manual entry.
                        SessionManager.autoUpdate = false
                        binding.autocheck?.cbRem?.isChecked = false
                        binding.latedit?.edtValue?.isEnabled = true
                        binding.longedit?.edtValue?.isEnabled = true
                        parentActivity?.showMessage(getString(R.string.no_location_data_msg), SnackBarType.SB_ERROR)
                    } else {
                        binding.latedit?.edtValue?.setText("${SessionManager.latitude}")
                        binding.longedit?.edtValue?.setText("${SessionManager.longitude}")
                        // The device coordinates are copied into the fields, which are then locked
                        // so they cannot drift from what auto-update supplies.
                        SessionManager.autoUpdate = true
                        binding.latedit?.edtValue?.isEnabled = false
                        binding.longedit?.edtValue?.isEnabled = false
                    }
                }
            }
        } else {
            // Unticking discards the device coordinates and restores the latitudeMCU and
            // longitudeMCU values.
            SessionManager.autoUpdate = false
            binding.latedit?.edtValue?.isEnabled = true
            binding.longedit?.edtValue?.isEnabled = true
            binding.latedit?.edtValue?.setText("${SessionManager.latitudeMCU}")
            binding.longedit?.edtValue?.setText("${SessionManager.longitudeMCU}")
        }
    }

    private val clickListener = View.OnClickListener { view ->

        view?.let {
            // The keyboard is hidden before any branch runs, so it also closes when validation
            // stops early.
            activity?.hideKeyboard()

            when (it.id) {
                R.id.btnSend -> {
                    // Send checks run in a fixed order: GPS, region or project, installation type,
                    // custom fuse values, transformer rating, then substation fields. Only the
                    // first failure is shown, and the click ends there.
                    val latedit = binding.latedit?.edtValue?.text?.toString().check()
                    val longitude = binding.longedit?.edtValue?.text?.toString().check()
                    if (!validateGps(latedit, longitude)) {
                        parentActivity?.showMessage(getString(R.string.invalid_gps_msg), SnackBarType.SB_ERROR)
                        return@let
                    }

                    // Under isSSENRN the project comes from a dropdown that must have a selection.
                    // Otherwise a free-text name is used.
                    if (isSSENRN()) {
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
                        // A blank project name is rejected only if it differs from
                        // master.projectName. For example, an empty field passes when the stored
                        // name is also empty.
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

                    // Installation type is required only when the connected device is MCU_106.
                    if (GridKeyApp.connectedDevice == DeviceType.MCU_106) {
                        if (selectedInstallationType == InstallationType.NONE) {
                            parentActivity?.showMessage(
                                getString(R.string.err_installation_type_msg),
                                SnackBarType.SB_ERROR
                            )
                            return@let
                        }
                    }

                    // Fuse values are checked only for ICD010 or later. A feeder is checked only
                    // if its dropdown is enabled and set to CUSTOM, and then its value must not be
                    // empty.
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



                    // A rating made only of whitespace counts as empty.
                    val trasnformRating = binding.transformerRating?.edtValue?.text
                    if (trasnformRating.toString().trim().isEmpty()) {
                        parentActivity?.showMessage(
                            getString(R.string.err_transformer_rating_msg),
                            SnackBarType.SB_ERROR
                        )
                        return@let
                    }


                    val latitude = binding.latedit?.edtValue?.text?.toString().check()
                    val longitudes = binding.longedit?.edtValue?.text?.toString().check()
                    // The coordinates are read again and revalidated. On failure this shows the
                    // same invalid-GPS message as the first check.
                    if (validateGps(latitude, longitudes)) {


                        val subName = binding.subName?.edtValue?.text?.toString().check(isSubStation = true)

                        // validateNRN result: 0 shows the NRN dialog and stops, 1 goes on to the
                        // change checks, and 2 does nothing.
                        when (validateNRN(subName)) {
                            0 -> {
                                showNRNValidationDialog(getString(R.string.alert_NRN_original)) {

                                }

                                return@let
                            }
                            1 -> {
                                // When any field has changed, the substation name and number must
                                // both be non-blank and must not be a value that isValueNone
                                // flags.
                                if (checkAnySingleFieldHasChange()) {
                                    if (binding.subDesc?.edtValue?.text.isNullOrEmpty() || binding.subDesc?.edtValue?.text?.isBlank() == true) {
                                        parentActivity?.showMessage(
                                            getString(R.string.err_sub_station_name_msg),
                                            SnackBarType.SB_ERROR
                                        )
                                        return@let
                                    } else {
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


                                    // Under isSSENRN the number must be a whole number only when
                                    // it differs from master.subAssertName. An unchanged number is
                                    // not rechecked.
                                    if (binding.subName?.edtValue?.text?.toString() != master.subAssertName && isSSENRN()){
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

                                    // When no other field has changed, only a substation name or
                                    // number difference opens the dialog. Both sides are compared
                                    // after check(isSubStation = true).
                                    val isSubStationNameChanged = binding.subDesc?.edtValue?.text?.toString().check(isSubStation = true) != master.subDesc.check(isSubStation = true)
                                    // A number counts as changed only if it is non-empty, or the
                                    // name changed too, and it differs from the stored one. For
                                    // example, with master "123", an unchanged name and an emptied
                                    // number field, this is false and "no data changed" is shown.
                                    val isSubStationNumberChanged = binding.subName?.edtValue?.text?.toString().check(isSubStation = true).let { sbnumber ->
                                        (sbnumber.isNotEmpty() || isSubStationNameChanged) && sbnumber != master.subAssertName.check(isSubStation = true)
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
                            2 -> {
                            }
                        }

                    } else {
                        parentActivity?.showMessage(getString(R.string.invalid_gps_msg), SnackBarType.SB_ERROR)
                    }
                }
                R.id.reload -> {

                    // In demo mode reload does nothing.
                    if (SessionManager.isDemo) {
                        return@let
                    }
                    // While another call is ongoing, the refresh is stored as the pending
                    // REFRESH_MCU_DATA action instead of starting now.
                    if ((activity as? HomeActivity)?.isAnyCallOngoing() == true) {
                        (activity as? HomeActivity)?.let { it1 ->
                            it1.pendingAction = PendingAction.REFRESH_MCU_DATA
                        }
                        return@let
                    }


                    runBackground {
                        try {
                            // These flags are set before the fetch begins. Clearing
                            // isFuseRatingDataFetched makes fuse rating data be fetched again as
                            // part of the refresh.
                            fullRefresh = true
                            isRefreshPressed = true
                            // to fetch again fuse rating data
                            isFuseRatingDataFetched = false

                            setCount(0)
                            // The steps run in this order: reset the count, stop the timer, pause
                            // with wait(500), then call fetchICDVersion.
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

}
