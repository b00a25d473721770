package com.veltania.connect3.ui.screen.fragment

import android.content.Intent
import android.os.Handler
import androidx.fragment.app.Fragment
import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentSensorConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Constant
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.sendUDPDataNew
import com.veltania.connect3.model.Config
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.PendingAction
import com.veltania.connect3.model.SendingStatus
import com.veltania.connect3.model.SnackBarType
import com.veltania.connect3.ui.screen.activity.HomeActivity
import com.veltania.connect3.ui.screen.activity.InfoActivity
import java.util.HashMap
import kotlin.jvm.internal.Ref

class SensorConfigFragment() : Fragment(), ActionListener {

    private lateinit var binding: FragmentSensorConfigBinding
    private var master: MasterModel = MasterModel()
    private var parentActivity: HomeActivity? = null
    private var isSendingData: Boolean = false
    private var isSendingFailed: Boolean = false
    /**
     * Channel whose fuse rating is fetched when UPDATE_SENSOR_FUSE_RATING runs.
     */
    private var currentChannel: Int? = null

    /**
     * Resets the name, number, phase and fuse rating fields of all three circuits to the grey
     * background.
     */
    private fun removeYellowBackground() {
        binding.circuit1?.tvCircuitNumber?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit1?.tvPhase?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit1?.edtCircuitName?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit2?.tvCircuitNumber?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit2?.tvPhase?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit2?.edtCircuitName?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit3?.tvCircuitNumber?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit3?.tvPhase?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit3?.edtCircuitName?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit1?.tvFuseRating?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit1?.edtFuseRatingValue?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit2?.tvFuseRating?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit2?.edtFuseRatingValue?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit3?.tvFuseRating?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit3?.edtFuseRatingValue?.setBackgroundResource(R.drawable.back_edt_grey)
    }


    /**
     * Handles the pending actions this fragment knows and clears each one before acting so it
     * never repeats; any other value goes to the activity.
     */
    private fun performPendingAction() {
        when ((activity as? HomeActivity)?.pendingAction) {
            PendingAction.SEND_SENSOR_CONFIG_DATA -> {
                parentActivity?.runOnUiThread {
                    if (parentActivity != null && !parentActivity!!.isFinishing && isAdded && isVisible && isMenuVisible) {
                        hideProgress()
                    }
                    (activity as? HomeActivity)?.pendingAction = null
                    // Sends 500 ms after the progress view is hidden rather than at once.
                    Handler().postDelayed({ sendSensorConfigData() }, 500L)

                }
            }

            PendingAction.UPDATE_SENSOR_FUSE_RATING -> {
                parentActivity?.runOnUiThread {
                    if (parentActivity != null && !parentActivity!!.isFinishing && isAdded && isVisible && isMenuVisible) {
                        hideProgress()
                    }
                    (activity as? HomeActivity)?.pendingAction = null
                    Handler().postDelayed({
                        // With no channel selected the action is dropped and nothing is fetched.
                        currentChannel?.let { getSensorFuseRating(it) }
                    }, 500L)
                }
            }

            PendingAction.SEND_LOCATION_DATA -> {
                parentActivity?.runOnUiThread {
                    hideProgress()
                    (activity as? HomeActivity)?.pendingAction = null
                    // The timer is stopped before leaving for InfoActivity, which receives the
                    // current master.
                    stopTimer()
                    startActivity(
                        Intent(
                            context, InfoActivity::class.java
                        ).putExtra("extraModel", master)
                    )
                }
            }

            else -> {
                (activity as? HomeActivity)?.performPendingAction()
            }
        }
    }

    private fun sendLocationToDevice() {
        val data = HashMap<String, String>()
        // A coordinate of exactly 0.0 is treated as unset and left out of the payload.
        if (SessionManager.latitude != 0.0) {
            data[Config.Latitude.key] = SessionManager.latitude.toString()
        }
        if (SessionManager.longitude != 0.0) {
            data[Config.Longitude.key] = SessionManager.longitude.toString()
        }
        // With neither coordinate set, nothing is sent and the pending action runs at once.
        if (data.size > 0) {
            isSendingData = true
            (activity as? HomeActivity)?.setCallOngoing(true)
            parentActivity?.let {
                if (!it.isFinishing && isAdded && isVisible && isMenuVisible) {
                    showProgress(true, getString(R.string.sending_location_data_msg))
                }
            }
            // A fresh IntRef starts the count at zero and is shared by every recursive retry of
            // this one send.
            sendData(data, Ref.IntRef())

        } else {
            isSendingData = false
            (activity as? HomeActivity)?.setCallOngoing(false)
            parentActivity?.let {
                if (!it.isFinishing && isAdded && isVisible && isMenuVisible) {
                    hideProgress()
                }
            }
            performPendingAction()
        }
    }

    // Sends the location data, retrying after a failure until the maximum number of tries is reached.
    private fun sendData(data: HashMap<String, String>, retryCount: Ref.IntRef) {
        // Marked as sent before any result arrives, so a failed send still counts here.
        parentActivity?.setInitialLocationSent(true)
        data.sendUDPDataNew { callback ->
            when (callback) {
                is CommandResult.Success -> {
                    when (callback.status) {
                        SendingStatus.COMPLETED -> {
                            isSendingData = false
                            (activity as? HomeActivity)?.setCallOngoing(false)
                            parentActivity?.let {
                                if (!it.isFinishing && isAdded && isVisible && isMenuVisible) {
                                    hideProgress()
                                }
                            }

                            // ONGOING clears this flag, so the failure message shows only if a
                            // Failure arrived after the last ONGOING status.
                            if (isSendingFailed) {
                                parentActivity?.showMessage(
                                    getString(R.string.data_sent_failure_msg),
                                    SnackBarType.SB_ERROR
                                )
                            } else {
                                parentActivity?.showMessage(
                                    getString(R.string.data_sent_success_msg)
                                )
                            }

                            // Cleared so the next send starts without a carried-over failure.
                            isSendingFailed = false
                            performPendingAction()
                        }

                        SendingStatus.ONGOING -> {
                            isSendingFailed = false
                        }

                        else -> {}
                    }
                }

                is CommandResult.Failure -> {
                    isSendingFailed = true
                    // The counter is raised before the check, so with MAX_TRIES of 3 the first and
                    // second failures retry and the third gives up, making three sends in all.
                    retryCount.element = retryCount.element + 1
                    parentActivity?.let {
                        // Retries and stopTimer happen only while the fragment is added and
                        // visible; otherwise a failure just sets the flag and ends.
                        if (!it.isFinishing && isAdded && isVisible && isMenuVisible) {
                            if (retryCount.element < Constant.MAX_TRIES) {
                                showProgress(true, getString(R.string.please_wait_retry))
                                // Waits one second on the callback's thread before sending again.
                                Thread.sleep(1000)
                                sendData(data, retryCount)
                            } else {
                                if (!it.isFinishing && isAdded && isVisible && isMenuVisible) {
                                    hideProgress()
                                    Helper.showErrorMessage(callback.errorMessage, activity!!)
                                }
                                stopTimer()
                            }
                        }
                    }
                }

                // Progress reports need no handling; only Success and Failure change state.
                CommandResult.InProgress -> Unit
            }
        }
    }
}
