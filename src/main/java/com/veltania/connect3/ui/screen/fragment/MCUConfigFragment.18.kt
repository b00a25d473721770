package com.veltania.connect3.ui.screen.fragment

import android.content.Intent
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Constant
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.action
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.runBackground
import com.veltania.connect3.helper.sendResetDataForMCU
import com.veltania.connect3.helper.sendUDPDataNew
import com.veltania.connect3.model.AreaRegionSelectionIpCode
import com.veltania.connect3.model.AreaRegionSelectionPortCode
import com.veltania.connect3.model.ErrorCode
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.PendingAction
import com.veltania.connect3.model.SendingStatus
import com.veltania.connect3.model.SnackBarType
import com.veltania.connect3.ui.screen.activity.HomeActivity
import com.veltania.connect3.ui.screen.activity.LoginActivity
import kotlin.jvm.internal.Ref

class MCUConfigFragment : Fragment(), ActionListener {
    private lateinit var binding: FragmentMcuConfigBinding
    private var parentActivity: HomeActivity? = null
    private var master = MasterModel()
    private var ipaddress: String? = null
    var attemptRetry = 0

    private var isResetRequested = false
    private var isSendingData: Boolean = false
    private var isSendingFailed: Boolean = false

    private var isAreaSelection: Boolean = false
    private var isRegionSelection: Boolean = false

