package com.veltania.connect3.ui.screen.fragment

import android.text.InputFilter
import android.view.View
import androidx.fragment.app.Fragment
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.SocketHelper
import com.veltania.connect3.helper.applyText
import com.veltania.connect3.helper.check
import com.veltania.connect3.model.DeviceType
import com.veltania.connect3.model.ErrorCode
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.ui.screen.activity.HomeActivity
import java.util.Calendar

/**
 * Reads MCU settings through a chain of socket commands, ICD version, then time source, then
 * project name, then DNO name, each started only from the previous step's success.
 */
class MCUConfigFragment : Fragment(), ActionListener {

    private lateinit var binding: FragmentMcuConfigBinding
    private var isSendingData: Boolean = false

    private var master: MasterModel = MasterModel()
    private val projectNameLength: Int
    private var timeSourceValue: String? = null

    /**
     * The MCU_106 keeps only the first two feeder rows; every other device shows feeders 3 to 6.
     */
    private fun updateFeedersVisibility() {
        if (GridKeyApp.connectedDevice == DeviceType.MCU_106) {
            binding.feeder3.clFeederLayout.visibility = View.GONE
            binding.feeder4.clFeederLayout.visibility = View.GONE
            binding.feeder5.clFeederLayout.visibility = View.GONE
            binding.feeder6.clFeederLayout.visibility = View.GONE
        } else {
            binding.feeder3.clFeederLayout.visibility = View.VISIBLE
            binding.feeder4.clFeederLayout.visibility = View.VISIBLE
            binding.feeder5.clFeederLayout.visibility = View.VISIBLE
            binding.feeder6.clFeederLayout.visibility = View.VISIBLE
        }
    }

    private fun updateAreaVisibility(visible: Boolean) {
        binding.areaDrop?.clItemSelect?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Passing true makes the period field read-only: the dropdown arrow is removed and taps are
     * disabled. Passing false restores both.
     */
    private fun updateReportingPeriodVisibility(visible: Boolean) {
        if (visible) {
            binding.period?.tvTypeSelect?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            binding.period?.tvTypeSelect?.isEnabled = false
        } else {
            binding.period?.tvTypeSelect?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown, 0)
            binding.period?.tvTypeSelect?.isEnabled = true
        }
    }

    private fun fetchICDVersion() {
        var seconds = Calendar.getInstance().timeInMillis
        activity?.runOnUiThread{ (activity as? HomeActivity)?.setCallOngoing(true) }
        SocketHelper.fetchICDVersion(master) {
            when (it) {
                is CommandResult.Success -> {
                    hideProgress()
                    isSendingData = true
                    (activity as? HomeActivity)?.setCallOngoing(true)
                    seconds = Calendar.getInstance().timeInMillis - seconds
                    // Pauses for the delay derived from master before sending the next command, so
                    // the commands are not sent back to back.
                    wait(Helper.delayMillies(master))
                    showProgress(true)
                    getTimeSourceNew()
                }
                CommandResult.InProgress -> {
                    activity!!.runOnUiThread { showProgress(true, "Fetching MCU details...") }
                }
                is CommandResult.Failure -> {
                    // Getting a string or using activity!! throws once the fragment is detached.
                    // Such exceptions are printed here instead of escaping the socket callback.
                    try {
                        hideProgress()
                        // A RETRYING failure only swaps in the retry message and leaves the timer
                        // running. Any other failure stops the timer and ends the chain.
                        if (it.errorCode == ErrorCode.RETRYING) {
                            showProgress(true, getString(R.string.please_wait_retry))
                        } else {
                            stopTimer()
                            seconds = Calendar.getInstance().timeInMillis - seconds
                            Helper.showErrorMessage(it.errorMessage, activity!!)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun getTimeSourceNew() {
        var seconds = Calendar.getInstance().timeInMillis
        activity?.runOnUiThread{(activity as? HomeActivity)?.setCallOngoing(true)}

        // The callback can arrive off the main thread, so view updates are posted with
        // runOnUiThread.
        SocketHelper.loadTimeSourceData {
            when (it) {
                is CommandResult.Success -> {
                    // This cast assumes a successful time-source reply always carries a String and
                    // throws otherwise.
                    timeSourceValue = it.data as String

                    // Show the value in time source drop down
                    isSendingData = true
                    (activity as? HomeActivity)?.setCallOngoing(true)

                    activity?.runOnUiThread {
                        binding.timeSource?.tvRPTitle?.text = getString(R.string.time_source)
                        // Demo sessions show a blank time source instead of device data.
                        binding.timeSource?.tvTypeSelect?.text =
                            if (SessionManager.isDemo())
                                ""
                            else
                                check(timeSourceValue, stripZero = true)
                        // Time source is display-only, so the dropdown arrow is hidden and the
                        // field is disabled.
                        binding.timeSource?.tvTypeSelect?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        binding.timeSource?.tvTypeSelect?.isEnabled = false
                    }

                    seconds = Calendar.getInstance().timeInMillis - seconds
                    wait(Helper.delayMillies(master))
                    getProjectNameDataNew()
                }
                CommandResult.InProgress -> {
                    activity!!.runOnUiThread { showProgress(true) }
                }
                is CommandResult.Failure -> {
                    hideProgress()
                    if (it.errorCode == ErrorCode.RETRYING) {
                        showProgress(true, getString(R.string.please_wait_retry))
                    } else {
                        stopTimer()
                        seconds = Calendar.getInstance().timeInMillis - seconds
                        Helper.showErrorMessage(it.errorMessage, activity!!)
                    }
                }
            }
        }
    }

    private fun getProjectNameDataNew() {
        var seconds = Calendar.getInstance().timeInMillis
        activity?.runOnUiThread { (activity as? HomeActivity)?.setCallOngoing(true) }

        SocketHelper.loadProjectNameData {
            when (it) {
                // No progress update here, so whatever the previous step showed stays on screen.
                CommandResult.InProgress -> {}
                is CommandResult.Success -> {
                    // Show the value in the project name edit text box
                    master.projectName = (if (it.data.trim().isNotEmpty()) it.data else getString(R.string.none))
                    isSendingData = true
                    (activity as? HomeActivity)?.setCallOngoing(true)

                    activity?.runOnUiThread {
                        binding.projectName?.tvTitle?.text = getString(R.string.projectName)
                        binding.projectName?.tvSubTitle?.text = getString(R.string.max_char12)
                        binding.projectName?.edtValue?.applyText(check(master.projectName))
                        // Limits typed input to projectNameLength characters. It does not shorten
                        // text that was already applied.
                        binding.projectName?.edtValue?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(projectNameLength))

                        // Project Name
                        binding.projectNameDrop?.tvRPTitle?.text = getString(R.string.projectName)
                    }

                    seconds = Calendar.getInstance().timeInMillis - seconds
                    wait(Helper.delayMillies(master))
                    getDNONameNew()
                }
                is CommandResult.Failure -> {
                    hideProgress()
                    if (it.errorCode == ErrorCode.RETRYING) {
                        showProgress(true, getString(R.string.please_wait_retry))
                    } else {
                        stopTimer()
                        seconds = Calendar.getInstance().timeInMillis - seconds
                        Helper.showErrorMessage(it.errorMessage, activity!!)
                    }
                }
            }
        }
    }
}
