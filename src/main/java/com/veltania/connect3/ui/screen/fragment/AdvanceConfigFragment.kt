/*
 * Lets the user send a typed command to a device through SocketHelper and shows the reply, while a
 * repeating timer polls UDP data into a MasterModel. onViewCreated registers the fragment with
 * HomeActivity and builds the polling action. onResume then runs a chain off the UI thread:
 * getDNOName, then getIpAddressDataNew, then startTimer. Sending and polling coordinate through
 * HomeActivity's isCallOngoing flag and pendingAction field, so a send made during a call is
 * deferred until a later successful poll. Each send stops the timer and restarts it when the reply
 * arrives, and the timer is also stopped on pause, on opening InfoActivity and on an error that is
 * shown.
 */
package com.veltania.connect3.ui.screen.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment

import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.data.CommandResult.Failure
import com.veltania.connect3.data.CommandResult.Success
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentAdvanceConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Constant
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.SocketHelper
import com.veltania.connect3.helper.action
import com.veltania.connect3.helper.applyText
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.count
import com.veltania.connect3.helper.customSnackBar
import com.veltania.connect3.helper.intervalAdmin
import com.veltania.connect3.helper.hideKeyboard
import com.veltania.connect3.helper.loadUDPDataOldTry
import com.veltania.connect3.helper.makeLong
import com.veltania.connect3.helper.runBackground
import com.veltania.connect3.helper.setFuseRatingValue
import com.veltania.connect3.model.ErrorCode
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.PendingAction
import com.veltania.connect3.model.Setting
import com.veltania.connect3.model.SnackBarType
import com.veltania.connect3.ui.screen.activity.HomeActivity
import com.veltania.connect3.ui.screen.activity.InfoActivity

import java.util.ArrayList
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

/**
 * Receives the info-button callback from HomeActivity through ActionListener, which init
 * registers.
 */
class AdvanceConfigFragment : Fragment(), ActionListener {
    private lateinit var binding: FragmentAdvanceConfigBinding
    private lateinit var activity: Activity
    private var parentActivity: HomeActivity? = null
    /**
     * Polling body that refresh assigns; it stays empty in demo mode, so a timer started with it
     * does nothing.
     */
    private var action: (TimerTask) -> Unit = { }
    /**
     * Placeholder until the first startTimer; since a cancelled Timer can't be rescheduled,
     * startTimer replaces this field rather than reusing it.
     */
    private var timer: Timer = Timer("AdvanceConfig", false)
    private var retryCounter = 1
    /**
     * Consecutive poll failures, counted from 1 up to Constant.MAX_TRIES and reset to 1 on success
     * or once the limit is hit.
     */
    private var retryUDPCounter = 1
    /**
     * Set whenever an error message is shown and cleared on a successful load; together with
     * retryUDPCounter it decides whether a poll run loads at all.
     */
    private var isErrorPopupVisible = false
    /**
     * Poll failure messages gathered across retries; only the first is shown, and the list is
     * cleared when the retry limit is reached.
     */
    var listOfErrors: ArrayList<String> = ArrayList()
    /**
     * Latest polled data plus dnoName and ipAddress; a successful poll replaces the whole object,
     * and onInfoClick passes it to InfoActivity.
     */
    private var master = MasterModel()

    /**
     * The keyboard is hidden for either button before the click is handled.
     */
    private val clickListener = View.OnClickListener { v ->
        v?.let {
            activity.hideKeyboard()

            when (v.id) {
                R.id.btnSend -> {
                    // The command goes through check(remove = true); an empty result shows a
                    // snackbar instead of sending.
                    binding.cmd?.edtValue?.text?.toString().check(remove = true)?.let {
                        if (it.isNotEmpty()) {
                            // Polling stops before the send so that poll requests and the command
                            // don't run at the same time.
                            stopTimer()
                            // If the activity is not a HomeActivity, the safe call gives null,
                            // null != true holds, and the command is sent at once. Otherwise an
                            // ongoing call stores PendingAction.SEND_ADVANCED_CONFIGURATION_DATA,
                            // which performPendingAction replays later.
                            if ((activity as? HomeActivity)?.isAnyCallOngoing() != true)
                            {
                                showProgress(true)
                                runBackground {
                                    SendCommandNew()
                                }
                            } else {
                                (activity as? HomeActivity)?.pendingAction = PendingAction.SEND_ADVANCED_CONFIGURATION_DATA
                            }

                        } else {
                            activity.customSnackBar(
                                activity.findViewById(R.id.snackBar),
                                getString(R.string.invalid_command_request_err),
                                SnackBarType.SB_NORMAL
                            )

                        }
                    }
                }

                R.id.btnClear -> {
                    ClearAll()
                }
            }
        }
    }


