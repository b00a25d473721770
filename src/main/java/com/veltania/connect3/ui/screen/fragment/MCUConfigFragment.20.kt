package com.veltania.connect3.ui.screen.fragment

import android.content.Intent
import android.os.Handler
import android.os.Parcelable
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.widget.PopupMenu
import androidx.fragment.app.Fragment
import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Constant
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.count
import com.veltania.connect3.helper.runBackground
import com.veltania.connect3.helper.sendUDPDataNew
import com.veltania.connect3.model.Config
import com.veltania.connect3.model.GridKeyDataCentreRegionDepotValues
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.PendingAction
import com.veltania.connect3.model.PeriodTime
import com.veltania.connect3.model.SSENArea
import com.veltania.connect3.model.SSENAreaIpAddressSEPD
import com.veltania.connect3.model.SSENAreaIpAddressSHEPD
import com.veltania.connect3.model.SendingStatus
import com.veltania.connect3.model.SnackBarType
import com.veltania.connect3.model.TimeSource
import com.veltania.connect3.ui.screen.activity.HomeActivity
import com.veltania.connect3.ui.screen.activity.InfoActivity
import java.util.HashMap

// This excerpt of MCUConfigFragment covers the pending-action flow, location sending
// and the popup menus for time source, period and area/region. It uses these members,
// which are declared in other parts of the class:
//   fun wait(ms: Int)
//   private fun sendMCUConfigData()
//   private fun resetData()
//   private fun showProgress(isPb: Boolean, message: String)
//   private fun hideProgress()
//   private fun stopTimer()
//   private fun fetchICDVersion()
class MCUConfigFragment : Fragment(), ActionListener {

    private var master: MasterModel = MasterModel()
    private var isSendingData = false
    private var parentActivity: HomeActivity? = null
    private var fullRefresh = false
    private var isSendingFailed = false // Set when a UDP send fails, cleared when sending goes on or completes
    private var isFuseRatingDataFetched = false
    private var isRefreshPressed = false
    private var isRegionSelection = false
    private lateinit var binding: FragmentMcuConfigBinding

    private fun performPendingAction() {
        // Each branch hides the progress before acting. If the pending action is null or not
        // handled here, HomeActivity's own performPendingAction is run instead.
        when ((activity as? HomeActivity)?.getPendingAction()) {
            PendingAction.SEND -> {
                parentActivity?.runOnUiThread {
                    hideProgress()
                    (activity as? HomeActivity)?.setPendingAction(null)
                    // Handler() binds to the looper of the calling thread. Inside runOnUiThread
                    // that is the main thread, so the delayed send runs 500 ms later on the UI
                    // thread.
                    Handler().postDelayed({ sendMCUConfigData() }, 500)
                }
            }
            PendingAction.INFO -> {
                parentActivity?.runOnUiThread {
                    hideProgress()
                    (activity as? HomeActivity)?.setPendingAction(null)
                    // The timer is stopped before InfoActivity opens. The model is passed as a
                    // Parcelable extra under "extraModel".
                    stopTimer()
                    val intent = Intent(context, InfoActivity::class.java)
                    intent.putExtra("extraModel", master as Parcelable)
                    startActivity(intent)
                }
            }
            PendingAction.REFRESH -> {
                parentActivity?.runOnUiThread {
                    hideProgress()
                    (activity as? HomeActivity)?.setPendingAction(null)
                    // The refresh work is posted back to the UI thread after 500 ms and then moved
                    // off it. This keeps stopTimer, wait and fetchICDVersion from blocking the UI.
                    Handler().postDelayed({
                        runBackground {
                            try {
                                // These flags and the shared count are reset before
                                // fetchICDVersion starts, so the new fetch sees a fresh state.
                                fullRefresh = true
                                isRefreshPressed = true
                                isFuseRatingDataFetched = false
                                count = 0
                                stopTimer()
                                // The wait comes after stopTimer so the 500 ms pause falls between
                                // stopping the timer and the next fetch.
                                wait(500)
                                fetchICDVersion()
                            } catch (e: Exception) {
                            }
                        }
                    }, 500)
                }
            }
            PendingAction.RESET -> {
                parentActivity?.runOnUiThread {
                    hideProgress()
                    Handler().postDelayed({ resetData() }, 500)
                }
            }
            else -> (activity as? HomeActivity)?.performPendingAction()
        }
    }

