package com.veltania.connect3.ui.screen.fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.databinding.FragmentSensorConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.loadSensorFuseRating
import com.veltania.connect3.helper.setSensorFuseRatingValue
import com.veltania.connect3.model.ErrorCode
import com.veltania.connect3.model.SendingStatus
import com.veltania.connect3.ui.screen.activity.HomeActivity

/**
 * Screen for the sensor configuration of three circuits, each with circuit number, phase, name and
 * fuse rating fields.
 */
class SensorConfigFragment : Fragment(), ActionListener {
    private lateinit var binding: FragmentSensorConfigBinding
    private var fullRefresh = false
    private var isDataLoaded = false
    private var isDataReceived = false
    private var parentActivity: HomeActivity? = null
    private var sensorChannels: ArrayList<Int> = ArrayList()
    private val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.btn_send -> {
                    // Sending is blocked only when there is no internet and the config-sent text
                    // is visible; in every other case the command goes out.
                    when (CommonUtils.getInternetStatus() || binding.txConfigSent.visibility != View.VISIBLE) {
                        true -> {
                            // A panel setting of 2 switches both sending and loading to the
                            // screen-config calls instead of the plain command calls.
                            if (requireContext().loadPanelSetting() == 2) {
                                updateSensorScreenConfig()
                            } else {
                                sendCommand()
                            }
                        }
                        false -> {
                            Helper.showSnackForError(
                                binding.main,
                                getString(R.string.sorry_no_internet_connection, ),
                                parentActivity);
                        }
                    }
                }
                R.id.btn_load -> {
                    if (requireContext().loadPanelSetting() == 2) {
                        fetchSensorConfig(true)
                    } else {
                        loadSensorConfig()
                    }
                }
            }
        }
    }

    private fun showFuseRatingLayout() {
        binding.circuit1.llFuseRating.visibility = View.VISIBLE
        binding.circuit2.llFuseRating.visibility = View.VISIBLE
        binding.circuit3.llFuseRating.visibility = View.VISIBLE
    }

    private fun hideFuseRatingLayout() {
        binding.circuit1.llFuseRating.visibility = View.GONE
        binding.circuit2.llFuseRating.visibility = View.GONE
        binding.circuit3.llFuseRating.visibility = View.GONE
    }

    private fun updateSendButton(isEnabled: Boolean) {
        binding.loadSend?.btnSend?.isEnabled = isEnabled
        // A disabled button is drawn at half opacity so it looks inactive.
        binding.loadSend?.btnSend?.alpha = if (isEnabled) 1f else 0.5f
    }

    private var retryCounter = 0

    ///////////////////////////////////////////////////////////////////////////
    ///////             View life cycle Methods                   /////////////
    ///////////////////////////////////////////////////////

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the screen re-applies the data with the current
        // received flag.
        setSensorConfigData(isDataReceived)
    }

    private fun addListener() {
        binding.circuit1?.tvCircuitNumber?.let { it.setListenerSensorConfig() }
        binding.circuit1?.tvPhase?.let { it.setListenerSensorConfig() }
        binding.circuit2?.tvCircuitNumber?.let { it.setListenerSensorConfig() }
        binding.circuit2?.tvPhase?.let { it.setListenerSensorConfig() }
        binding.circuit3?.tvCircuitNumber?.let { it.setListenerSensorConfig() }
        binding.circuit3?.tvPhase?.let { it.setListenerSensorConfig() }
        binding.circuit1.edtCircuitName.setFocusChangeListenerMCUConfig()
        binding.circuit2.edtCircuitName.setFocusChangeListenerMCUConfig()
        binding.circuit3.edtCircuitName.setFocusChangeListenerMCUConfig()

        binding.circuit1.edtCircuitName.setListenerSensorConfigCircuitName()
        binding.circuit2.edtCircuitName.setListenerSensorConfigCircuitName()
        binding.circuit3.edtCircuitName.setListenerSensorConfigCircuitName()

        binding.circuit1?.tvFuseRating?.let { it.setListenerSensorConfig() }
        binding.circuit1?.edtFuseRatingValue?.let { it.setListenerSensorConfig() }
        binding.circuit2?.tvFuseRating?.let { it.setListenerSensorConfig() }
        binding.circuit2?.edtFuseRatingValue?.let { it.setListenerSensorConfig() }
        binding.circuit3?.tvFuseRating?.let { it.setListenerSensorConfig() }
        binding.circuit3?.edtFuseRatingValue?.let { it.setListenerSensorConfig() }

        binding.tvChannel?.setOnClickListener {
            // A tap does nothing until channels are known and data is loaded, so the popup never
            // opens with an empty list.
            if (sensorChannels.size > 0 && isDataLoaded) showChannelPopup()
        }
        binding.circuit1?.tvCircuitNumber?.setOnClickListener {
                showCircuitNumberPopup(1, it)
        }

        binding.circuit1?.tvPhase?.setOnClickListener {
            showPhasePopup(1, it)
        }

        binding.circuit2?.tvCircuitNumber?.setOnClickListener {
            showCircuitNumberPopup(2, it)
        }
        binding.circuit2?.tvPhase?.setOnClickListener {
            showPhasePopup(2, it)
        }
        binding.circuit3?.tvCircuitNumber?.setOnClickListener {
            showCircuitNumberPopup(3, it)
        }
        binding.circuit3?.tvPhase?.setOnClickListener {
            showPhasePopup(3, it)
        }
        binding.circuit1?.tvFuseRating?.setOnClickListener {
            showFuseRatingPopup(1, it)
        }
        binding.circuit2?.tvFuseRating?.setOnClickListener {
            showFuseRatingPopup(2, it)
        }
        binding.circuit3?.tvFuseRating?.setOnClickListener {
            showFuseRatingPopup(3, it)
        }

        // Reload and send share one listener that dispatches by view id.
        binding.loadSend.reload?.setOnClickListener(clickListener)
        binding.loadSend.btnSend?.setOnClickListener(clickListener)
    }

    // Loads the fuse ratings and shows the progress, completion or failure on screen.
    private fun handleSensorFuseRating(channel: Int, isThreePhase: Boolean, fragment: SensorConfigFragment) {
        loadSensorFuseRating(channel, isThreePhase) { result ->
            when (result) {
                // No screen change here; progress is shown only from ONGOING results.
                CommandResult.InProgress -> {
                }
                is CommandResult.Success -> {
                    when (result.status) {
                        SendingStatus.ONGOING -> {
                            val totalItems = if (isThreePhase) 3 else 2
                            // An empty payload is skipped, but it still counts toward the progress
                            // below.
                            if (result.data != "") setSensorFuseRatingValue(result.data)
                            val remainingItems = result.remainingSize.toFloat()
                            // Example: three-phase with 1 item remaining gives (3 - 1) / 3 * 100 =
                            // 66.67, truncated to 66; two-phase with 2 remaining gives 0.
                            val percentage = ((totalItems - remainingItems) / totalItems * 100).toInt()
                            fragment.parentActivity?.let {
                                // getString and the progress UI need an attached, visible
                                // fragment, and getString throws if the fragment is detached, so
                                // updates are dropped otherwise.
                                if (!it.isFinishing && fragment.isAdded && fragment.isVisible && fragment.isMenuVisible) {
                                    val status = fragment.getString(R.string.please_wait_progress_msg, percentage)
                                    fragment.showProgress(true, status)
                                }
                            }
                        }
                        SendingStatus.COMPLETED -> {
                            // Completion resets the retry counter to 1.
                            fragment.retryCounter = 1
                            (fragment.activity as? HomeActivity)?.setCallOngoing(false)
                            fragment.fullRefresh = true
                            fragment.parentActivity?.let {
                                if (!it.isFinishing && fragment.isAdded && fragment.isVisible && fragment.isMenuVisible) {
                                    // Hiding progress and starting the timer are posted to the
                                    // main thread, since the callback thread is not shown to be
                                    // the UI thread.
                                    fragment.activity?.runOnUiThread {
                                        fragment.hideProgress()
                                        fragment.startTimer()
                                    }
                                }
                            }
                        }

                        else -> Unit

                    }
                }
                is CommandResult.Failure -> {
                    fragment.parentActivity?.let {
                        if (!it.isFinishing && fragment.isAdded && fragment.isVisible && fragment.isMenuVisible) {
                            fragment.hideProgress()
                            when (result.errorCode) {
                                // A retry keeps the progress visible with a retry message instead
                                // of ending the flow.
                                ErrorCode.RETRYING -> {
                                    val status = fragment.getString(R.string.please_wait_retry)
                                    fragment.showProgress(true, status)
                                }
                                else ->{
                                    // Any other error ends the flow: the timer stops and the error
                                    // is shown. The activity is non-null here because isAdded was
                                    // checked above.
                                    fragment.stopTimer()
                                    Helper.showErrorMessage(result.errorMessage,
                                        (checkNotNull(fragment.activity)))}
                            }
                        }
                    }
                }
            }
        }
    }



}
