package com.veltania.connect3.ui.screen.fragment

import android.graphics.PorterDuff
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Constant
import com.veltania.connect3.helper.ExceptionHelper
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.decode
import com.veltania.connect3.helper.formatDateTime
import com.veltania.connect3.helper.setBar
import com.veltania.connect3.helper.setStatus
import com.veltania.connect3.helper.generateErrorMessage
import com.veltania.connect3.helper.getBuffer
import com.veltania.connect3.helper.loadUDPDataOldTry
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.PendingAction
import com.veltania.connect3.model.Setting
import com.veltania.connect3.ui.screen.activity.HomeActivity
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class MCUConfigFragment : Fragment(), ActionListener {

    private lateinit var binding: FragmentMcuConfigBinding
    private var fullRefresh = false
    private var isFuseRatingDataFetched = false
    private var isSendingData = false
    private var parentActivity: HomeActivity? = null

    // Core data
    private var master = MasterModel()
    private var retryUDPCounter = 1
    private var listOfErrors = ArrayList<String>()

    private var timer = Timer("MCUConfig")
    private var action: (TimerTask) -> Unit = {}

    private fun initMCUConfigCall() {
        // Runs on each timer tick. The callback can fire several times per request, with
        // InProgress before the final Success or Failure.
        action = { task ->
            activity?.runOnUiThread { (activity as? HomeActivity)?.setCallOngoing(true) }
            var time = Calendar.getInstance().timeInMillis
            loadUDPDataOldTry(master, Setting.InformationTC.value, false) { result ->
                if (result is CommandResult.InProgress) {
                    // No-op
                } else if (result is CommandResult.Success) {
                    // Only consecutive failures count towards MAX_TRIES; any success starts the
                    // count again.
                    retryUDPCounter = 1
                    master = result.data as MasterModel
                    // The fuse rating is fetched once, and only for ICD010 or later. Polling stops
                    // while it is fetched.
                    if (!isFuseRatingDataFetched && master.isAboveOrEqualICD010()) {
                        stopTimer()
                        showProgress(true)
                        timer.purge()
                        wait(Helper.delayMillies(master))
                        getFuseRatingNew()
                        hideProgress()
                    } else {
                        if (fullRefresh) {
                            // Set before posting to the UI thread, so the progress check at the
                            // end of this callback already sees it.
                            isSendingData = true
                            (activity as? HomeActivity)?.setCallOngoing(true)
                            activity?.runOnUiThread {
                                setMCUConfigData(true)
                                parentActivity?.setFeederList(master.feederList)
                                parentActivity?.showMessage(getString(R.string.data_fetch_success_msg))
                                // A full refresh fills the whole screen once. Later ticks update
                                // only the status bar.
                                fullRefresh = false
                                // The location is sent once per activity. Otherwise the refresh
                                // ends here.
                                if (parentActivity?.isInitialLocationSent() != true) {
                                    sendLocationToDevice()
                                } else {
                                    isSendingData = false
                                    (activity as? HomeActivity)?.setCallOngoing(false)
                                    hideProgress()
                                    performPendingAction()
                                }
                            }
                        } else {
                            activity?.runOnUiThread {
                                setBarData()
                                performPendingAction()
                            }
                        }
                    }
                    time = Calendar.getInstance().timeInMillis - time
                } else if (result is CommandResult.Failure) {
                    hideProgress()
                    listOfErrors.add(result.errorMessage)
                    // A failure on the last allowed try ends polling for good: the task is
                    // cancelled and the timer is stopped.
                    if (retryUDPCounter == Constant.MAX_TRIES) {
                        task.cancel()
                        retryUDPCounter = 1
                        stopTimer()
                        timer.purge()
                        time = Calendar.getInstance().timeInMillis - time

                        // The first error of this retry run is shown, not the latest one.
                        var generatedErrorMessage: String = if (listOfErrors.isNotEmpty()) {
                            listOfErrors.first()
                        } else {
                            generateErrorMessage(
                                decode(getBuffer(master, Setting.InformationTC.value)),
                                ExceptionHelper.UnknownException()
                            )
                        }
                        // The fragment may already be detached. The resulting exception is caught,
                        // so a late failure does not crash.
                        try {
                            val activity = activity!!
                            Helper.showErrorMessage(generatedErrorMessage, activity)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Cleared so that the next retry run reports only its own errors.
                        listOfErrors.clear()
                        // Last try reported: skip the progress check below
                        return@loadUDPDataOldTry
                    } else if (retryUDPCounter < Constant.MAX_TRIES) {
                        retryUDPCounter++
                        if ((activity as? HomeActivity)?.pendingAction == PendingAction.SEND_MCU_CONFIG_DATA) {
                            stopTimer()
                        }
                        (activity as? HomeActivity)?.setCallOngoing(false)
                        performPendingAction()

                    }
                }
                // isSendingData keeps the progress shown while the posted UI block is still
                // sending the location; that block hides it itself.
                if (!isSendingData) {
                    hideProgress()
                }
            }
        }
    }

    // Helpers
    private fun setBarData() {
        // statusUnit can be null, so the status bar is skipped when there is none.
        if (binding.statusUnit == null) return
        val signalLevel = master.signal.level
        setBar(
            signalLevel, binding.statusUnit.ivGSMSignal,
            binding.statusUnit.tvGSMSignalValue, binding.statusUnit.clGSMSignal
        )
        binding.statusUnit.ivCommsStatus?.setColorFilter(
            ContextCompat.getColor(
                activity!!,
                setStatus(SessionManager.led)
            ), PorterDuff.Mode.MULTIPLY
        )
        binding.statusUnit.tvTimeValue?.text = master.upTime.formatDateTime()
    }
}