    override fun onDetach() {
        hideProgress()
        super.onDetach()
    }

    override fun onDestroy() {
        // The timer is stopped as well as the progress, so nothing keeps running after the
        // fragment is destroyed.
        hideProgress()
        stopTimer()
        super.onDestroy()
    }

    private fun sendLocationToDevice() {
        val map: HashMap<String, String> = HashMap()
        // A coordinate of exactly 0.0 is treated as unknown and left out of the map.
        if (SessionManager.latitude != 0.0) {
            map[Config.Latitude.key] = SessionManager.latitude.toString()
        }
        if (SessionManager.longitude != 0.0) {
            map[Config.Longitude.key] = SessionManager.longitude.toString()
        }

        var tries = 0

        // Sends the location and retries on failure up to MAX_TRIES times
        fun sendData() {
            // This is marked before every attempt, including retries and attempts that go on to
            // fail.
            parentActivity?.setInitialLocationSent(true)
            sendUDPDataNew(map) {
                when (it) {
                    CommandResult.InProgress -> {
                    }
                    is CommandResult.Success -> {
                        when (it.status) {
                            SendingStatus.COMPLETED -> {
                                isSendingData = false
                                (activity as? HomeActivity)?.setCallOngoing(false)
                                hideProgress()
                                // COMPLETED reports an error only if the failure flag is still set
                                // at that point. The flag is then cleared so the next send starts
                                // clean.
                                if (isSendingFailed) {
                                    parentActivity?.showMessage(getString(R.string.data_sent_failure_msg), SnackBarType.SB_ERROR)
                                } else {
                                    parentActivity?.showMessage(getString(R.string.data_sent_success_msg))
                                }
                                isSendingFailed = false
                                // The queued action runs only after a completed send. A send that
                                // exhausts its retries does not reach this call.
                                performPendingAction()
                            }
                            // A later step going through clears an earlier failure, so a retry
                            // that recovers still ends with the success message.
                            SendingStatus.ONGOING -> isSendingFailed = false
                            else -> {
                            }
                        }
                    }
                    is CommandResult.Failure -> {
                        isSendingFailed = true
                        tries++
                        if (tries < Constant.MAX_TRIES) {
                            showProgress(true, getString(R.string.please_wait_retry))
                            // This blocks the thread the send callback runs on for one second
                            // before the next attempt.
                            Thread.sleep(1000)
                            sendData()
                        } else {
                            hideProgress()
                            stopTimer()
                            Helper.showErrorMessage(it.errorMessage, activity!!)
                        }
                    }
                }
            }
        }

        // With neither coordinate known, nothing is sent and the queued action runs straight away.
        if (map.size > 0) {
            isSendingData = true
            (activity as? HomeActivity)?.setCallOngoing(true)
            showProgress(true, getString(R.string.sending_location_data_msg))
            sendData()
            return
        }
        isSendingData = false
        (activity as? HomeActivity)?.setCallOngoing(false)
        hideProgress()
        performPendingAction()
    }

    /**
     * Maps a PeriodTime display text to its minutes as a string. Text matching no entry is
     * returned unchanged.
     */
    private fun String.getMinutes(): String {
        for (i in PeriodTime.values()) {
            if (this == i.time)
                return i.minutes.toString()
        }
        return this
    }