    /**
     * parentActivity is set only for a HomeActivity host, so progress display and listener
     * registration do nothing under any other host.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = requireActivity()
        if (activity is HomeActivity)
            parentActivity = activity as HomeActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        activity = requireActivity()
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_advance_config, container, false
        )
        return binding.root
    }

    /**
     * init fills the views before addListener attaches the click handlers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        addListener()
    }

    /**
     * Only builds the polling action; the timer itself is started later by the onResume chain.
     */
    private fun init() {
        parentActivity?.actionListener = this

        binding.cmd?.tvTitle?.text = getString(R.string.cmnd)
        binding.tvResp?.text = getString(R.string.resp)

        // In demo mode input and both buttons are disabled and refresh is skipped, so no poll
        // action exists.
        if (SessionManager.isDemo) {
            binding.apply {
                cmd?.edtValue?.isEnabled = false
                btnSend.isEnabled = false
                btnClear.isEnabled = false
            }
        } else {
            binding.cmd?.tvSubTitle?.text =
                ""
            // Restores the last sent command, which SendCommandNew stores in
            // SessionManager.request.
            binding.cmd?.edtValue?.applyText(SessionManager.request)
            binding.cmd?.tvSubTitle?.text = ""
            refresh()
        }
    }

    private fun addListener() {
        binding.btnSend.setOnClickListener(clickListener)
        binding.btnClear.setOnClickListener(clickListener)
    }

    /**
     * Clears the field, the stored request and the reply, so init won't restore the old command
     * next time.
     */
    private fun ClearAll() {
        activity.runOnUiThread {
            binding.cmd?.edtValue?.setText("")
            SessionManager.request = ""
            binding.tvRespGreybox?.text = ""
        }
    }

    /**
     * Runs on a background thread started by runBackground. It stores the command for later
     * restore, pauses polling and sends it. A reply restarts the timer, while a non-retrying
     * failure leaves polling stopped and shows the error.
     */
    private fun SendCommandNew() {
        activity.runOnUiThread {
            binding.tvRespGreybox?.text = ""
        }
        var cmd = binding.cmd?.edtValue?.text?.toString().check(remove = true)
        SessionManager.request = binding.cmd?.edtValue?.text?.toString().check(remove = true)
        stopTimer()
        SocketHelper.loadAdminAdvanceConfigData(cmd) {
            when (it) {
                is Success -> {
                    (activity as? HomeActivity)?.isCallOngoing = true
                    // With command "read B?x" and response "ok B 5", the point is "B" and the shown
                    // text is "B 5". A command without a space, or a response without the point
                    // name, shows the response as it is.
                    if (it.data.contains("Invalid Point Number")) {
                        // This reply is matched as a fixed substring and replaced by a fixed
                        // message; polling still resumes.
                        activity.runOnUiThread {
                            binding.tvRespGreybox?.setText(R.string.invalid_response)
                            startTimer()
                        }
                    } else
                    {
                        // Point name from the command followed by the response text after that point name
                        val point = cmd.split(" ").getOrNull(1)?.split("?")?.get(0).check()
                        // Only the text between the first and second occurrence of the point is
                        // kept: reply "ok B 5 B" with point "B" splits to ["ok ", " 5 ", ""] and
                        // shows "B 5 ".
                        var pointPlusFaultSet =
                            if (point.isNotEmpty() && it.data.contains(point)) "$point${it.data.split(point)[1]}" else it.data
                        val typedCommand = binding.cmd?.edtValue?.text.toString()
                        // This reads the field again rather than cmd, and only commands without
                        // "?" pass the raw reply to setFuseRatingValue.
                        if (!typedCommand.contains("?"))

                        {
                            setFuseRatingValue(it.data)
                        }

                        activity.runOnUiThread {
                            binding.tvRespGreybox?.text = pointPlusFaultSet
                            startTimer()
                        }
                    }
                    // Called from the reply thread; hideProgress posts its own work to the UI
                    // thread.
                    hideProgress()
                }

                is Failure -> {
                    hideProgress()
                    // The error UI is shown only while the host is not finishing and the fragment
                    // is added, visible and menu-visible; otherwise the failure is dropped.
                    parentActivity?.let { parent ->
                        if (!parent.isFinishing && isAdded && isVisible && isMenuVisible) {
                            hideProgress()

                            // While SocketHelper reports RETRYING, the progress dialog shows the
                            // retry message and the timer is left as it is.
                            if (it.errorCode == ErrorCode.RETRYING)

                            {
                                showProgress(true, getString(R.string.please_wait_retry))
                            } else
                            {
                                activity.runOnUiThread {
                                    stopTimer()
                                    isErrorPopupVisible = true
                                    Helper.showErrorMessage(it.errorMessage, activity)
                                }
                            }
                        }
                    }
                }

                is CommandResult.InProgress -> {

                }
            }
        }
    }