    private fun sendData(
        map: HashMap<String, String>,
        totalSize: Ref.ObjectRef<Int?>,
        currentFragment: MCUConfigFragment,
        index: Ref.IntRef
    ) {
        sendUDPDataNew(map, totalSize.element) { result ->
            when (result) {
                is CommandResult.Success -> {
                    when (result.status) {
                        SendingStatus.COMPLETED -> {
                            isAreaSelection = false
                            isRegionSelection = false
                            isSendingData = false
                            (activity as? HomeActivity)?.setCallOngoing(false)
                            hideProgress()
                            // isSendingFailed stays true after any failed attempt in this batch,
                            // so completion after a successful retry still reports failure. It is
                            // cleared below for the next batch.
                            if (isSendingFailed) {
                                parentActivity?.showMessage(getString(R.string.data_sent_failure_msg), SnackBarType.SB_ERROR)
                            } else {
                                parentActivity?.showMessage(getString(R.string.data_sent_success_msg))
                                // Check for any pending action and perform
                                if (isResetRequested) {
                                    performPendingAction()
                                    // The reset is stored as a pending action while another call
                                    // is running, and runs now only when none is.
                                    if((activity as? HomeActivity)?.isAnyCallOngoing() == true) {
                                        (activity as? HomeActivity)?.setPendingAction(PendingAction.SEND_MCU_RESET_DATA)
                                    } else {
                                        resetData()
                                    }
                                }
                            }
                            // The timer is started on the UI thread, whatever thread delivers this
                            // callback.
                            activity!!.runOnUiThread {
                                startTimer()
                            }
                            isSendingFailed = false
                        }
                        SendingStatus.ONGOING -> {
                            // The extra steps are one base step plus three more when totalSize is
                            // set. With totalSize set, 10 map entries and 7 remaining, the total
                            // is 14 and progress is (14 - 7) / 14 * 100 = 50.
                            val size = 1 + if (totalSize.element == null) 0 else 3
                            val value = (((size + map.size).toFloat() - result.remainingSize) / (size + map.size) * 100).toInt()

                            showProgress(true, getString(R.string.sending_data_progress_msg, value))
                            isSendingData = false
                        }
                        else -> {
                        }
                    }
                }

                is CommandResult.Failure -> {
                    isSendingFailed = true
                    // index is a shared Ref, so the attempt count carries across the recursive
                    // retries below and caps them at Constant.MAX_TRIES.
                    index.element++
                    if (index.element < Constant.MAX_TRIES) {
                        // Retry operation after a short delay
                        Thread.sleep(1000)
                        showProgress(true, getString(R.string.please_wait_retry))
                        // Retries resend the same map and the same Refs, so the progress total and
                        // the try count stay the same.
                        sendData(map, totalSize, currentFragment, index)
                    } else {
                        hideProgress()
                        stopTimer()
                        Helper.showErrorMessage(result.errorMessage, activity!!)
                    }
                }
                CommandResult.InProgress -> {

                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun setAreaDropDownRequest(isArea: Boolean): HashMap<String, String> {
        val map: HashMap<String, String> = HashMap()
        var newName = binding.areaDrop?.tvTypeSelect?.text?.toString().check(isTrim = true)

        // The map is filled only when the typed name is non-empty and differs from the saved area
        // name. Otherwise an empty map is returned.
        if (newName.isNotEmpty() && newName != master.areaName.check(isTrim = true)) {
            val currentArea = AreaRegionSelectionIpCode.values()
            val currentRegion = AreaRegionSelectionPortCode.values()

            // Both enums are read at the same index, so AreaRegionSelectionPortCode needs at least
            // as many entries as AreaRegionSelectionIpCode.
            repeat(currentArea.size) {
                (map as MutableMap<String, String?>)["AREA_IP${currentArea[it].code}"] = ipaddress
                map["AREA_PORT${currentRegion[it].code}"] =
                    if (isArea) currentRegion[it].areaPort.toString() else currentRegion[it].regionPort.toString()
            }
        }
        return map
    }

    private fun resetData() {
        isSendingData = true
        (activity as? HomeActivity)?.setCallOngoing(true)
        // Progress is shown only while the activity is alive and the fragment is attached and
        // visible.
        if (parentActivity?.isFinishing == false && isAdded && isMenuVisible) {
            showProgress(true, getString(R.string.reset_device))
        }
        sendResetDataForMCU() {
            when (it) {
                is CommandResult.Success -> {
                    when (it.status) {
                        SendingStatus.COMPLETED -> {
                            isSendingData = false
                            (activity as? HomeActivity)?.setCallOngoing(false)
                            parentActivity?.runOnUiThread {
                                hideProgress()
                            }
                            isSendingFailed = false
                            (activity as? HomeActivity)?.setPendingAction(null)
                            stopTimer()
                            if (parentActivity?.isFinishing == false) {
                                // After a completed reset, the app opens the login screen and
                                // finishes every activity in the task.
                                startActivity(Intent(parentActivity, LoginActivity::class.java))
                                parentActivity?.finishAffinity()
                            }
                        }
                        SendingStatus.ONGOING -> {
                            showProgress(true, getString(R.string.reset_device))
                            isSendingFailed = false
                        }
                        else -> {
                        }
                    }
                }
                is CommandResult.Failure -> {
                    hideProgress()
                    // RETRYING means another attempt follows, so the wait dialog is shown again
                    // instead of an error.
                    if (it.errorCode == ErrorCode.RETRYING) {
                        showProgress(true, getString(R.string.please_wait_retry))
                    } else {
                        stopTimer()
                        Helper.showErrorMessage(it.errorMessage, activity!!)
                    }
                }
                is CommandResult.InProgress -> {

                }
            }
        }
    }

    fun retryCheck() {
        // Reads the retry counter and its limit without acting on them
        runBackground {
            attemptRetry
            Constant.MAX_TRIES
        }
    }

    private fun showProgress(isPb: Boolean = false, message: String = getString(R.string.please_wait)) {
        // Progress is never shown over an error dialog. Any open progress is hidden instead.
        if (GridKeyApp.isErrorDialogVisible()) {
            hideProgress()
            return
        }
        if (parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
            parentActivity?.runOnUiThread {
                // isPb selects the shared activity dialog. Otherwise only the reload icon spins.
                if (isPb) {
                        if (!parentActivity?.isFinishing!!) {
                            parentActivity?.pbDialog?.findViewById<TextView>(R.id.pbMessage)?.text = message
                            try {
                                parentActivity?.pbDialog.action()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                } else {
                    binding.loadSend.ivReload?.startAnimation(
                        AnimationUtils.loadAnimation(
                            context,
                            R.anim.rotate_clock
                        )
                    )
                }
            }
        }
    }

    private fun hideProgress() {
        if (parentActivity?.isFinishing == false) {
            parentActivity?.runOnUiThread {
                parentActivity?.pbDialog.action(true)
                binding.loadSend.ivReload?.clearAnimation()
            }
        }
    }

}
