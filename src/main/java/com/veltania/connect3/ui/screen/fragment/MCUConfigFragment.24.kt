package com.veltania.connect3.ui.screen.fragment

import android.text.InputType
import android.view.View
import androidx.fragment.app.Fragment
import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.SocketHelper
import com.veltania.connect3.helper.applyText
import com.veltania.connect3.helper.getCount
import com.veltania.connect3.model.Config
import com.veltania.connect3.model.ErrorCode
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.SensorTypeCode
import com.veltania.connect3.model.Setting
import com.veltania.connect3.ui.screen.activity.HomeActivity
import java.util.Calendar

class MCUConfigFragment : Fragment(), ActionListener {

    private lateinit var binding: FragmentMcuConfigBinding

    /**
     * Collects values across the DNO, IP and GPS steps; its contents also feed
     * Helper.delayMillies.
     */
    private var master = MasterModel()

    private var isSendingData = false
    /**
     * Set to force a sensor-type reload after GPS; consumed once.
     */
    private var isRefreshPressed = false
    /**
     * When true, every step ignores cached SessionManager values and queries the device.
     */
    private var fullRefresh = false

    /**
     * Get DNO Data
     */

    private fun getDNONameNew() {
        var traceTime = Calendar.getInstance().timeInMillis

        // A cached name is reused unless it is null or blank or a full refresh was requested;
        // either way the chain continues with the IP address.
        if (SessionManager.dnoName?.isNotBlank() == true && SessionManager.dnoName?.isNotEmpty() == true && !fullRefresh) {
            master.dnoName = SessionManager.dnoName
            getIpAddressDataNew()
        } else {
            // Posted to the UI thread because this step can run from a socket callback.
            activity?.runOnUiThread { (activity as? HomeActivity)?.setCallOngoing(true) }
            SocketHelper.loadDNONameData(completion = {
                when (it) {
                    is CommandResult.InProgress -> {}
                    is CommandResult.Success -> {
                        // A null payload is stored as null and the chain still continues.
                        master.dnoName = it.data as String?
                        isSendingData = true
                        (activity as? HomeActivity)?.setCallOngoing(true)
                        traceTime = Calendar.getInstance().timeInMillis - traceTime
                        // Pauses for Helper.delayMillies(master) before sending the next command.
                        wait(Helper.delayMillies(master))
                        getIpAddressDataNew()
                    }

                    is CommandResult.Failure -> {
                        hideProgress()
                        try {
                            // RETRYING only swaps the progress text; the timer keeps running and
                            // no error is shown.
                            if (it.errorCode == ErrorCode.RETRYING) {
                                showProgress(true, getString(R.string.please_wait_retry))
                            } else {
                                stopTimer()
                                traceTime = Calendar.getInstance().timeInMillis - traceTime
                                // activity!! throws if the fragment is detached; the catch below
                                // only logs it.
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
        var traceTime = Calendar.getInstance().timeInMillis
        // Same cache rule as the DNO name; the chain continues with GPS.
        if (SessionManager.ipAddress?.isNotBlank() == true && SessionManager.ipAddress?.isNotEmpty() == true && !fullRefresh) {

            master.ipAddress = SessionManager.ipAddress
            getGPSNew()
        } else {
            activity?.runOnUiThread { (activity as? HomeActivity)?.setCallOngoing(true) }
            SocketHelper.loadIpAddressData(completion = {
                when (it) {
                    is CommandResult.InProgress -> {}
                    is CommandResult.Success -> {

                        master.ipAddress = it.data as String?
                        isSendingData = true
                        (activity as? HomeActivity)?.setCallOngoing(true)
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
     * Always queries the device; there is no cached shortcut for GPS.
     */
    private fun getGPSNew() {
        var traceTime = Calendar.getInstance().timeInMillis
        activity?.runOnUiThread { (activity as? HomeActivity)?.setCallOngoing(true) }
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
                            SessionManager.latitudeMCU = ((it.data as Pair<*, *>).first as String).toDouble()
                            SessionManager.longitudeMCU = ((it.data as Pair<*, *>).second as String).toDouble()
                            // With auto update on, the fields show
                            // SessionManager.latitude/longitude and are locked; otherwise they
                            // show the values read from the MCU and stay editable.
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
                    // SensorTypeCode.sensorTypeCodeSize are stored or a refresh was requested;
                    // otherwise the chain ends here and the timer starts.
                    if (getCount() < SensorTypeCode.sensorTypeCodeSize || isRefreshPressed) {
                        // Cleared before fetching, so one press triggers exactly one sensor
                        // reload.
                        isRefreshPressed = false
                        hideProgress()
                        showProgress(
                            true, getString(R.string.mcu_config_progress_msg, 0, ""))
                        wait(Helper.delayMillies(master))
                        getSensorTypeNew()
                    } else {
                        (activity as? HomeActivity)?.setCallOngoing(false)
                        // The pause and timer start run on the UI thread.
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

}
