package com.veltania.connect3.ui.screen.fragment

import android.graphics.PorterDuff
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentSensorConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Constant
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.formatDateTime
import com.veltania.connect3.helper.loadUDPDataOldTry
import com.veltania.connect3.helper.setBar
import com.veltania.connect3.helper.setStatus
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.Setting
import com.veltania.connect3.ui.screen.activity.HomeActivity
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class SensorConfigFragment : Fragment(), ActionListener {

    private lateinit var binding: FragmentSensorConfigBinding
    private var fullRefresh = false
    private var isDataLoaded = false
    private var isDataReceived = false
    private var isSendingData = false
    private var parentActivity: HomeActivity? = null
    private var master: MasterModel = MasterModel()
    private var action: ((TimerTask) -> Unit)? = null
    private lateinit var listOfErrors: ArrayList<String>
    private var retryCounter = 0
    private var retryUDPCounter = 0
    private lateinit var timer: Timer


    // Timer action that polls the device for its information block; failures are retried
    // until Constant.MAX_TRIES is reached, after which the timer is stopped.
    private fun refresh() {
        // This only stores the tick action. Nothing polls until a timer runs it, and each run
        // sends one InformationTC request.
        action = { task ->
            activity?.runOnUiThread {
                (activity as? HomeActivity)?.setCallOngoing(true)
            }
            var ref = Calendar.getInstance().timeInMillis
            loadUDPDataOldTry(
                master,
                Setting.InformationTC.value,
                true,
                { result ->
                    when (result) {
                        is CommandResult.Success -> {
                            // Any success resets retryCounter to 1.
                            retryCounter = 1
                            master = result.data as MasterModel
                            if (fullRefresh) {
                                // This is set before the UI post so the check after the `when`
                                // keeps the progress visible while the location is still being
                                // sent.
                                isSendingData = true
                                (activity as? HomeActivity)?.setCallOngoing(true)
                                activity?.runOnUiThread {
                                    isDataReceived = true
                                    setSensorConfigData(true)
                                    if (parentActivity != null) {
                                        parentActivity?.showMessage(getString(R.string.data_fetch_success_msg))
                                    }
                                    // Later successful ticks take the else branch and only refresh
                                    // the status bar.
                                    fullRefresh = false
                                    // `!= true` also sends the location when parentActivity is
                                    // null.
                                    if (parentActivity?.isInitialLocationSent != true) {
                                        sendLocationToDevice()
                                    } else {
                                        // No location send is pending, so the progress may be
                                        // hidden and queued work can run.
                                        isSendingData = false
                                        (activity as? HomeActivity)?.setCallOngoing(false)
                                        if (parentActivity != null) {
                                            if (parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                                                hideProgress()
                                            }
                                        }
                                        performPendingAction()
                                    }
                                }
                            } else {
                                activity?.runOnUiThread {
                                    setBarTime()
                                    performPendingAction()
                                }
                            }
                            isDataLoaded = true
                        }

                        is CommandResult.Failure -> {
                            listOfErrors.add(result.errorMessage)
                            if (parentActivity != null) {
                                // Views are touched only while the host is live and this fragment
                                // is attached and showing.
                                if (parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                                    hideProgress()
                                }
                            }
                            // retryUDPCounter counts up from 0, so the timer stops on failure
                            // MAX_TRIES + 1. For example, MAX_TRIES = 3 allows three retries and
                            // stops on the fourth failure.
                            if (retryUDPCounter == Constant.MAX_TRIES) {
                                task.cancel()
                                activity?.runOnUiThread { setBarTime() }
                                retryUDPCounter = 0
                                stopTimer()
                                // purge drops the cancelled task from the timer queue.
                                timer.purge()
                                // ref now holds the elapsed milliseconds since this tick started.
                                ref = Calendar.getInstance().timeInMillis - ref
                                if (parentActivity != null) {
                                    if (parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                                        // Only the first collected error is shown. The list is
                                        // cleared either way.
                                        if (listOfErrors.isNotEmpty()) {
                                            Helper.showErrorMessage(listOfErrors.first(), activity!!)
                                        }
                                    }
                                }
                                listOfErrors.clear()
                                // Returning here skips the shared progress check below.
                                return@loadUDPDataOldTry
                            } else if (retryUDPCounter < Constant.MAX_TRIES) {
                                retryUDPCounter += 1
                                if (parentActivity != null) {
                                    if (!parentActivity?.isFinishing!! && isAdded && isVisible && isMenuVisible) {
                                        showProgress(true, getString(R.string.please_wait_retry))
                                    }
                                }
                            }
                        }

                        is CommandResult.InProgress -> {}
                    }
                    // This runs after every result, including InProgress, unless a location send
                    // still needs the progress shown.
                    if (!isSendingData) {
                        if (parentActivity != null) {
                            if (parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                                hideProgress()
                            }
                        }
                    }
                })
        }
    }

    private fun setBarTime() {
        if (binding.statusUnit != null) {
            setBar(
                master.signal.level,
                binding.statusUnit.ivGSMSignal,
                binding.statusUnit.tvGSMSignalValue,
                binding.statusUnit.clGSMSignal
            )
            // MULTIPLY tints the icon with the colour mapped from SessionManager.led.
            binding.statusUnit.ivCommsStatus?.setColorFilter(
                ContextCompat.getColor(activity!!, setStatus(SessionManager.led)),
                PorterDuff.Mode.MULTIPLY
            )
            if (binding.statusUnit.tvTimeValue != null) binding.statusUnit.tvTimeValue.text =
                formatDateTime(
                    master.upTime
                )
        }
    }
}
