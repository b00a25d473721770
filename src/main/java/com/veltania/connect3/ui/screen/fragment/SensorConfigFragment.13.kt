package com.veltania.connect3.ui.screen.fragment

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentSensorConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.SocketHelper
import com.veltania.connect3.helper.applyText
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.checkAndSetValueEmpty
import com.veltania.connect3.helper.interval
import com.veltania.connect3.helper.isValueNone
import com.veltania.connect3.helper.makeLong
import com.veltania.connect3.helper.sensorFuseRatingValue
import com.veltania.connect3.model.ErrorCode
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.ui.screen.activity.HomeActivity
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.scheduleAtFixedRate

/**
 * Screen that reads sensor fuse ratings for a channel, then polls on a timer; the three circuit
 * rows share one focus handler.
 */
class SensorConfigFragment : Fragment(), ActionListener {

    private lateinit var binding: FragmentSensorConfigBinding

    private lateinit var timer: Timer

    private var retryCounter = 0

    private val TAG: String
    private var isTimerRunning = false
    private var currentChannel: Int? = null
    private var action: TimerTask.() -> Unit

    private var parentActivity: HomeActivity? = null

    private var master = MasterModel()

    private fun getIpAddressDataNew() {

        // With no stored address it is loaded over the socket first; otherwise the session value
        // is reused and no load happens.
        if (SessionManager.ipAddress.isNullOrBlank() || SessionManager.ipAddress.isNullOrEmpty()) {
            activity?.runOnUiThread {
                (activity as? HomeActivity)?.run { setCallOngoing(true) }
            }
            SocketHelper.loadIpAddressData { result ->
                when (result) {
                    is CommandResult.Success -> {
                        // Both address paths reset the retry count to 1 before fetching or
                        // polling.
                        retryCounter = 1
                        // Throws ClassCastException if the success payload is not a String.
                        master.ipAddress = result.data as String
                        (activity as? HomeActivity)?.run { setCallOngoing(true) }
                        // Channel 1 fuse rating is fetched first, only on ICD010 or later; in
                        // every other case polling starts directly.
                        if (getFuseRatingFetched(1).not()) {
                            if (master.isAboveOrEqualICD010()) {
                                currentChannel = 1
                                getSensorFuseRating(
                                    channelIndex = currentChannel!!,
                                    isHardReset = sensorFuseRatingValue[0] == -1
                                )
                            } else {
                                //if ICD version is below ICD010
                                //only start the timer
                                activity?.run {
                                    // Timer start is posted to the UI thread, matching the other
                                    // start paths.
                                    runOnUiThread {
                                        startTimer()
                                    }
                                }
                            }
                        } else {
                            //if the first channel has its fuse rating fetched then
                            //only start the timer
                            activity?.run {
                                runOnUiThread {
                                    startTimer()
                                }
                            }
                        }
                    }

                    is CommandResult.Failure -> {
                        // Progress and error UI are touched only while the fragment is attached,
                        // visible and the activity is not finishing; a null parentActivity makes
                        // this false.
                        if (parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                            hideProgress()
                            // RETRYING keeps the timer and only swaps the progress text; any other
                            // failure stops polling and shows the error.
                            if (result.errorCode == ErrorCode.RETRYING) {
                                showProgress(
                                    isPb = true, getString(R.string.please_wait_retry)
                                )
                            } else {
                                stopTimer()
                                Helper.showErrorMessage(
                                    result.errorMessage, activity!!
                                )
                            }
                        }
                    }

                    is CommandResult.InProgress -> {
                        // Nothing action need
                    }
                }
            }
        } else {
            retryCounter = 1
            master.ipAddress = SessionManager.ipAddress
            if (getFuseRatingFetched(1).not()) {
                if (master.isAboveOrEqualICD010()) {
                    getCurrentChannelForFirstTime()
                    // If no channel was resolved, the fetch is skipped and polling starts at once,
                    // under the same visibility guard.
                    currentChannel?.let { channel ->
                        getSensorFuseRating(
                            channelIndex = channel,
                            isHardReset = sensorFuseRatingValue[getIndexCircuit1()] == -1
                        )
                    } ?: run {
                        if (parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                            activity?.run {
                                runOnUiThread {
                                    hideProgress()
                                    startTimer()
                                }
                            }
                        }
                    }
                } else {
                    //if ICD version is below ICD010
                    //only start the timer
                    activity?.run {
                        runOnUiThread {
                            startTimer()
                        }
                    }
                }
            } else {
                //if the first channel has its fuse rating fetched then
                //only start the timer
                activity?.run {
                    runOnUiThread {
                        startTimer()
                    }
                }
            }
        }
    }

    private fun startTimer() {
        isTimerRunning = true
        // A cancelled Timer cannot be rescheduled, so every start builds a new one; false makes it
        // a non-daemon thread named TAG.
        timer = Timer(TAG, false)
        // First run fires at once (delay 0), then every interval.makeLong() milliseconds at fixed
        // rate, so late runs are caught up back to back.
        timer.scheduleAtFixedRate(0L, interval.makeLong(), action)
    }