    /**
     * Polling is not restarted here; returning to this fragment runs onResume, which restarts it
     * through the getDNOName chain.
     */
    override fun onInfoClick() {
        stopTimer()
        startActivity(Intent(context, InfoActivity::class.java).apply {
            putExtra("extraModel", master)
        })
    }

    private fun refresh() {
        // Each timer tick first marks a call as ongoing on the UI thread. A run skips loading only
        // when a failure count is in progress (counter above 1) and an error popup is showing.
        action = { task ->
            activity.runOnUiThread {
                (activity as? HomeActivity)?.isCallOngoing = true
            }
            if (retryUDPCounter == 1 || !isErrorPopupVisible) {
                val startTime = Calendar.getInstance().timeInMillis
                // After a success or a non-final failure, the lines after the when clear
                // isCallOngoing and ask HomeActivity to run its own pending action.
                master.loadUDPDataOldTry(Setting.InformationTC.value, false) {
                    when (it) {
                        is CommandResult.InProgress -> {

                        }

                        is Success -> {
                            // Success resets both counters and runs this fragment's
                            // performPendingAction, which may replay a deferred send.
                            retryCounter = 1
                            retryUDPCounter = 1
                            master = it.data
                            isErrorPopupVisible = false
                            performPendingAction()
                        }

                        is Failure -> {
                            try {
                                // Example with MAX_TRIES of 3: failures one and two raise the
                                // counter to 2 and 3, and the third failure, seen with the counter
                                // at 3, stops polling and shows the first collected message.
                                listOfErrors.add(it.errorMessage)
                                if (retryUDPCounter == Constant.MAX_TRIES) {
                                    task.cancel()
                                    stopTimer()
                                    timer.purge()
                                    retryUDPCounter = 1
                                    isErrorPopupVisible = true
                                    val endTime = Calendar.getInstance().timeInMillis - startTime
                                    if (listOfErrors.isNotEmpty())
                                    {
                                        Helper.showErrorMessage(listOfErrors.first(), activity)
                                    }
                                    listOfErrors.clear()
                                    // Returning here skips the isCallOngoing = false and
                                    // performPendingAction calls below, so after the last allowed
                                    // failure the call stays marked as ongoing.
                                    return@loadUDPDataOldTry
                                } else if (retryUDPCounter < Constant.MAX_TRIES) {
                                    // The counter stops at MAX_TRIES, so the equality check above
                                    // is reached exactly once per run of failures.
                                    retryUDPCounter++
                                }

                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    (activity as? HomeActivity)?.isCallOngoing = false
                    (activity as? HomeActivity)?.performPendingAction()
                }
            }
        }
    }

    /**
     * The reply box is cleared on every resume, so an old reply isn't shown beside fresh polling.
     */
    override fun onResume() {
        super.onResume()
        activity.runOnUiThread {
            binding.tvRespGreybox?.text = ""
        }
        // Exceptions from the chain are swallowed, and in that case the timer stays stopped.
        if (!SessionManager.isDemo) {
            runBackground {
                try {
                    getDNOName()
                } catch (e: Exception) {

                }
            }
        }
    }

    /**
     * Blocks the calling thread. It is used in getDNOName's success path and inside
     * performPendingAction's background block, and it keeps the interrupt flag set if the sleep is
     * interrupted.
     */
    fun wait(ms: Int)
    {
        try {
            java.lang.Thread.sleep(ms.toLong())
        } catch (ex: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    /**
     * A cached SessionManager.dnoName skips the request. A fetched name is stored only in master,
     * so a later resume fetches it again while the session value stays blank.
     */
    private fun getDNOName() {
        if (SessionManager.dnoName.isNullOrBlank() || SessionManager.dnoName?.length == 0) {
            activity.runOnUiThread {
                (activity as? HomeActivity)?.isCallOngoing = true
            }
            SocketHelper.loadDNONameData {
                when (it) {
                    is CommandResult.InProgress -> {

                    }

                    is Success -> {
                        retryCounter = 1
                        master.dnoName = it.data
                        isErrorPopupVisible = false
                        (activity as? HomeActivity)?.isCallOngoing = true
                        // Pauses 200 ms between the name reply and the IP address request.
                        wait(200)
                        getIpAddressDataNew()
                    }

                    is Failure -> {
                        // A final failure stops the chain here, so getIpAddressDataNew and
                        // startTimer don't run.
                        hideProgress()
                        if (it.errorCode == ErrorCode.RETRYING)
                        {
                            showProgress(true, getString(R.string.please_wait_retry))
                        } else {
                            stopTimer()
                            isErrorPopupVisible = true
                            Helper.showErrorMessage(it.errorMessage, activity)
                        }
                    }
                }
            }
        } else {
            // The cached value is copied into master before the chain goes on to fetch the IP
            // address.
            retryCounter = 1
            master.dnoName = SessionManager.dnoName
            getIpAddressDataNew()
        }
    }

    /**
     * Same pattern as getDNOName, for the IP address. Both the fetched and the cached path end by
     * starting the poll timer on the UI thread.
     */
    private fun getIpAddressDataNew() {
        if (SessionManager.ipAddress.isNullOrBlank() || SessionManager.ipAddress?.length == 0) {
            activity.runOnUiThread {
                (activity as? HomeActivity)?.isCallOngoing = true
            }
            SocketHelper.loadIpAddressData {
                when (it) {
                    is CommandResult.InProgress -> {

                    }

                    is Success -> {
                        retryCounter = 1
                        master.ipAddress = it.data
                        isErrorPopupVisible = false
                        (activity as? HomeActivity)?.isCallOngoing = true
                        activity.runOnUiThread { startTimer() }
                    }

                    is Failure -> {
                        hideProgress()
                        if (it.errorCode == ErrorCode.RETRYING)
                        {
                            showProgress(true, getString(R.string.please_wait_retry))
                        } else {
                            stopTimer()
                            isErrorPopupVisible = true
                            Helper.showErrorMessage(it.errorMessage, activity)
                        }
                    }
                }
            }
        } else {
            retryCounter = 1
            master.ipAddress = SessionManager.ipAddress
            activity.runOnUiThread { startTimer() }
        }
    }


    private fun startTimer() {
        // A cancelled java.util.Timer cannot be scheduled again, so each start makes a new Timer.
        // The first run is immediate, then it repeats every admin interval. It is scheduled before
        // it is stored, so a stopTimer() from a reply thread can't cancel it before it starts.
        // The task keeps the action that is current when the timer starts. A timer still running
        // is cancelled first, so only one polls.
        stopTimer()
        val currentAction = action
        timer = Timer("AdvanceConfig", false).apply { scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                currentAction(this)
            }
        }, 0, intervalAdmin.makeLong()) }
    }

    /**
     * Cancelling an already cancelled Timer has no effect, so this is safe to call repeatedly from
     * any path.
     */
    private fun stopTimer() {
        timer.cancel()
    }

    /**
     * With isPb set, it writes the message into the host's pbDialog and passes it to the action
     * helper; otherwise it starts the rotate animation on ivReload.
     */
    private fun showProgress(isPb: Boolean = false, message: String = getString(R.string.please_wait)) {
        parentActivity?.let {
            // Progress is drawn only for a live host and an added, visible fragment; it may be
            // called from background threads, since the UI work is posted.
            if (!it.isFinishing && isAdded && isVisible && isMenuVisible) {
                parentActivity?.runOnUiThread {
                    if (isPb) {
                        parentActivity?.pbDialog?.findViewById<TextView>(R.id.pbMessage)?.text =
                            message
                        parentActivity?.pbDialog.action()
                    } else {
                        activity.findViewById<ImageView?>(R.id.ivReload)
                            ?.startAnimation(
                                AnimationUtils.loadAnimation(context, R.anim.rotate_clock)
                            )
                    }
                }
            }
        }
    }

    /**
     * Unlike showProgress, this has no visibility check; it passes true to the same pbDialog
     * helper and stops the ivReload animation.
     */
    private fun hideProgress() {
        parentActivity?.runOnUiThread {
            parentActivity?.pbDialog.action(true)
            activity.findViewById<ImageView?>(R.id.ivReload)?.clearAnimation()
        }
    }

    /**
     * In demo mode no poll action exists, so only the live mode needs the timer stopped.
     */
    override fun onPause() {
        super.onPause()
        if (!SessionManager.isDemo) stopTimer()
    }

    /**
     * Replays a send that the click handler deferred, or else hands the pending work to
     * HomeActivity.
     */
    private fun performPendingAction() {
        if ((activity as? HomeActivity)?.pendingAction == PendingAction.SEND_ADVANCED_CONFIGURATION_DATA) {
            // The pending field is cleared before the delay, so a second successful poll won't
            // replay the same send.
            parentActivity?.runOnUiThread {
                hideProgress()
                (activity as? HomeActivity)?.pendingAction = null
                // Handler() binds to the looper of the thread that creates it, here the UI thread,
                // and adds 500 ms on top of the later 500 ms wait.
                Handler().postDelayed({
                    runBackground {
                        try {
                            // count is reset and polling stopped before the progress dialog and
                            // the resend, which runs on a further background thread.
                            count = 0
                            stopTimer()
                            wait(500)
                            showProgress(true)
                            runBackground {
                                SendCommandNew()
                            }
                        } catch (e: java.lang.Exception) {
                        }
                    }
                }, 500)
            }
        } else {
            (activity as? HomeActivity)?.performPendingAction()
        }
    }
}
