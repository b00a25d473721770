package com.veltania.connect3.ui.screen.fragment

import android.app.Activity
import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import androidx.fragment.app.Fragment
import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentSensorConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.SocketHelper
import com.veltania.connect3.helper.runBackground
import com.veltania.connect3.model.CircuitNumber
import com.veltania.connect3.model.ErrorCode
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.PendingAction
import com.veltania.connect3.model.Phase
import com.veltania.connect3.ui.screen.activity.HomeActivity
import com.veltania.connect3.ui.screen.activity.InfoActivity

class SensorConfigFragment : Fragment(), ActionListener {

    private lateinit var binding: FragmentSensorConfigBinding
    private var sensorChannels: ArrayList<Int> = ArrayList()
    private var master = MasterModel()
    private var retryCounter = 0
    private var parentActivity: HomeActivity? = null
    private var currentChannel: Int? = null
    private var isDataLoaded = false
    private var isSendingData = false

    private fun showChannelPopup() {
        val wrapper = ContextThemeWrapper(context, R.style.PopupMenu)
        val popup = PopupMenu(wrapper, binding.tvChannel, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        for (i in sensorChannels) {
            // Group and item id are both the channel number; the order counts up from 1 as items
            // are added.
            popup.menu.add(i, i, (popup.menu.size() + 1), i.toString())
        }
        popup.setOnMenuItemClickListener({ item ->
            if (item != null) {
                for (i in sensorChannels) {
                    if (item.itemId == i) {
                        binding.tvChannel?.setText(i.toString())
                        isDataLoaded = false
                        currentChannel = i // Store current channel
                        
                        // Check if fuse rating has already been fetched for this channel
                        if (getFuseRatingFetched(i)) {
                            // Display cached data
                            setCircuitData(getCircuits(i), getFuseRating(i))
                            removeYellowBackground()
                        } else {
                            // Below ICD010 nothing is fetched; the channel label changes but
                            // circuit data stays as it was.
                            if (master.isAboveOrEqualICD010()) {
                                val parentActivity = activity as? HomeActivity
                                // currentChannel is already set above, so it holds the selection
                                // when the fetch is queued behind the ongoing call.
                                if (parentActivity?.isAnyCallOngoing() == true) {
                                    // Call is in progress, queue action
                                    (activity as? HomeActivity)?.setPendingAction(PendingAction.GET_FUSE_RATING)
                                } else {
                                    runBackground {
                                        // item.order is the 1-based position the channel was added
                                        // at, not the channel number: with channels [4, 7],
                                        // picking 7 passes 2.
                                        getSensorFuseRating(item.order)
                                    }
                                }
                            }
                        }
                        
                        break
                    }
                }
            }
            true
        })
        popup.show()
    }


    private fun showCircuitNumberPopup(feeder: Int, anchorView: View) {
        val wrapper = ContextThemeWrapper(context, R.style.PopupMenu)
        val popup = PopupMenu(wrapper, anchorView, Gravity.BOTTOM)
        for (i in CircuitNumber.values()) {
            // The feeder becomes the group id, which the click handler uses to pick circuit 1, 2
            // or 3; any other feeder updates nothing.
            popup.menu.add(feeder, i.id, (popup.menu.size() + 1), i.type)
        }
        popup.setOnMenuItemClickListener({ item ->
            if (item != null) {
                // An id not found in CircuitNumber sets the label to an empty string.
                val str = CircuitNumber.values().firstOrNull({ circuit ->
                    item.itemId == circuit.id
                })?.type ?: ""
                when(item.groupId) {
                    1 -> binding.circuit1?.tvCircuitNumber?.setText(str)
                    2 -> binding.circuit2?.tvCircuitNumber?.setText(str)
                    3 -> binding.circuit3?.tvCircuitNumber?.setText(str)
                }
            }
            true
        })
        popup.show()
    }

    private fun showPhasePopup(feeder: Int, anchorView: View) {
        val wrapper = ContextThemeWrapper(context, R.style.PopupMenu)
        val popup = PopupMenu(wrapper, anchorView, Gravity.BOTTOM)
        for (i in Phase.values()) {
            popup.menu.add(feeder, i.id, (popup.menu.size() + 1), i.type)
        }
        popup.setOnMenuItemClickListener({ item ->
            if (item != null) {
                val str = Phase.values().firstOrNull({ phase ->
                    item.itemId == phase.id
                })?.type ?: ""
                when(item.groupId) {
                    1 -> binding.circuit1?.tvPhase?.setText(str)
                    2 -> binding.circuit2?.tvPhase?.setText(str)
                    3 -> binding.circuit3?.tvPhase?.setText(str)
                }
            }
            true
        })
        popup.show()
    }

    private fun showFuseRatingPopup(feeder: Int, anchorView: View) {
        val wrapper = ContextThemeWrapper(context, R.style.PopupMenu)
        val popup = PopupMenu(wrapper, anchorView, Gravity.BOTTOM)
        for (i in FuseRating.values()) {
            popup.menu.add(feeder, i.id, (popup.menu.size() + 1), i.type)
        }
        popup.setOnMenuItemClickListener({ item ->
            if (item != null) {
                val str = FuseRating.values().firstOrNull({ rating ->
                    item.itemId == rating.id
                })?.type ?: ""
                when(item.groupId) {
                    1 -> {
                        binding.circuit1?.tvFuseRating?.text = str
                        // The value field is editable only for CUSTOM, and any typed value is
                        // cleared on every pick, even re-picking CUSTOM.
                        binding.circuit1.edtFuseRatingValue.isEnabled = str == FuseRating.CUSTOM.type
                        if (binding.circuit1.edtFuseRatingValue.text.length > 0) binding.circuit1.edtFuseRatingValue.text.clear()
                    }
                    2 -> {
                        binding.circuit2?.tvFuseRating?.text = str
                        binding.circuit2.edtFuseRatingValue.isEnabled = str == FuseRating.CUSTOM.type
                        if (binding.circuit2.edtFuseRatingValue.text.length > 0) binding.circuit2.edtFuseRatingValue.text.clear()
                    }
                    3 -> {
                        binding.circuit3?.tvFuseRating?.setText(str)
                        binding.circuit3.edtFuseRatingValue.isEnabled = str == FuseRating.CUSTOM.type
                        if (binding.circuit3.edtFuseRatingValue.text.length > 0) binding.circuit3.edtFuseRatingValue.text.clear()
                    }
                }
            }
            true
        })
        popup.show()
    }

    override fun onInfoClick() {
        val parentActivity = activity as? HomeActivity
        if (parentActivity?.isAnyCallOngoing() == true) {
            // Call in progress, delay redirection
            (activity as? HomeActivity)?.setPendingAction(PendingAction.INFO_SCREEN_REDIRECTION)
        } else {
            // The timer is stopped before leaving for the info screen, since this fragment is no
            // longer driving updates.
            stopTimer()
            val intent = Intent(context, InfoActivity::class.java)
            intent.putExtra("extraModel", master)
            startActivity(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        // In demo mode the timer is left alone and onResume loads nothing.
        if (!SessionManager.isDemo())
            stopTimer()
    }

    override fun onResume() {
        super.onResume()
        if (!SessionManager.isDemo())
            runBackground {
                try {
                    // Each resume restarts the retry count at 1 before loading.
                    retryCounter = 1
                    getDnoNameData()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }


    /**
     * Blocks the calling thread; here it runs inside the background load, never on the UI thread.
     */
    fun wait(ms: Int) {
        try {
            Thread.sleep(ms.toLong())
        } catch (ex: java.lang.InterruptedException) {
            // Restores the interrupt flag so code after the sleep can still see the interruption.
            Thread.currentThread().interrupt()
        }
    }

    private fun getDnoNameData() {
        if (SessionManager.dnoName.isNullOrBlank() || SessionManager.dnoName?.length == 0) {
            // The call is marked ongoing on the UI thread before the request starts, so other
            // actions get queued instead of run.
            activity?.runOnUiThread {
                (activity as? HomeActivity)?.setCallOngoing(true)
            }
            // The DNO name is requested only when SessionManager has none; otherwise the cached
            // name is used and no call is marked ongoing.
            SocketHelper.loadDNONameData { commandState ->
                when (commandState) {
                    CommandResult.InProgress -> {}
                    is CommandResult.Success<*> -> {
                        retryCounter = 1
                        master.setDnoName(commandState.data as String?)
                        isSendingData = true
                        
                        (activity as? HomeActivity)?.setCallOngoing(true)
                        // Pauses the callback thread 200 ms before the IP address request.
                        wait(200)
                        getIpAddressDataNew()
                    }

                    is CommandResult.Failure -> {

                        // Failures are dropped unless parentActivity is non-null and not finishing
                        // and the fragment is added, visible and menu-visible, since getString and
                        // the progress dialog need an attached fragment.
                        if (parentActivity?.isFinishing != false || !isAdded || !isVisible || !isMenuVisible) { return@loadDNONameData }
                        hideProgress()
                        // RETRYING keeps the timer running and shows a retry message; any other
                        // error stops the timer and shows the message.
                        if (commandState.errorCode == ErrorCode.RETRYING) {
                            val progressMessage = getString(R.string.please_wait_retry);
                            showProgress(true, progressMessage);

                        } else {
                            stopTimer()
                            Helper.showErrorMessage(commandState.errorMessage, activity as Activity)
                        }
                    }
                }
            }
        } else {
            retryCounter = 1
            master.setDnoName(SessionManager.dnoName)
            getIpAddressDataNew()
        }
    }
}