    private fun showTimeSourcePopup() {
        val themeWrapper = ContextThemeWrapper(context, R.style.PopupMenu)
        val pop = PopupMenu(themeWrapper, binding.timeSource.clItemSelect, Gravity.BOTTOM)
        var i = 0
        // The enum value serves as both group id and item id, and the click handler uses it to map
        // back to the entry. Order starts at 1, so entries keep their declaration order.
        TimeSource.values().forEach { item ->
            i++
            pop.menu.add(item.value, item.value, i, item.sourceName)
        }
        // Every path returns true, so the click is always consumed, even when no entry matches the
        // id.
        pop.setOnMenuItemClickListener { item ->
            item?.let {
                TimeSource.values().forEach { source ->
                    if (it.itemId == source.value) {
                        binding.timeSource.tvTypeSelect.text = source.sourceName

                        return@setOnMenuItemClickListener true
                    }
                }
                true
            }
            true
        }

        pop.show()
    }

    private fun showPeriodPopup() {
        val themeWrapper = ContextThemeWrapper(context, R.style.PopupMenu)
        val pop = PopupMenu(themeWrapper, binding.period.tvTypeSelect, Gravity.BOTTOM)

        var i = 0
        PeriodTime.values().forEach { item ->
            i++
            pop.menu.add(item.id, item.id, i, item.time)
        }
        pop.setOnMenuItemClickListener { item ->
            item?.let {
                PeriodTime.values().forEach { source ->
                    if (it.itemId == source.id) {
                        binding.period.tvTypeSelect.text = source.time
                        return@setOnMenuItemClickListener true
                    }
                }
                true
            }
            true
        }

        pop.show()
    }


    private fun showProjectNamePopup() {
        val themeWrapper = ContextThemeWrapper(context, R.style.PopupMenu)
        val pop = PopupMenu(themeWrapper, binding.projectNameDrop.tvTypeSelect, Gravity.BOTTOM)

            // Which list is shown depends on the text of the area label. If it matches none of the
            // three area names, no popup is shown.
            if (binding.areaDrop?.tvTypeSelect?.text.toString() == SSENArea.SHEPD.areaName) {
                var i = 0
                SSENAreaIpAddressSHEPD.values().forEach { item ->
                    i++
                    pop.menu.add(item.value, item.value, i, item.regionName)
                }
                pop.setOnMenuItemClickListener { item ->
                    item?.let {
                        SSENAreaIpAddressSHEPD.values().forEach { values ->
                            if (it.itemId == values.value) {
                                binding.projectNameDrop.tvTypeSelect.text = values.regionName
                                // This records that the region came from the user's pick in this
                                // popup.
                                isRegionSelection = true
                                return@setOnMenuItemClickListener true
                            }

                        }
                        true
                    }
                    true
                }
                pop.show()
            } else if (binding.areaDrop?.tvTypeSelect?.text.toString() == SSENArea.SEPD.areaName) {
                var i = 0
                SSENAreaIpAddressSEPD.values().forEach { item ->
                    i++
                    pop.menu.add(item.value, item.value, i, item.regionName)
                }
                pop.setOnMenuItemClickListener { item ->
                    item?.let {
                        SSENAreaIpAddressSEPD.values().forEach { values ->
                            if (it.itemId == values.value) {
                                binding.projectNameDrop.tvTypeSelect.text = values.regionName
                                isRegionSelection = true
                                return@setOnMenuItemClickListener true
                            }
                        }
                        true
                    }
                    true
                }
                pop.show()
            } else if (binding.areaDrop?.tvTypeSelect?.text.toString() ==SSENArea.GridKey_Data_Centre.areaName) {
                var i = 0
                GridKeyDataCentreRegionDepotValues.values().forEach { item ->
                    i++
                    pop.menu.add(item.value, item.value, i, item.regionName)
                }
                pop.setOnMenuItemClickListener { item ->
                    item?.let {
                        GridKeyDataCentreRegionDepotValues.values().forEach { values ->
                            if (it.itemId == values.value) {
                                binding.projectNameDrop.tvTypeSelect.text = values.regionName
                                isRegionSelection = true
                                return@setOnMenuItemClickListener true
                            }
                        }
                        true
                    }
                    true
                }
                pop.show()
            }

    }

}
