package com.veltania.connect3.ui.screen.fragment

import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.databinding.FragmentSensorConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Constant
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.action
import com.veltania.connect3.helper.sendUDPDataNew
import com.veltania.connect3.model.SendingStatus
import com.veltania.connect3.model.SnackBarType
import com.veltania.connect3.ui.screen.activity.HomeActivity
import java.util.HashMap
import kotlin.jvm.internal.Ref

class SensorConfigFragment : Fragment(), ActionListener {

    private lateinit var binding: FragmentSensorConfigBinding
    private var isSendingFailed = false
    private var parentActivity: HomeActivity? = null
    private var isSendingData = false

    companion object {
        @JvmStatic
        private fun sendData(
            map: HashMap<String, String>,
            fragment: SensorConfigFragment,
            count: Ref.IntRef
        ) {
            map.sendUDPDataNew callback@{ result ->
                when (result) {
                    CommandResult.InProgress -> {
                        // callback is not needed for InProgress state
                    }

                    is CommandResult.Success -> when (result.status) {
                        SendingStatus.COMPLETED -> {
                            fragment.isSendingData = false
                            (fragment.activity as? HomeActivity)?.setCallOngoing(false)
                            if (fragment.parentActivity?.isFinishing == false
                                && fragment.isAdded
                                && fragment.isVisible
                                && fragment.isMenuVisible
                            ) {
                                fragment.showProgress(true)
                            }
                            if (fragment.parentActivity?.isFinishing == false
                                && fragment.isAdded
                                && fragment.isVisible
                                && fragment.isMenuVisible
                            ) {
                                fragment.hideProgress()
                            }
                            // The flag is cleared only after completion is reported. A failure
                            // anywhere in the batch therefore selects the failure message, even if
                            // a later retry completed.
                            if (fragment.isSendingFailed) {
                                fragment.parentActivity?.showMessage(
                                    fragment.getString(R.string.data_sent_failure_msg),
                                    SnackBarType.SB_ERROR
                                )
                            } else {
                                fragment.parentActivity?.showMessage(
                                    fragment.getString(R.string.data_sent_success_msg)
                                )
                            }
                            fragment.isSendingFailed = false
                            fragment.startTimer()
                            fragment.performPendingAction()
                        }

                        SendingStatus.ONGOING -> {
                            // The total counts one more step than the map has entries, and the
                            // float total keeps the division fractional. With 3 entries the total
                            // is 4, so 2 remaining gives (4 - 2) / 4 * 100 = 50.
                            val totalCommandCount = map.size.plus(1).toFloat()
                            val remainedCount = result.remainingSize
                            // share of the commands already sent, in percent
                            val percentage = totalCommandCount
                                .minus(remainedCount)
                                .div(map.size.plus(1))
                                .times(100)
                                .toInt()
                            if (fragment.parentActivity?.isFinishing == false
                                && fragment.isAdded
                                && fragment.isVisible
                                && fragment.isMenuVisible
                            ) {
                                fragment.showProgress(
                                    true,
                                    fragment.getString(
                                        R.string.sending_data_progress_msg,
                                        percentage
                                    )
                                )
                            }
                            fragment.isSendingData = false
                        }

                        else -> {}
                    }

                    is CommandResult.Failure -> result.apply {
                        fragment.isSendingFailed = true
                        // One counter is shared by every retry of this batch, so the first failure
                        // makes it 1.
                        count.element = count.element.plus(1)

                        // A failure while the activity is finishing or missing, or while the
                        // fragment is hidden, is counted but neither retried nor reported.
                        if (fragment.parentActivity?.isFinishing != false
                            || !fragment.isAdded
                            || !fragment.isVisible
                            || !fragment.isMenuVisible
                        ) {
                            return@callback
                        }

                        // Retries continue until the counter reaches MAX_TRIES. After that the
                        // progress is hidden and the error is shown once.
                        if (count.element < Constant.MAX_TRIES) {
                            // This blocks the callback's thread for one second before the next
                            // attempt.
                            Thread.sleep(1000L)
                            fragment.showProgress(
                                true,
                                fragment.getString(R.string.please_wait_retry)
                            )
                            sendData(map, fragment, count)
                        } else {
                            if (fragment.parentActivity?.isFinishing == false
                                && fragment.isAdded
                                && fragment.isVisible
                                && fragment.isMenuVisible
                            ) {
                                fragment.hideProgress()
                                Helper.showErrorMessage(errorMessage, fragment.activity!!)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun showProgress(
        isPb: Boolean = false,
        message: String = getString(R.string.please_wait)
    ) {
        // While the app's error dialog is visible, any progress indicator is hidden instead of
        // shown.
        if (GridKeyApp.isErrorDialogVisible()) {
            hideProgress()
            return
        }
        // A null parent activity does not stop here, but the posted block below then never runs.
        if (parentActivity?.isFinishing == true
            || !isAdded
            || !isVisible
            || !isMenuVisible
        ) {
            return
        }
        parentActivity?.runOnUiThread {
            // True shows the progress dialog with the message. False only spins the reload icon.
            when (isPb) {
                true -> {
                    parentActivity?.pbDialog?.findViewById<TextView>(R.id.pbMessage)?.text = message
                    parentActivity?.pbDialog.action()
                }

                else -> binding.loadSend.ivReload?.startAnimation(
                    AnimationUtils.loadAnimation(
                        context, R.anim.rotate_clock
                    )
                )
            }
        }
    }

    private fun hideProgress() {
        // The dialog and the icon are both reset on the activity's UI thread.
        parentActivity?.runOnUiThread {
            parentActivity?.pbDialog.action(hide = true)
            binding.loadSend.ivReload?.clearAnimation()
        }
    }
}
