package com.veltania.connect3.ui.screen.fragment

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.loadFuseRating
import com.veltania.connect3.helper.loadSensorType
import com.veltania.connect3.helper.setFuseRatingValueMCU
import com.veltania.connect3.helper.SetFeederValue
import com.veltania.connect3.model.ErrorCode
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.SendingStatus
import com.veltania.connect3.model.SensorTypeCode
import com.veltania.connect3.model.SnackBarType
import com.veltania.connect3.model.fuseRatingCode
import com.veltania.connect3.ui.screen.activity.HomeActivity
import java.util.Calendar

class MCUConfigFragment : Fragment(), ActionListener {

    private lateinit var binding: FragmentMcuConfigBinding

    private var master = MasterModel()
    private var isFuseRatingDataFetched = false

    private var currentMilies = 0L

    private var parentActivity: HomeActivity? = null

    private fun getSensorTypeNew() {
        var startTime = Calendar.getInstance().timeInMillis

        activity?.runOnUiThread {
            (activity as? HomeActivity)?.setCallOngoing(true)

        }
        loadSensorType {
            when (it) {
                CommandResult.InProgress -> {
                    //do nothing
                }

                is CommandResult.Success -> {
                    when (it.status) {
                        SendingStatus.ONGOING -> {
                            // Empty chunks are skipped, so only received codes are forwarded.
                            if (it.data != "") {
                                SetFeederValue(it.data)
                            }
                            var elapsedMilies = Calendar.getInstance().timeInMillis - startTime

                            startTime = Calendar.getInstance().timeInMillis
                            // This is the share of sensor-type codes already received. With a size
                            // of 10 and remainingSize 4, it is (10 - 4) / 10 * 100 = 60.
                            val progress =
                                (((SensorTypeCode.sensorTypeCodeSize.toFloat() - it.remainingSize) / SensorTypeCode.sensorTypeCodeSize) * 100).toInt()
                            // On masters at or above ICD010, the message is tagged as the first of
                            // two parts.
                            val msg = if (master.isAboveOrEqualICD010()) {
                                getString(R.string.mcu_config_progress_msg, progress, "\n(Part 1/2)")
                            } else {
                                getString(R.string.mcu_config_progress_msg, progress, "")
                            }
                            showProgress(true, msg)
                        }

                        SendingStatus.COMPLETED -> {
                            (activity as? HomeActivity)?.setCallOngoing(false)
                            hideProgress()
                            currentMilies =
                                Calendar.getInstance().timeInMillis - currentMilies

                            val elapsedMilies = Calendar.getInstance().timeInMillis - startTime

                            // Polling restarts on the UI thread only after the master-specific
                            // delay from Helper.delayMillies.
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
                    if (it.errorCode == ErrorCode.RETRYING) {
                        // The retry message shows only while the activity is alive and this
                        // fragment is added and visible. The early return keeps the timer running
                        // and skips the error. Otherwise the failure falls through to stopTimer
                        // and the error dialog, as for any other error.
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

    private fun getFuseRatingNew() {
        var startTime = Calendar.getInstance().timeInMillis
        activity?.runOnUiThread {
            (activity as? HomeActivity)?.setCallOngoing(true)
        }
        // Any progress left from an earlier load is cleared before the first fuse-rating update.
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
                            // This uses the same formula, with the fuseRatingCode entry count as
                            // the total. For 8 entries with 2 remaining, it gives 75.
                            val progress =
                                (((fuseRatingCode.values().size
                                    .toFloat() - it.remainingSize) / fuseRatingCode.values().size) * 100).toInt()
                            val msg = getString(
                                R.string.loading_fuse_rating_progress_msg, progress
                            )
                            showProgress(true, msg)
                        }

                        SendingStatus.COMPLETED -> {
                            // This flag is set before the timer restarts, so the next tick sees
                            // fuse ratings as loaded.
                            isFuseRatingDataFetched = true
                            (activity as? HomeActivity)?.setCallOngoing(false)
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
                        // getString throws when the fragment is detached, so a late retry callback
                        // is caught here instead of crashing. No return is needed because the
                        // error path sits in the else branch.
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result for request 102 decides whether auto update stays on.
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The included layouts may be absent, so each view is reached through a safe
                    // call.
                    binding.autocheck?.cbRem?.isChecked = true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // If location is refused, auto update is switched off and latitude and longitude
                // become editable for manual entry.
                SessionManager.setAutoUpdate(false)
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