    /**
     * timer is lateinit: calling this before startTimer has ever run throws
     * UninitializedPropertyAccessException.
     */
    private fun stopTimer() {
        isTimerRunning = false
        timer.cancel()
    }

    override fun onDestroy() {
        // hideProgress is skipped once the fragment is hidden or the activity is finishing.
        if (parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
            hideProgress()
        }
        // Runs even when the view is gone, so polling never outlives the fragment.
        stopTimer()
        super.onDestroy()
    }

    /**
     * The receiver must be an EditText or the cast throws. Gaining focus runs
     * checkAndSetValueEmpty; losing it restores or validates the field.
     */
    private fun View.setFocusChangeListenerMCUConfig() {
        val etText = this as EditText
        etText.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    etText.checkAndSetValueEmpty()
                } else {
                    // Throws if focus leaves a field while currentChannel is still null; it is set
                    // only once the channel-1 fuse fetch path has run.
                    val circuits = getCircuits(channel = currentChannel!!)
                    when (etText) {
                        // circuit1, circuit2 and circuit3 map to circuits[0], [1] and [2].
                        binding.circuit1.edtCircuitName -> {
                            // Only an empty name is refilled, and only when the checked feeder
                            // value passes isValueNone.
                            if (binding.circuit1.edtCircuitName.text.isEmpty()) {
                                if (binding.circuit1.edtCircuitName.text.toString()
                                        .lowercase(Locale.ROOT) != circuits[0].feederValue.check(
                                        isFeederValue = true
                                    ) && circuits[0].feederValue.check(isFeederValue = true).isValueNone()
                                ) {
                                    binding.circuit1.edtCircuitName.applyText(
                                        circuits[0].feederValue.check(
                                            isFeederValue = true
                                        )
                                    )
                                }
                            }
                        }

                        binding.circuit2.edtCircuitName -> {
                            if (binding.circuit2.edtCircuitName.text.isEmpty()) {
                                if (binding.circuit2.edtCircuitName.text.toString()
                                        .lowercase(Locale.ROOT) != circuits[1].feederValue.check(
                                        isFeederValue = true
                                    ) && circuits[1].feederValue.check(isFeederValue = true).isValueNone()
                                ) {
                                    binding.circuit2.edtCircuitName.applyText(
                                        circuits[1].feederValue.check(
                                            isFeederValue = true
                                        )
                                    )
                                }
                            }
                        }

                        binding.circuit3.edtCircuitName -> {
                            if (binding.circuit3.edtCircuitName.text.isEmpty()) {
                                if (binding.circuit3.edtCircuitName.text.toString()
                                        .lowercase(Locale.ROOT) != circuits[2].feederValue.check(
                                        isFeederValue = true
                                    ) && circuits[2].feederValue.check(isFeederValue = true).isValueNone()
                                ) {
                                    binding.circuit3.edtCircuitName.applyText(
                                        circuits[2].feederValue.check(
                                            isFeederValue = true
                                        )
                                    )
                                }
                            }
                        }

                        binding.circuit1.edtFuseRatingValue -> {

                            val fuseValue1 =
                                binding.circuit1.edtFuseRatingValue.text.toString() != "000"

                            val fuseValueString1 =
                                binding.circuit1.edtFuseRatingValue.text.toString() != "00"

                            // A fuse entry of "0", "00" or "000" counts as zero and is rejected:
                            // the label becomes unknown (blank in demo), the field is cleared and
                            // disabled. "010" or "5" are kept as typed.
                            if ((binding.circuit1.edtFuseRatingValue.text.toString() != "0" && fuseValueString1 && fuseValue1).not()) {
                                binding.circuit1.tvFuseRating.text =
                                    if (SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                                binding.circuit1.edtFuseRatingValue.setText("")
                                binding.circuit1.edtFuseRatingValue.isEnabled = false
                            }
                        }

                        binding.circuit2.edtFuseRatingValue -> {
                            val fuseValue2 =
                                binding.circuit2.edtFuseRatingValue.text.toString() != "000"

                            val fuseValueString2 =
                                binding.circuit2.edtFuseRatingValue.text.toString() != "00"

                            if ((binding.circuit2.edtFuseRatingValue.text.toString() != "0" && fuseValueString2 && fuseValue2).not()) {
                                binding.circuit2.tvFuseRating.text =
                                    if (SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                                binding.circuit2.edtFuseRatingValue.setText("")
                                binding.circuit2.edtFuseRatingValue.isEnabled = false
                            }
                        }

                        binding.circuit3.edtFuseRatingValue -> {
                            val fuseValue3 =
                                binding.circuit3.edtFuseRatingValue.text.toString() != "000"

                            val fuseValueString3 =
                                binding.circuit3.edtFuseRatingValue.text.toString() != "00"

                            if ((binding.circuit3.edtFuseRatingValue.text.toString() != "0" && fuseValueString3 && fuseValue3).not()) {
                                binding.circuit3.tvFuseRating.text =
                                    if (SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                                binding.circuit3.edtFuseRatingValue.setText("")
                                binding.circuit3.edtFuseRatingValue.isEnabled = false
                            }
                        }
                    }
                }
            }
    }

}
