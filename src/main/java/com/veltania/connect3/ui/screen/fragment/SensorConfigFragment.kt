/*
 * Drives a per-channel sensor editing screen through the SocketHelper and UDP helper functions. On
 * resume, a background chain loads the DNO name and then the IP address. When master reports
 * isAboveOrEqualICD010, the chain then fetches one channel's fuse ratings, and that fetch's
 * completion starts a java.util.Timer running the poll action built in refresh(). A poll with
 * fullRefresh set replaces master and redraws every field through setSensorConfigData and
 * setCircuitData, while other polls only refresh the status strip. Edits are compared against
 * master.feederList and the shared sensorFuseRatingValue store, sent as a key map by
 * sendSensorConfigData, then copied back by saveData. HomeActivity's isCallOngoing and
 * pendingAction keep calls from overlapping: work asked for while busy is queued and replayed by
 * performPendingAction.
 */
package com.veltania.connect3.ui.screen.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.R
import com.veltania.connect3.data.CommandResult
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentSensorConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.Constant
import com.veltania.connect3.helper.Helper
import com.veltania.connect3.helper.SocketHelper
import com.veltania.connect3.helper.action
import com.veltania.connect3.helper.afterTextChangedDelayed
import com.veltania.connect3.helper.applyText
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.checkAndSetValueEmpty
import com.veltania.connect3.helper.formatDateTime
import com.veltania.connect3.helper.hideKeyboard
import com.veltania.connect3.helper.interval
import com.veltania.connect3.helper.isValueNone
import com.veltania.connect3.helper.loadSensorFuseRating
import com.veltania.connect3.helper.loadUDPDataOldTry
import com.veltania.connect3.helper.makeLong
import com.veltania.connect3.helper.runBackground
import com.veltania.connect3.helper.sendUDPDataNew
import com.veltania.connect3.helper.sensorFuseRatingValue
import com.veltania.connect3.helper.setBar
import com.veltania.connect3.helper.setCheckFuseRating
import com.veltania.connect3.helper.setSensorFuseRatingValue
import com.veltania.connect3.helper.setStatus
import com.veltania.connect3.model.CSFeederDataCircuitNumber
import com.veltania.connect3.model.CSFeederDataNaming
import com.veltania.connect3.model.CSFeederDataPhase
import com.veltania.connect3.model.ChannelType
import com.veltania.connect3.model.CircuitNumber
import com.veltania.connect3.model.Config
import com.veltania.connect3.model.DeviceType
import com.veltania.connect3.model.ErrorCode
import com.veltania.connect3.model.Feeder
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.FuseRatingData
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.PendingAction
import com.veltania.connect3.model.Phase
import com.veltania.connect3.model.SendingStatus
import com.veltania.connect3.model.SensorType
import com.veltania.connect3.model.Setting
import com.veltania.connect3.model.SnackBarType
import com.veltania.connect3.ui.screen.activity.HomeActivity
import com.veltania.connect3.ui.screen.activity.InfoActivity
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.scheduleAtFixedRate
import kotlin.jvm.internal.Ref

/**
 * Sensor configuration screen for the three circuits of one selected channel, each with circuit
 * number, phase, name and fuse rating fields. It reads the channel's fuse ratings, then polls on a
 * timer. A field edited away from the stored value is marked, and only changed values are sent.
 */
class SensorConfigFragment : Fragment(), ActionListener {

    /**
     * Inflated in onCreateView and read by nearly every method. As a lateinit it throws if touched
     * before the view exists, so code that runs earlier than onCreateView must not reach it.
     */
    private lateinit var binding : FragmentSensorConfigBinding
    /**
     * Becomes true after every successful poll and false when a channel is picked from the popup.
     * The channel selector only opens while it is true, so a second pick waits for the next poll
     * reply.
     */
    var isDataLoaded = false
    /**
     * Set in onCreate only when the host is a HomeActivity. While it is null, progress, messages
     * and the visibility guards placed before UI work are all skipped through the ?. calls.
     */
    private var parentActivity : HomeActivity? = null
    /**
     * When true, the next successful poll redraws all fields from the new master, shows the
     * fetch-success message and clears the flag. init, the reload button and a completed fuse
     * rating fetch set it, so fields being edited are only overwritten on those occasions.
     */
    private var fullRefresh = false
    /**
     * Replaced by the whole model from each successful poll. Channel code indexes feederList from
     * 0 to 17, three entries per channel. saveData writes the user's edits straight into those
     * entries, which then become the baseline for change marking and sending.
     */
    private var master : MasterModel = MasterModel()
    /**
     * Also used as the name of the timer thread created in startTimer.
     */
    val TAG = "SensorConfigFragment"
    private var retryCounter : Int = 1
    /**
     * Counts poll failures. It is incremented while below Constant.MAX_TRIES, and the failure that
     * finds it equal to MAX_TRIES stops polling and puts it back to 0.
     */
    private var retryUDPCounter : Int = 0
    /**
     * Set true on the UI thread when a full-refresh poll has delivered data; onStart passes it on
     * to setSensorConfigData.
     */
    private var isDataReceived : Boolean = false
    /**
     * Set by any failed step of a send. The COMPLETED reply reads it to choose between the failure
     * and success messages and then clears it. The configuration send and the location send share
     * this one flag.
     */
    private var isSendingFailed : Boolean = false
    /**
     * Collects poll error messages across retries. Only the first is shown, once retries are used
     * up, and the list is then cleared.
     */
    var listOfErrors : ArrayList<String> = ArrayList()
    /**
     * Marks that a send or a fuse rating fetch owns the progress dialog. While it is true, the
     * poll callback does not hide the dialog at the end of a tick.
     */
    private var isSendingData : Boolean = false
    /**
     * Replaced in startTimer because a cancelled java.util.Timer cannot be scheduled again. The
     * false argument makes its thread a non-daemon thread.
     */
    private var timer = Timer("SensorConfigFragment", false)
    var isTimerRunning : Boolean = false
    /**
     * Body of each timer tick. It stays a no-op until refresh() assigns the polling lambda, which
     * init only does outside demo mode. startTimer hands it to scheduleAtFixedRate as the
     * TimerTask action.
     */
    private var action: (TimerTask) -> Unit = {}
    /**
     * 1-based channel number from 1 to 6, whose fuse rating is fetched when GET_FUSE_RATING runs.
     * Null means no channel is selected: feederList is never indexed, fields are never marked
     * yellow and saveData writes nothing.
     */
    private var currentChannel: Int? = null
    /**
     * Channel numbers from 1 to 6 that currently carry a usable sensor. setSensorConfigData
     * rebuilds and sorts it on each redraw, and the channel popup offers its entries.
     */
    private var sensorChannels : ArrayList<Int> = ArrayList()
    /**
     * Maximum circuit name length. It is applied as an InputFilter.LengthFilter and shown as the
     * limit in each name's character counter.
     */
    private val circuitNameLength : Int = 14

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps the host only when it is a HomeActivity; any other host leaves parentActivity
        // null.
        if (activity != null && activity is HomeActivity) {
            parentActivity = activity as HomeActivity
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sensor_config, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        addListener()

        // The fuse rating rows are shown or hidden only here, judged from whatever master holds
        // when the view is created. For a newly created fragment that is the default MasterModel.
        if (master.isAboveOrEqualICD010()) {
            showFuseRatingLayout()
        } else {
            hideFuseRatingLayout()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                parentActivity?.onBackPressed()
            }
        }

        // Back presses are passed to the activity's onBackPressed. Registering with this fragment
        // as lifecycle owner removes the callback once the fragment's lifecycle is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    private fun init() {
        // Registering as the activity's ActionListener routes onInfoClick calls to this fragment.
        parentActivity?.actionListener = this
        // Forces the first successful poll to draw every field.
        fullRefresh = true
        // Demo mode disables the listed inputs and both buttons and does not build the poll
        // action, so a started timer would have nothing to run.
        if (SessionManager.isDemo) {
            binding.tvChannel?.isEnabled = false
            binding.circuit1?.tvCircuitNumber?.isEnabled = false
            binding.circuit1?.tvPhase?.isEnabled = false
            binding.circuit1?.edtCircuitName?.isEnabled = false

            binding.circuit2?.tvCircuitNumber?.isEnabled = false
            binding.circuit2?.tvPhase?.isEnabled = false
            binding.circuit2?.edtCircuitName?.isEnabled = false

            binding.circuit3?.tvCircuitNumber?.isEnabled = false
            binding.circuit3?.tvPhase?.isEnabled = false
            binding.circuit3?.edtCircuitName?.isEnabled = false
            binding.circuit3?.tvFuseRating?.isEnabled = false
            binding.circuit3?.edtFuseRatingValue?.isEnabled = false

            binding.loadSend.reload?.isEnabled = false
            binding.loadSend.reload?.alpha = Constant.DISABLE_VIEW_ALPHA
            updateSendButton(false)
        } else {
            // The progress dialog is only shown while the fragment is added, visible and
            // menu-visible and its activity is not finishing; the same guard recurs before most UI
            // work below.
            if (parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                showProgress(true)
            }
            // refresh only builds the poll lambda. The timer that runs it is started later by the
            // chain that onResume begins.
            refresh()
        }
    }

    /*
    * Function used to get the index of first circuit of a sensor channel.
    */
    private fun getIndexCircuit1() : Int {
        // Feeder index of a channel's first circuit. For example, channel 2 gives (2 - 1) * 3 = 3,
        // so its circuits sit at 3, 4 and 5. currentChannel must be non-null, or the !! throws.
        return (currentChannel!!  - 1) * 3
    }

    /*
   * Function used to get the index of second circuit of a sensor channel.
   */
    private fun getIndexCircuit2() : Int {
        // Channel 6 gives (6 - 1) * 3 + 1 = 16.
        return (currentChannel!!  - 1) * 3 + 1
    }

    /*
     * Function used to get the index of third circuit of a sensor channel.
     */
    private fun getIndexCircuit3() : Int {
        // Channel 6 gives (6 - 1) * 3 + 2 = 17, the highest index the feeder list must reach.
        return (currentChannel!!  - 1) * 3 + 2
    }

    /**
     * Shared by the reload and send buttons, which are told apart by view id. The keyboard is
     * hidden before either action runs.
     */
    private val clickListener = View.OnClickListener {
        it?.let {
            activity?.let { it.hideKeyboard() }
            retryCounter = 1

            when (it.id) {
                R.id.reload -> {
                    // On ICD010 or later with a channel selected, a hard-reset fuse rating fetch
                    // stops the timer and restarts it on completion with fullRefresh set.
                    // Otherwise the timer is restarted at once, and its zero initial delay makes
                    // the redraw poll run immediately.
                    fullRefresh = true

                    if (master.isAboveOrEqualICD010() && currentChannel != null) {
                        getSensorFuseRating(currentChannel!!, true)
                    } else {
                        stopTimer()
                        startTimer()
                    }
                }
                R.id.btnSend -> {
                    // A custom fuse rating must not be left empty.
                    val isCircuit1Invalid = (binding.circuit1?.tvFuseRating?.text.toString() == (FuseRating.CUSTOM.type) && binding.circuit1!!.edtFuseRatingValue.text.toString().isEmpty())
                            && (binding.circuit1!!.edtFuseRatingValue.text.toString().toIntOrNull() != sensorFuseRatingValue[getIndexCircuit1()])

                    if (isCircuit1Invalid) {
                        parentActivity?.showMessage(getString(R.string.err_sensor_fuze_rating_not_empty), SnackBarType.SB_ERROR)
                        return@OnClickListener
                    }

                    val isCircuit2Invalid = (binding.circuit2?.tvFuseRating?.text.toString() == (FuseRating.CUSTOM.type) && binding.circuit2!!.edtFuseRatingValue.text.toString().isEmpty())
                            && (binding.circuit2!!.edtFuseRatingValue.text.toString().toIntOrNull() != sensorFuseRatingValue[getIndexCircuit2()])

                    if (isCircuit2Invalid) {
                        parentActivity?.showMessage(getString(R.string.err_sensor_fuze_rating_not_empty), SnackBarType.SB_ERROR)
                        return@OnClickListener
                    }

                    val isCircuit3Invalid = (binding.circuit3?.tvFuseRating?.text.toString() == (FuseRating.CUSTOM.type) && binding.circuit3!!.edtFuseRatingValue.text.toString().isEmpty())
                            && (binding.circuit3!!.edtFuseRatingValue.text.toString().toIntOrNull() != sensorFuseRatingValue[getIndexCircuit3()])

                    if (isCircuit3Invalid) {
                        parentActivity?.showMessage(getString(R.string.err_sensor_fuze_rating_not_empty), SnackBarType.SB_ERROR)
                        return@OnClickListener
                    }

                    // While another device call is running, the send is not started but stored as
                    // the activity's pendingAction. performPendingAction then starts it 500 ms
                    // after that call completes.
                    if ((activity as? HomeActivity)?.isAnyCallOngoing() == true) {
                        (activity as? HomeActivity)?.pendingAction = PendingAction.SEND_SENSOR_CONFIG_DATA
                    } else sendSensorConfigData()
                }
            }
        }
    }

    private fun getSensorFuseRating(channelIndex : Int, isHardReset: Boolean = false) {
        // Claims the progress dialog and stops the timer so no poll overlaps the fetch. The
        // activity flag is set on the UI thread and the fetch runs in the background.
        // handleSensorFuseRating restarts the timer when the fetch completes.
        isSendingData = true
        stopTimer()
        activity?.runOnUiThread { (activity as? HomeActivity)?.isCallOngoing = true }

        runBackground {
            handleSensorFuseRating(channelIndex, isHardReset, this)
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
        // A disabled send button is also dimmed to Constant.DISABLE_VIEW_ALPHA; an enabled one is
        // drawn at full opacity.
        binding.loadSend?.btnSend?.alpha = if (isEnabled) 1f else Constant.DISABLE_VIEW_ALPHA
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////             View life cycle Methods                   /////////////
    ///////////////////////////////////////////////////////

    override fun onStart() {
        super.onStart()
        // Redraws from the current master on every start. Before any poll reply, a feeder list of
        // 17 or fewer entries yields no channels and shows the no-sensor text.
        setSensorConfigData(isDataReceived)
    }

    private fun addListener() {
        // Change markers are attached here. The circuit number, phase and fuse views compare
        // against stored values through setListenerSensorConfig. Name boxes use the name-only
        // variant plus a focus listener that can restore an emptied name.
        binding.circuit1?.tvCircuitNumber?.let { it.setListenerSensorConfig() }
        binding.circuit1?.tvPhase?.let { it.setListenerSensorConfig() }
        binding.circuit2?.tvCircuitNumber?.let { it.setListenerSensorConfig() }
        binding.circuit2?.tvPhase?.let { it.setListenerSensorConfig() }
        binding.circuit3?.tvCircuitNumber?.let { it.setListenerSensorConfig() }
        binding.circuit3?.tvPhase?.let { it.setListenerSensorConfig() }
        binding.circuit1.edtCircuitName.setFocusChangeListenerSensorConfig()
        binding.circuit2.edtCircuitName.setFocusChangeListenerSensorConfig()
        binding.circuit3.edtCircuitName.setFocusChangeListenerSensorConfig()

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
            // The selector opens only when at least one sensor channel exists and a poll has
            // completed since the last channel change.
            if (sensorChannels.size > 0 && isDataLoaded) showChannelPopup()
        }
        // The number passed to each popup is its circuit, 1 to 3. It becomes the menu group id
        // that the popup's click handler switches on.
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

        binding.loadSend.reload?.setOnClickListener(clickListener)
        binding.loadSend.btnSend?.setOnClickListener(clickListener)
    }

    // Loads the fuse ratings and shows the progress, completion or failure on screen.
    private fun handleSensorFuseRating(channel: Int, isHardReset: Boolean, fragment: SensorConfigFragment) {
        loadSensorFuseRating(channel, isHardReset) { result ->
            when (result) {
                CommandResult.InProgress -> {
                }
                is CommandResult.Success -> {
                    when (result.status) {
                        SendingStatus.ONGOING -> {
                            // A hard reset counts 3 items and a normal fetch counts 2;
                            // remainingSize is the number of items still outstanding.
                            val totalItems = if (isHardReset) 3 else 2
                            // An empty data string leaves the shared rating store untouched; any
                            // other string is handed to setSensorFuseRatingValue.
                            if (result.data != "") setSensorFuseRatingValue(result.data)
                            val remainingItems = result.remainingSize.toFloat()
                            // Example: a hard reset with 1 item remaining gives (3 - 1) / 3 * 100 =
                            // 66.67, truncated to 66; otherwise 2 remaining gives 0.
                            val percentage = ((totalItems - remainingItems) / totalItems * 100).toInt()
                            // Progress text is only updated while the fragment is visible and its
                            // activity is not finishing.
                            fragment.parentActivity?.let {
                                if (!it.isFinishing && fragment.isAdded && fragment.isVisible && fragment.isMenuVisible) {
                                    val status = fragment.getString(R.string.please_wait_progress_msg, percentage)
                                    fragment.showProgress(true, status)
                                }
                            }
                        }
                        SendingStatus.COMPLETED -> {
                            // Completion releases the call flag and sets fullRefresh, so the next
                            // poll redraws the fields with the new ratings. The timer is restarted
                            // only when the fragment is visible; otherwise it stays stopped until
                            // something calls startTimer again.
                            fragment.retryCounter = 1
                            (fragment.activity as? HomeActivity)?.isCallOngoing = false
                            fragment.fullRefresh = true
                            fragment.parentActivity?.let {
                                if (!it.isFinishing && fragment.isAdded && fragment.isVisible && fragment.isMenuVisible) {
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
                    // Nothing is done while the fragment is hidden. A RETRYING error only swaps
                    // the progress text. Any other error stops the timer and shows the error
                    // message.
                    fragment.parentActivity?.let {
                        if (!it.isFinishing && fragment.isAdded && fragment.isVisible && fragment.isMenuVisible) {
                            fragment.hideProgress()
                            when (result.errorCode) {
                                ErrorCode.RETRYING -> {
                                    val status = fragment.getString(R.string.please_wait_retry)
                                    fragment.showProgress(true, status)
                                }
                                else ->{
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

    // Marks the field yellow when its text differs from the value stored for the current channel.
    private fun View?.setListenerSensorConfig() {
        if (this != null) {
            // afterTextChangedDelayed calls back after the text changes. Blank text is ignored, so
            // clearing a field keeps its last background colour.
            afterTextChangedDelayed(afterTextChanged = {
                if (it.check(remove = true).isNotBlank()) {
                    // The view is matched by identity against the binding's fields. Each branch
                    // yields the stored value for that field in the check(remove = true) form, the
                    // same form applied to the typed text. Name boxes also refresh their character
                    // counter here.
                    val toCompare = when (this) {
                        binding.circuit1?.tvCircuitNumber -> {
                            if (currentChannel != null) master.feederList[getIndexCircuit1()].circuitNumber.check(remove = true) else ""
                        }

                        binding.circuit2?.tvCircuitNumber -> {
                            if (currentChannel != null) master.feederList[getIndexCircuit2()].circuitNumber.check(remove = true) else ""
                        }

                        binding.circuit3?.tvCircuitNumber -> {
                            if (currentChannel != null) master.feederList[getIndexCircuit3()].circuitNumber.check(remove = true) else ""
                        }

                        binding.circuit1?.tvPhase -> {
                            if (currentChannel != null) master.feederList[getIndexCircuit1()].phase.check(remove = true) else ""
                        }

                        binding.circuit2?.tvPhase -> {
                            if (currentChannel != null) master.feederList[getIndexCircuit2()].phase.check(remove = true) else ""
                        }

                        binding.circuit3?.tvPhase -> {
                            if (currentChannel != null) master.feederList[getIndexCircuit3()].phase.check(remove = true) else ""
                        }

                        binding.circuit1?.edtCircuitName -> {
                            binding.circuit1?.tvEdtValueCounter?.text = getString(R.string.char_max_only, it.length, circuitNameLength
                            )
                            if (currentChannel != null) master.feederList[getIndexCircuit1()].feederValue.check(remove = true) else ""
                        }

                        binding.circuit2?.edtCircuitName -> {
                            binding.circuit2?.tvEdtValueCounter?.text = getString(R.string.char_max_only, it.length, circuitNameLength)
                            if (currentChannel != null) master.feederList[getIndexCircuit2()].feederValue.check(remove = true)  else ""
                        }

                        binding.circuit3?.edtCircuitName -> {
                            binding.circuit3?.tvEdtValueCounter?.text = getString(R.string.char_max_only, it.length, circuitNameLength)
                            if (currentChannel != null) master.feederList[getIndexCircuit3()].feederValue.check(remove = true) else ""
                        }
                        binding.circuit1?.tvCircuitNumber -> {
                            if (currentChannel != null) master.feederList[getIndexCircuit1()].circuitNumber.check(remove = true) else ""
                        }
                        // A fuse rating label is compared with setCheckFuseRating for the same
                        // feeder index, turned into text.
                        binding.circuit1.tvFuseRating -> {
                            if (currentChannel != null) setCheckFuseRating(getIndexCircuit1()).toString().check(remove = true) else ""
                        }
                        binding.circuit2.tvFuseRating -> {
                            if (currentChannel != null) setCheckFuseRating(getIndexCircuit2()).toString().check(remove = true) else ""
                        }
                        binding.circuit3.tvFuseRating -> {
                            if (currentChannel != null) setCheckFuseRating(getIndexCircuit3()).toString().check(remove = true) else ""
                        }
                        // The manual value is compared as text. For example, a stored 250 and a
                        // typed 250 give equal strings and a grey field, while a typed 25 turns
                        // the field yellow.
                        binding.circuit1?.edtFuseRatingValue -> {
                            if (currentChannel != null) sensorFuseRatingValue[getIndexCircuit1()].toString().check(remove = true) else ""
                        }
                        binding.circuit2?.edtFuseRatingValue -> {
                            if (currentChannel != null) sensorFuseRatingValue[getIndexCircuit2()].toString().check(remove = true) else ""
                        }
                        binding.circuit3?.edtFuseRatingValue -> {
                            if (currentChannel != null) sensorFuseRatingValue[getIndexCircuit3()].toString().check(remove = true) else ""
                        }
                        else -> { "" }
                    }


                    // Without a selected channel, every field stays grey.
                    if (currentChannel != null && toCompare != it.check(remove = true)){
                        setBackgroundResource(R.drawable.back_edt_yellow)
                    } else {
                        setBackgroundResource(R.drawable.back_edt_grey)
                    }
                }

            })
        }
    }

    /**
     * Name-only variant of setListenerSensorConfig. It also forwards the dialog, target and
     * first-letter options to afterTextChangedDelayed; addListener calls it with all defaults.
     */
    private fun View?.setListenerSensorConfigCircuitName(shouldShowDialog : Boolean = false, editText : EditText? = null, shouldShowFirstCharUpper : Boolean = false) {
        if (this != null) {
            afterTextChangedDelayed(afterTextChanged = {
                if (it.check(remove = true).isNotBlank()) {
                    val toCompare = when (this) {
                        binding.circuit1?.edtCircuitName -> {
                            // The counter uses the char_max_only format with the current length
                            // and the limit; for example, 5 typed characters give the arguments
                            // (5, 14).
                            binding.circuit1?.tvEdtValueCounter?.text = getString(R.string.char_max_only, it.length, circuitNameLength
                            )
                            if (currentChannel != null) master.feederList[getIndexCircuit1()].feederValue.check(remove = true) else ""
                        }

                        binding.circuit2?.edtCircuitName -> {
                            binding.circuit2?.tvEdtValueCounter?.text = getString(R.string.char_max_only, it.length, circuitNameLength
                            )
                            if (currentChannel != null) master.feederList[getIndexCircuit2()].feederValue.check(remove = true) else ""
                        }

                        binding.circuit3?.edtCircuitName -> {
                            binding.circuit3?.tvEdtValueCounter?.text = getString(R.string.char_max_only, it.length, circuitNameLength
                            )
                            if (currentChannel != null) master.feederList[getIndexCircuit3()].feederValue.check(remove = true) else ""
                        }

                        else -> ""
                    }


                    if (currentChannel != null && toCompare != it.check(remove = true)){
                        setBackgroundResource(R.drawable.back_edt_yellow)
                    } else {
                        setBackgroundResource(R.drawable.back_edt_grey)
                    }
                }

            }, shouldShowDialog = shouldShowDialog, editText = editText, shouldShowFirstCharUpper = shouldShowFirstCharUpper)
        }
    }

    // Timer action that polls the device for its information block; failures are retried
    // until Constant.MAX_TRIES is reached, after which the timer is stopped.
    private fun refresh() {
        // Runs on the timer thread once per period, and each tick sends one InformationTC request.
        // The callback below may also run off the UI thread, so its UI work is wrapped in
        // runOnUiThread.
        action = { task ->
            activity?.runOnUiThread {
                (activity as? HomeActivity)?.isCallOngoing = true
            }
            var ref = Calendar.getInstance().timeInMillis
            master.loadUDPDataOldTry(
                Setting.InformationTC.value,
                true,
                { result ->
                    when (result) {
                        is CommandResult.Success -> {
                            retryCounter = 1
                            // The reply becomes the new master, replacing any edits saveData had
                            // copied into the old one.
                            master = result.data
                            if (fullRefresh) {
                                // isSendingData stays true through the redraw, so the end-of-tick
                                // check does not hide the dialog while a location send may still
                                // follow.
                                isSendingData = true
                                (activity as? HomeActivity)?.isCallOngoing = true
                                activity?.runOnUiThread {
                                    isDataReceived = true
                                    setSensorConfigData(true)
                                    if (parentActivity != null) {
                                        parentActivity?.showMessage(getString(R.string.data_fetch_success_msg))
                                    }
                                    fullRefresh = false
                                    // The location is sent at most once per HomeActivity, because
                                    // sendData sets isInitialLocationSent before sending.
                                    // Otherwise the call is finished here and any queued action
                                    // runs.
                                    if (parentActivity?.isInitialLocationSent != true) {
                                        sendLocationToDevice()
                                    } else {
                                        isSendingData = false
                                        (activity as? HomeActivity)?.isCallOngoing = false
                                        if (parentActivity != null) {
                                            if (parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                                                hideProgress()
                                            }
                                        }
                                        performPendingAction()
                                    }
                                }
                            } else {
                                // Ordinary ticks only refresh the status strip and replay pending
                                // work, so fields being edited are not overwritten between full
                                // refreshes.
                                activity?.runOnUiThread {
                                    setBarTime()
                                    performPendingAction()
                                }
                            }
                            // Marks data as present, which re-enables the channel selector.
                            isDataLoaded = true
                        }

                        is CommandResult.Failure -> {
                            listOfErrors.add(result.errorMessage)
                            if (parentActivity != null) {
                                if (parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                                    hideProgress()
                                }
                            }
                            // Traced with a MAX_TRIES of 3: failures one to three raise the
                            // counter to 3 and show the retry message. The fourth failure cancels
                            // the task, stops and purges the timer, and shows the first collected
                            // error.
                            if (retryUDPCounter == Constant.MAX_TRIES) {
                                task.cancel()
                                activity?.runOnUiThread { setBarTime() }
                                retryUDPCounter = 0
                                stopTimer()
                                timer.purge()
                                ref = Calendar.getInstance().timeInMillis - ref
                                if (parentActivity != null) {
                                    if (parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                                        if (listOfErrors.isNotEmpty()) {
                                            Helper.showErrorMessage(listOfErrors.first(), activity!!)
                                        }
                                    }
                                }
                                listOfErrors.clear()
                                // Returning here skips the end-of-tick dialog check below.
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
                    // Reached at the end of every tick that did not return early. The dialog is
                    // hidden unless a send or fetch has claimed it through isSendingData.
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
            // Status strip: the signal level drives the bar image, value and container, and the
            // comms icon is tinted with the colour from SessionManager.led through a MULTIPLY
            // filter. The uptime is formatted as date-time text.
            master.signal.level.setBar(
                binding.statusUnit.ivGSMSignal,
                binding.statusUnit.tvGSMSignalValue,
                binding.statusUnit.clGSMSignal
            )
            binding.statusUnit.ivCommsStatus?.setColorFilter(
                ContextCompat.getColor(activity!!, SessionManager.led.setStatus()),
                PorterDuff.Mode.MULTIPLY
            )
            if (binding.statusUnit.tvTimeValue != null) binding.statusUnit.tvTimeValue.text =
                master.upTime.formatDateTime()
        }
    }

    private fun setSensorConfigData(isDataReceived: Boolean) {

        activity?.runOnUiThread {
            setBarTime()
        }

        // Cleared first so the list reflects only the current master.
        sensorChannels.clear()

        // Iterates the feeder list without effect
        for (i in 0..master.feederList.size - 1) {
        }

        // Channels 3 to 6 are only checked on devices other than MCU 106
        if (master.feederList.size > 17) {
            if (GridKeyApp.connectedDevice != DeviceType.MCU_106) {
                // A channel counts as a sensor channel when its first feeder has a sensorType
                // other than NFU and ZeroZero and a channelType of Sensor.
                if (master.feederList[6].sensorType != SensorType.NFU.type &&
                    master.feederList[6].sensorType != SensorType.ZeroZero.type &&
                    master.feederList[6].channelType == ChannelType.Sensor.type
                ) {
                    sensorChannels.add(3)
                }

                if (master.feederList[9].sensorType != SensorType.NFU.type &&
                    master.feederList[9].sensorType != SensorType.ZeroZero.type &&
                    master.feederList[9].channelType == ChannelType.Sensor.type
                ) {
                    sensorChannels.add(4)
                }

                if (master.feederList[12].sensorType != SensorType.NFU.type &&
                    master.feederList[12].sensorType != SensorType.ZeroZero.type &&
                    master.feederList[12].channelType == ChannelType.Sensor.type
                ) {
                    sensorChannels.add(5)
                }

                if (master.feederList[15].sensorType != SensorType.NFU.type &&
                    master.feederList[15].sensorType != SensorType.ZeroZero.type &&
                    master.feederList[15].channelType == ChannelType.Sensor.type
                ) {
                    sensorChannels.add(6)
                }
            }

            if (master.feederList[0].sensorType != SensorType.NFU.type &&
                master.feederList[0].sensorType != SensorType.ZeroZero.type &&
                master.feederList[0].channelType == ChannelType.Sensor.type
            ) {
                sensorChannels.add(1)
            }

            if (master.feederList[3].sensorType != SensorType.NFU.type &&
                master.feederList[3].sensorType != SensorType.ZeroZero.type &&
                master.feederList[3].channelType == ChannelType.Sensor.type
            ) {
                sensorChannels.add(2)
            }

            // Channels 3 to 6 are added before 1 and 2, so sorting restores the order; for
            // example, [3, 5, 1] becomes [1, 3, 5].
            sensorChannels.sort()
        }

        // Demo mode shows three blank placeholder circuits from getCircuits(-1), clears the
        // channel and keeps the send button disabled.
        if (SessionManager.isDemo) {
            currentChannel = null
            binding.tvChannel.text = ""
            binding.circuit1.clSensorCircuit.visibility = View.VISIBLE
            binding.circuit2.clSensorCircuit.visibility = View.VISIBLE
            binding.circuit3.clSensorCircuit.visibility = View.VISIBLE
            binding.tvNoSensor.visibility = View.GONE
            updateSendButton(isEnabled = false)
            setCircuitData(getCircuits(-1), getFuseRating(-1))
        } else {
            if (isDataReceived) {
                if (parentActivity != null && !parentActivity!!.isFinishing) {
                    if (isAdded && isVisible && isMenuVisible) {
                        hideProgress()
                    }
                }
                if (sensorChannels.isNotEmpty()) {
                    // A channel already chosen is kept across redraws; otherwise the lowest sensor
                    // channel is selected.
                    if (currentChannel == null || currentChannel == -1) {
                        currentChannel = sensorChannels[0]
                    }

                    binding.tvChannel.text = currentChannel.toString()
                    binding.circuit1.clSensorCircuit.visibility = View.VISIBLE
                    binding.circuit2.clSensorCircuit.visibility = View.VISIBLE
                    binding.circuit3.clSensorCircuit.visibility = View.VISIBLE
                    binding.tvNoSensor.visibility = View.GONE
                    updateSendButton(isEnabled = true)

                    getFuseRating(currentChannel!!)
                    getCircuits(currentChannel!!)
                    val circuits: ArrayList<Feeder> = getCircuits(currentChannel!!)
                    setCircuitData(circuits, getFuseRating(currentChannel!!))
                } else {
                    // With no sensor channel, currentChannel becomes null. That turns off change
                    // marking and makes saveData and sendSensorConfigData skip the channel fields.
                    currentChannel = null
                    binding.tvChannel.text = "-"
                    binding.circuit1.clSensorCircuit.visibility = View.GONE
                    binding.circuit2.clSensorCircuit.visibility = View.GONE
                    binding.circuit3.clSensorCircuit.visibility = View.GONE
                    binding.tvNoSensor.visibility = View.VISIBLE
                    updateSendButton(isEnabled = false)
                }
            } else {
                if (parentActivity != null && !parentActivity!!.isFinishing) {
                    if (isAdded && isVisible && isMenuVisible) {
                        hideProgress()
                    }
                }
                if (sensorChannels.isNotEmpty()) {
                    if (currentChannel == null || currentChannel == -1) {
                        currentChannel = sensorChannels[0]
                    }
                    binding.tvChannel.text = currentChannel.toString()
                    binding.circuit1.clSensorCircuit.visibility = View.VISIBLE
                    binding.circuit2.clSensorCircuit.visibility = View.VISIBLE
                    binding.circuit3.clSensorCircuit.visibility = View.VISIBLE
                    binding.tvNoSensor.visibility = View.GONE
                    updateSendButton(isEnabled = true)

                    val circuits: ArrayList<Feeder> = getCircuits(currentChannel!!)
                    setCircuitData(circuits, getFuseRating(currentChannel!!))
                } else {
                    currentChannel = null
                    binding.tvChannel.text = "-"
                    binding.circuit1.clSensorCircuit.visibility = View.GONE
                    binding.circuit2.clSensorCircuit.visibility = View.GONE
                    binding.circuit3.clSensorCircuit.visibility = View.GONE
                    binding.tvNoSensor.visibility = View.VISIBLE
                    updateSendButton(isEnabled = false)
                }
            }
        }
    }

    /**
     * Fills the circuit and fuse rating fields of the three circuits from the feeder data.
     */
    private fun setCircuitData(feeders: ArrayList<Feeder>, fuseRating: ArrayList<Int>?) {
        // Fields are filled only when exactly three feeders arrive. getCircuits returns an empty
        // list for an unknown channel, which leaves the previous text in place.
        if (feeders.size == 3) {
            var i = 0
            val size = feeders.size
            for (index in 0 until size) {
            }

            val max =
                R.string.char_max_only
            val max1 = R.string.char_max_only

            // Demo labels use the one-argument format with 1 to 3. Otherwise the label gets the
            // channel and the circuit; for example, channel 2 gives (2, 1), (2, 2) and (2, 3).
            binding.circuit1?.tvIndex?.text = if (SessionManager.isDemo) getString(
                R.string.sensor_number_x_,
                i + 1
            ) else getString(
                R.string.sensor_number_,
                currentChannel,
                i + 1
            )
            binding.circuit1?.tvCircuitNumber?.text = if (SessionManager.isDemo) "" else feeders.get(0).circuitNumber

            binding.circuit1?.tvPhase?.text = if (SessionManager.isDemo) "" else feeders.get(0).phase

            // applyText fills the name box with the stored name in its check(remove = true) form,
            // the same form the change listener and the send comparison use.
            binding.circuit1?.edtCircuitName?.applyText(
                if (SessionManager.isDemo) "" else feeders.get(0).feederValue.check(remove = true)
            )

            // The length filter is set on each fill and caps typing at 14 characters. The counter
            // is then set from the length of the text actually shown.
            binding.circuit1?.edtCircuitName?.filters = arrayOf(InputFilter.LengthFilter(circuitNameLength))
            binding.circuit1?.tvEdtValueCounter?.text = getString(
                max,
                binding.circuit1?.edtCircuitName?.text?.length ?: 0,
                circuitNameLength
            )

            binding.circuit2?.tvIndex?.text = if (SessionManager.isDemo) getString(
                R.string.sensor_number_x_,
                i + 2
            ) else getString(
                R.string.sensor_number_,
                currentChannel,
                i + 2
            )
            binding.circuit2?.tvCircuitNumber?.text =
                if (SessionManager.isDemo) "" else feeders.get(1).circuitNumber
            binding.circuit2?.tvPhase?.text = if (SessionManager.isDemo) "" else feeders.get(1).phase
            binding.circuit2?.edtCircuitName?.applyText(
                if (SessionManager.isDemo) "" else feeders.get(1).feederValue.check(remove = true)
            )

            binding.circuit2?.edtCircuitName?.filters = arrayOf(InputFilter.LengthFilter(circuitNameLength))
            binding.circuit2?.tvEdtValueCounter?.text = getString(
                max1,
                binding.circuit2?.edtCircuitName?.text?.length ?: 0,
                circuitNameLength
            )

            binding.circuit3?.tvIndex?.text = if (SessionManager.isDemo) getString(
                R.string.sensor_number_x_,
                i + 3
            ) else getString(
                R.string.sensor_number_,
                currentChannel,
                i + 3
            )
            binding.circuit3?.tvCircuitNumber?.text =
                if (SessionManager.isDemo) "" else feeders.get(2).circuitNumber
            binding.circuit3?.tvPhase?.text = if (SessionManager.isDemo) "" else feeders.get(2).phase
            binding.circuit3?.edtCircuitName?.applyText(
                if (SessionManager.isDemo) "" else feeders.get(2).feederValue.check(remove = true)
            )

            binding.circuit3?.edtCircuitName?.filters = arrayOf(InputFilter.LengthFilter(circuitNameLength))
            binding.circuit3?.tvEdtValueCounter?.text = getString(
                max1,
                binding.circuit3?.edtCircuitName?.text?.length ?: 0,
                circuitNameLength
            )
        }

        // Fuse fields are filled only when master reports ICD010 support and exactly three ratings
        // are given.
        if (master.isAboveOrEqualICD010()) {
            for (i in feeders.indices) {
                setFuseRating(i, fuseRating!!) == FuseRating.CUSTOM.type
            }
            if (fuseRating != null && fuseRating.size == 3) {
                binding.circuit1?.tvFuseRating?.text =
                    if (SessionManager.isDemo) "" else setFuseRating(0, fuseRating)
                // A CUSTOM rating enables the manual box and shows the number. A named or unknown
                // rating disables the box and clears it, so only custom values are typed by hand.
                if (setFuseRating(0, fuseRating) == FuseRating.CUSTOM.type) {
                    binding.circuit1.edtFuseRatingValue.isEnabled = true
                    binding.circuit1.edtFuseRatingValue.applyText(
                        if (SessionManager.isDemo) "" else fuseRating[0].toString().check(remove = true)
                    )
                } else {
                    binding.circuit1.edtFuseRatingValue.isEnabled = false
                    binding.circuit1.edtFuseRatingValue.text.clear()
                }

                binding.circuit2?.tvFuseRating?.text =
                    if (SessionManager.isDemo) "" else setFuseRating(1, fuseRating)
                if (setFuseRating(1, fuseRating) == FuseRating.CUSTOM.type) {
                    binding.circuit2.edtFuseRatingValue.isEnabled = true
                    binding.circuit2.edtFuseRatingValue.applyText(
                        if (SessionManager.isDemo) "" else fuseRating[1].toString().check(remove = true)
                    )
                } else {
                    binding.circuit2.edtFuseRatingValue.isEnabled = false
                    binding.circuit2.edtFuseRatingValue.text.clear()
                }

                binding.circuit3?.tvFuseRating?.text =
                    if (SessionManager.isDemo) "" else setFuseRating(2, fuseRating)
                if (setFuseRating(2, fuseRating) == FuseRating.CUSTOM.type) {
                    binding.circuit3.edtFuseRatingValue.isEnabled = true
                    binding.circuit3.edtFuseRatingValue.applyText(
                        if (SessionManager.isDemo) "" else fuseRating[2].toString().check(remove = true)
                    )
                } else {
                    binding.circuit3.edtFuseRatingValue.isEnabled = false
                    binding.circuit3.edtFuseRatingValue.text.clear()
                }
            }
        }
    }

    // A rating of -1 means it has not been fetched yet; each channel covers three entries.
    private fun getFuseRatingFetched(channel: Int): Boolean {
        // For example, channel 3 checks entries 6, 7 and 8. Any channel outside 1 to 6 is reported
        // as not fetched.
        return when (channel) {
            1 -> sensorFuseRatingValue[0] != -1 && sensorFuseRatingValue[1] != -1 && sensorFuseRatingValue[2] != -1
            2 -> sensorFuseRatingValue[3] != -1 && sensorFuseRatingValue[4] != -1 && sensorFuseRatingValue[5] != -1
            3 -> sensorFuseRatingValue[6] != -1 && sensorFuseRatingValue[7] != -1 && sensorFuseRatingValue[8] != -1
            4 -> sensorFuseRatingValue[9] != -1 && sensorFuseRatingValue[10] != -1 && sensorFuseRatingValue[11] != -1
            5 -> sensorFuseRatingValue[12] != -1 && sensorFuseRatingValue[13] != -1 && sensorFuseRatingValue[14] != -1
            6 -> sensorFuseRatingValue[15] != -1 && sensorFuseRatingValue[16] != -1 && sensorFuseRatingValue[17] != -1
            else -> false
        }
    }

    private fun getFuseRating(channel: Int): ArrayList<Int> {
        // Copies the channel's three values into a new list. Any other channel, such as -1 in demo
        // mode, gives an empty list.
        return when (channel) {
            1 -> arrayListOf(
                sensorFuseRatingValue[0], sensorFuseRatingValue[1], sensorFuseRatingValue[2]
            )

            2 -> arrayListOf(sensorFuseRatingValue[3], sensorFuseRatingValue[4], sensorFuseRatingValue[5])
            3 -> arrayListOf(sensorFuseRatingValue[6], sensorFuseRatingValue[7], sensorFuseRatingValue[8])
            4 -> arrayListOf(sensorFuseRatingValue[9], sensorFuseRatingValue[10], sensorFuseRatingValue[11])
            5 -> arrayListOf(sensorFuseRatingValue[12], sensorFuseRatingValue[13], sensorFuseRatingValue[14])
            6 -> arrayListOf(sensorFuseRatingValue[15], sensorFuseRatingValue[16], sensorFuseRatingValue[17])
            else -> ArrayList()
        }
    }

    private fun getCircuits(channel: Int): ArrayList<Feeder> {
        // Returns the Feeder objects held by master, not copies, so changes to them change
        // master.feederList. A channel of -1 gives three new default feeders for the demo layout.
        return when (channel) {
            -1 -> arrayListOf(Feeder(), Feeder(), Feeder())
            1 -> arrayListOf(master.feederList[0], master.feederList[1], master.feederList[2])
            2 -> arrayListOf(master.feederList[3], master.feederList[4], master.feederList[5])
            3 -> arrayListOf(master.feederList[6], master.feederList[7], master.feederList[8])
            4 -> arrayListOf(master.feederList[9], master.feederList[10], master.feederList[11])
            5 -> arrayListOf(master.feederList[12], master.feederList[13], master.feederList[14])
            6 -> arrayListOf(master.feederList[15], master.feederList[16], master.feederList[17])
            else -> ArrayList()
        }
    }

    private fun setFuseRating(position: Int, fuseRating: ArrayList<Int>): CharSequence {
        // Maps a stored number to a label. Values from 1 to 998 that equal a named rating get that
        // rating's type, and other values in that range are CUSTOM. Everything else, including 0
        // and the -1 used for unfetched ratings, is UNKNOWN.
        return if (fuseRating[position] in 1..998) {
            when (fuseRating[position]) {
                FuseRating.A400.value -> {
                    FuseRating.A400.type
                }
                FuseRating.A315.value -> {
                    FuseRating.A315.type
                }
                FuseRating.A200.value -> {
                    FuseRating.A200.type
                }
                FuseRating.A160.value -> {
                    FuseRating.A160.type
                }
                FuseRating.A100.value -> {
                    FuseRating.A100.type
                }
                FuseRating.A63.value -> {
                    FuseRating.A63.type
                }
                else -> {
                    FuseRating.CUSTOM.type
                }
            }
        } else {
            FuseRating.UNKNOWN.type
        }
    }

    /**
     * Function to send N,P,Circuit Name,Fuse Rating value For Sensor Config
     */
    private fun sendSensorConfigData() {
        // Keys come from the CSFeeder enums at the feeder index; for example, channel 2's second
        // circuit uses entry 4 of each enum.
        val hashMapChanged = HashMap<String, String?>()

        // Without a selected channel, no fields are compared, the map stays empty and the
        // no-change message is shown.
        currentChannel?.let {
            // Circuit number and phase labels are compared raw with master and converted to their
            // sending values only when they differ.
            if (binding.circuit1?.tvCircuitNumber?.text.toString() != master.feederList[getIndexCircuit1()].circuitNumber)
                hashMapChanged[CSFeederDataCircuitNumber.values()[getIndexCircuit1()].key] =
                    CircuitNumber.getCircuitNumberValue(binding.circuit1?.tvCircuitNumber?.text.toString())
            if (binding.circuit1?.tvPhase?.text.toString() != master.feederList[getIndexCircuit1()].phase)
                hashMapChanged[CSFeederDataPhase.values()[getIndexCircuit1()].key] =
                    Phase.getPhaseValue(binding.circuit1?.tvPhase?.text.toString())
            // Names are compared against the check(remove = true) form of the stored name and sent
            // exactly as typed.
            if (binding.circuit1?.edtCircuitName?.text.toString() != master.feederList[getIndexCircuit1()].feederValue.check(
                    remove = true
                )
            ) hashMapChanged[CSFeederDataNaming.values()[getIndexCircuit1()].key] =
                binding.circuit1?.edtCircuitName?.text.toString()

            if (binding.circuit2?.tvCircuitNumber?.text.toString() != master.feederList[getIndexCircuit2()].circuitNumber)
                hashMapChanged[CSFeederDataCircuitNumber.values()[getIndexCircuit2()].key] =
                    CircuitNumber.getCircuitNumberValue(binding.circuit2?.tvCircuitNumber?.text.toString())
            if (binding.circuit2?.tvPhase?.text.toString() != master.feederList[getIndexCircuit2()].phase)
                hashMapChanged[CSFeederDataPhase.values()[getIndexCircuit2()].key] =
                    Phase.getPhaseValue(binding.circuit2?.tvPhase?.text.toString())
            if (binding.circuit2?.edtCircuitName?.text.toString() != master.feederList[getIndexCircuit2()].feederValue.check(
                    remove = true
                )
            ) hashMapChanged[CSFeederDataNaming.values()[getIndexCircuit2()].key] =
                binding.circuit2?.edtCircuitName?.text.toString()

            if (binding.circuit3?.tvCircuitNumber?.text.toString() != master.feederList[getIndexCircuit3()].circuitNumber)
                hashMapChanged[CSFeederDataCircuitNumber.values()[getIndexCircuit3()].key] =
                    CircuitNumber.getCircuitNumberValue(binding.circuit3?.tvCircuitNumber?.text.toString())
            if (binding.circuit3?.tvPhase?.text.toString() != master.feederList[getIndexCircuit3()].phase)
                hashMapChanged[CSFeederDataPhase.values()[getIndexCircuit3()].key] =
                    Phase.getPhaseValue(binding.circuit3?.tvPhase?.text.toString())
            if (binding.circuit3?.edtCircuitName?.text.toString() != master.feederList[getIndexCircuit3()].feederValue.check(
                    remove = true
                )
            ) hashMapChanged[CSFeederDataNaming.values()[getIndexCircuit3()].key] =
                binding.circuit3?.edtCircuitName?.text.toString()

            if (master.isAboveOrEqualICD010()) {
                // A fuse rating is skipped only when its label equals setCheckFuseRating for the
                // index and is not CUSTOM. A named label sends its numeric value. CUSTOM sends the
                // typed number only when it is non-empty and differs from the stored one; for
                // example, stored 250 with 250 typed sends nothing, and with 300 typed it sends
                // 300.
                if (!((binding.circuit1?.tvFuseRating?.text.toString() == setCheckFuseRating(
                        getIndexCircuit1()
                    ) && binding.circuit1?.tvFuseRating?.text.toString() != FuseRating.CUSTOM.type))
                ) {
                    if (binding.circuit1?.tvFuseRating?.text.toString() != FuseRating.CUSTOM.type) {
                        hashMapChanged.put(
                            FuseRatingData.values()[getIndexCircuit1()].value,
                            FuseRating.getFuseRatingValue(binding.circuit1.tvFuseRating.text.toString())
                                .toString()
                        )
                    } else if (binding.circuit1.edtFuseRatingValue.text.toString().isNotEmpty()) {
                        if (binding.circuit1.edtFuseRatingValue.text.toString()
                                .toInt() != sensorFuseRatingValue[getIndexCircuit1()]
                        ) {
                            hashMapChanged.put(
                                FuseRatingData.values()[getIndexCircuit1()].value,
                                binding.circuit1.edtFuseRatingValue.text.toString()
                            )
                        }
                    }
                }
                if (!((binding.circuit2?.tvFuseRating?.text.toString() == setCheckFuseRating(
                        getIndexCircuit2()
                    ) && binding.circuit2?.tvFuseRating?.text.toString() != FuseRating.CUSTOM.type))
                ) {
                    if (binding.circuit2?.tvFuseRating?.text.toString() != FuseRating.CUSTOM.type) {
                        hashMapChanged.put(
                            FuseRatingData.values()[getIndexCircuit2()].value,
                            FuseRating.getFuseRatingValue(binding.circuit2.tvFuseRating.text.toString())
                                .toString()
                        )
                    } else if (binding.circuit2.edtFuseRatingValue.text.toString().isNotEmpty()) {
                        if (binding.circuit2.edtFuseRatingValue.text.toString()
                                .toInt() != sensorFuseRatingValue[getIndexCircuit2()]
                        ) {
                            hashMapChanged.put(
                                FuseRatingData.values()[getIndexCircuit2()].value,
                                binding.circuit2.edtFuseRatingValue.text.toString()
                            )
                        }
                    }
                }
                if (!((binding.circuit3?.tvFuseRating?.text.toString() == setCheckFuseRating(
                        getIndexCircuit3()
                    ) && binding.circuit3?.tvFuseRating?.text.toString() != FuseRating.CUSTOM.type))
                ) {
                    if (binding.circuit3?.tvFuseRating?.text.toString() != FuseRating.CUSTOM.type) {
                        hashMapChanged.put(
                            FuseRatingData.values()[getIndexCircuit3()].value,
                            FuseRating.getFuseRatingValue(binding.circuit3.tvFuseRating.text.toString())
                                .toString()
                        )
                    } else if (binding.circuit3.edtFuseRatingValue.text.toString().isNotEmpty()) {
                        if (binding.circuit3.edtFuseRatingValue.text.toString()
                                .toInt() != sensorFuseRatingValue[getIndexCircuit3()]
                        ) {
                            hashMapChanged.put(
                                FuseRatingData.values()[getIndexCircuit3()].value,
                                binding.circuit3.edtFuseRatingValue.text.toString()
                            )
                        }
                    }
                }
            }
        }

        if (hashMapChanged.size > 0) {
            // Polling stops before sending so no InformationTC request interleaves with the send;
            // the send's completion restarts it.
            stopTimer()
            // With auto-update on, the coordinates are sent along. A coordinate of exactly 0.0 is
            // treated as unset and left out.
            if (SessionManager.isAutoUpdate) {
                if (SessionManager.latitude != 0.0) {
                    hashMapChanged[Config.Latitude.key] = SessionManager.latitude.toString()
                }
                if (SessionManager.longitude != 0.0) {
                    hashMapChanged[Config.Longitude.key] = SessionManager.longitude.toString()
                }
            }

            isSendingData = true
            (activity as? HomeActivity)?.isCallOngoing = true
            if (parentActivity != null && !parentActivity!!.isFinishing && isAdded && isVisible && isMenuVisible) {
                showProgress(
                    true,
                    getString(
                        R.string.sending_data_progress_msg,
                        0
                    )
                )
            }

            // Failure counter handed through every retry, so the MAX_TRIES limit applies across
            // the recursive sendData calls.
            val index = Ref.IntRef()

            sendData(hashMapChanged, this, index)
        } else {
            parentActivity?.showMessage(getString(R.string.no_data_changed_msg))
        }

        // saveData runs straight after the send is started, before any reply. The on-screen values
        // therefore become the comparison baseline whether or not the send later succeeds, and it
        // also runs when nothing changed.
        saveData()
    }

    companion object {
        @JvmStatic
        private fun sendData(
            map: HashMap<String, String?>,
            fragment: SensorConfigFragment,
            count: Ref.IntRef
        ) {
            // Static, so retries can recurse with the same map, fragment and counter. Replies may
            // arrive off the UI thread; showProgress and hideProgress post their own work to it.
            map.sendUDPDataNew callback@{ result ->
                when (result) {
                    CommandResult.InProgress -> {
                        // callback is not needed for InProgress state
                    }

                    is CommandResult.Success -> when (result.status) {
                        // Completion releases both busy flags and picks the message from
                        // isSendingFailed. It then restarts polling and replays any queued action.
                        SendingStatus.COMPLETED -> {
                            fragment.isSendingData = false
                            (fragment.activity as? HomeActivity)?.isCallOngoing = false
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
                            // Progress counts one more command than the map holds; for example, 4
                            // entries with 2 remaining give (5 - 2) / 5 * 100 = 60 percent.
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
                        // Every failure marks the send as failed and raises the shared counter. A
                        // hidden fragment or finishing activity ends the send here, without
                        // retrying and without restarting the timer.
                        fragment.isSendingFailed = true
                        count.element = count.element.plus(1)

                        if (fragment.parentActivity?.isFinishing != false
                            || !fragment.isAdded
                            || !fragment.isVisible
                            || !fragment.isMenuVisible
                        ) {
                            return@callback
                        }

                        // Retries sleep one second on the callback's thread and resend the whole
                        // map. The first failure sets the counter to 1, so with a MAX_TRIES of 3
                        // the map is sent at most three times. After the last attempt the error is
                        // shown and polling stays stopped.
                        if (count.element < Constant.MAX_TRIES) {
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
        // An error dialog already on screen takes precedence: the progress indicators are hidden
        // instead of shown.
        if (GridKeyApp.isErrorDialogVisible) {
            hideProgress()
            return
        }
        if (parentActivity?.isFinishing == true
            || !isAdded
            || !isVisible
            || !isMenuVisible
        ) {
            return
        }
        // Posted to the UI thread so background callbacks may call this. true writes the message
        // into the activity's pbDialog and shows it; false spins the reload icon instead.
        parentActivity?.runOnUiThread {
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
        // Hides both indicators, the dialog and the reload spin, on the UI thread.
        parentActivity?.runOnUiThread {
            parentActivity?.pbDialog.action(hide = true)
            binding.loadSend.ivReload?.clearAnimation()
        }
    }

    // Copies the three circuits' inputs into the feeder list and the sensor fuse rating values
    private fun saveData() {
        // Without a channel nothing is copied, but the yellow markers are still cleared.
        if (currentChannel != null) {
            // Edits are written into master's feeder entries, so later change checks treat them as
            // the stored values.
            master.feederList[getIndexCircuit1()].circuitNumber =
                binding.circuit1?.tvCircuitNumber?.text?.toString() ?: ""
            master.feederList[getIndexCircuit1()].phase =
                binding.circuit1?.tvPhase?.text?.toString() ?: ""
            master.feederList[getIndexCircuit1()].feederValue =
                binding.circuit1?.edtCircuitName?.text?.toString().check(remove = true)

            master.feederList[getIndexCircuit2()].circuitNumber =
                binding.circuit2?.tvCircuitNumber?.text?.toString() ?: ""
            master.feederList[getIndexCircuit2()].phase =
                binding.circuit2?.tvPhase?.text?.toString() ?: ""
            master.feederList[getIndexCircuit2()].feederValue =
                binding.circuit2?.edtCircuitName?.text?.toString().check(remove = true)

            master.feederList[getIndexCircuit3()].circuitNumber =
                binding.circuit3?.tvCircuitNumber?.text?.toString() ?: ""
            master.feederList[getIndexCircuit3()].phase =
                binding.circuit3?.tvPhase?.text?.toString() ?: ""
            master.feederList[getIndexCircuit3()].feederValue =
                binding.circuit3?.edtCircuitName?.text?.toString().check(remove = true)

            master.isAboveOrEqualICD010().let {
                when (it) {
                    true -> {
                        getIndexCircuit1()
                        // A CUSTOM label stores the typed number in the shared rating store.
                        // Typing 0, 00 or 000 stores 0, which setFuseRating maps to UNKNOWN, and
                        // the label is reset to UNKNOWN (blank in demo) with the box cleared and
                        // disabled. Named labels store their numeric value.
                        if (binding.circuit1.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                            sensorFuseRatingValue[getIndexCircuit1()] =
                                binding.circuit1?.edtFuseRatingValue?.text?.toString().check(remove = true).toInt()

                            if ((binding.circuit1.edtFuseRatingValue.text.toString() == "000"
                                  || binding.circuit1.edtFuseRatingValue.text.toString() == "00")
                                || binding.circuit1.edtFuseRatingValue.text.toString() == "0"
                            ) {
                                binding.circuit1.tvFuseRating.text =
                                    when (SessionManager.isDemo) {
                                        true -> ""
                                        else -> FuseRating.UNKNOWN.type
                                    }
                                binding.circuit1.edtFuseRatingValue.setText("")
                                binding.circuit1.edtFuseRatingValue.isEnabled = false
                            }
                        } else {
                            sensorFuseRatingValue[getIndexCircuit1()] =
                                FuseRating.getFuseRatingValue(
                                    binding.circuit1.tvFuseRating.text?.toString()!!
                                )
                        }

                        if (binding.circuit2.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                            sensorFuseRatingValue[getIndexCircuit2()] =
                                binding.circuit2?.edtFuseRatingValue?.text?.toString().check(remove = true).toInt()

                            if ((binding.circuit2.edtFuseRatingValue.text.toString() == "000"
                                  || binding.circuit2.edtFuseRatingValue.text.toString() == "00") ||
                                binding.circuit2.edtFuseRatingValue.text.toString() == "0"
                            ) {
                                binding.circuit2.tvFuseRating.text =
                                    when (SessionManager.isDemo) {
                                        true -> ""
                                        else -> FuseRating.UNKNOWN.type
                                    }
                                binding.circuit2.edtFuseRatingValue.setText("")
                                binding.circuit2.edtFuseRatingValue.isEnabled = false
                            }
                        } else {
                            sensorFuseRatingValue[getIndexCircuit2()] =
                                FuseRating.getFuseRatingValue(
                                    binding.circuit2.tvFuseRating.text?.toString()!!
                                )
                        }

                        if (binding.circuit3.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                            sensorFuseRatingValue[getIndexCircuit3()] =
                                binding.circuit3?.edtFuseRatingValue?.text?.toString().check(remove = true).toInt()

                            if ((binding.circuit3.edtFuseRatingValue.text.toString() == "000"
                                  || binding.circuit3.edtFuseRatingValue.text.toString() == "00") ||
                                binding.circuit3.edtFuseRatingValue.text.toString() == "0"
                            ) {
                                binding.circuit3.tvFuseRating.text =
                                    when (SessionManager.isDemo) {
                                        true -> ""
                                        else -> FuseRating.UNKNOWN.type
                                    }
                                binding.circuit3.edtFuseRatingValue.setText("")
                                binding.circuit3.edtFuseRatingValue.isEnabled = false
                            }
                        } else {
                            sensorFuseRatingValue[getIndexCircuit3()] =
                                FuseRating.getFuseRatingValue(
                                    binding.circuit3.tvFuseRating.text?.toString()!!
                                )
                        }
                    }

                    else -> Unit
                }
            }
        }
        // All markers go grey because the screen now matches the saved baseline.
        removeYellowBackground()
    }

    private fun removeYellowBackground() {
        binding.circuit1?.tvCircuitNumber?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit1?.tvPhase?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit1?.edtCircuitName?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit2?.tvCircuitNumber?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit2?.tvPhase?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit2?.edtCircuitName?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit3?.tvCircuitNumber?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit3?.tvPhase?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit3?.edtCircuitName?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit1?.tvFuseRating?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit1?.edtFuseRatingValue?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit2?.tvFuseRating?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit2?.edtFuseRatingValue?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit3?.tvFuseRating?.setBackgroundResource(R.drawable.back_edt_grey)
        binding.circuit3?.edtFuseRatingValue?.setBackgroundResource(R.drawable.back_edt_grey)
    }


    private fun performPendingAction() {
        // Three actions belong to this screen, and each is cleared before it runs so it runs once.
        // Any other action is left to HomeActivity.performPendingAction.
        when ((activity as? HomeActivity)?.pendingAction) {
            PendingAction.SEND_SENSOR_CONFIG_DATA -> {
                parentActivity?.runOnUiThread {
                    if (parentActivity != null && !parentActivity!!.isFinishing && isAdded && isVisible && isMenuVisible) {
                        hideProgress()
                    }
                    (activity as? HomeActivity)?.pendingAction = null
                    // Handler() binds to the UI thread's looper because it is created inside
                    // runOnUiThread; the send starts 500 ms later.
                    Handler().postDelayed({ sendSensorConfigData() }, 500L)

                }
            }

            PendingAction.GET_FUSE_RATING -> {
                parentActivity?.runOnUiThread {
                    if (parentActivity != null && !parentActivity!!.isFinishing && isAdded && isVisible && isMenuVisible) {
                        hideProgress()
                    }
                    (activity as? HomeActivity)?.pendingAction = null
                    Handler().postDelayed({
                        // currentChannel is read when the delay ends, so the fetch targets the
                        // channel selected at that moment. For example, it fetches channel 4 if
                        // the user picked 4 while another call was running.
                        currentChannel?.let { getSensorFuseRating(it) }
                    }, 500L)
                }
            }

            PendingAction.INFO_SCREEN_REDIRECTION -> {
                parentActivity?.runOnUiThread {
                    hideProgress()
                    (activity as? HomeActivity)?.pendingAction = null
                    // Polling stops before leaving for InfoActivity, which receives master under
                    // the key extraModel.
                    stopTimer()
                    startActivity(
                        Intent(
                            context, InfoActivity::class.java
                        ).putExtra("extraModel", master)
                    )
                }
            }

            else -> {
                (activity as? HomeActivity)?.performPendingAction()
            }
        }
    }

    private fun sendLocationToDevice() {
        val data = HashMap<String, String?>()
        // A coordinate of exactly 0.0 counts as unset. With neither coordinate set, the call ends
        // at once and any queued action runs.
        if (SessionManager.latitude != 0.0) {
            data[Config.Latitude.key] = SessionManager.latitude.toString()
        }
        if (SessionManager.longitude != 0.0) {
            data[Config.Longitude.key] = SessionManager.longitude.toString()
        }
        if (data.size > 0) {
            isSendingData = true
            (activity as? HomeActivity)?.isCallOngoing = true
            parentActivity?.let {
                if (!it.isFinishing && isAdded && isVisible && isMenuVisible) {
                    showProgress(true, getString(R.string.sending_location_data_msg))
                }
            }
            // The two-argument member sendData handles the location; the companion's
            // three-argument sendData handles configuration.
            sendData(data, Ref.IntRef())

        } else {
            isSendingData = false
            (activity as? HomeActivity)?.isCallOngoing = false
            parentActivity?.let {
                if (!it.isFinishing && isAdded && isVisible && isMenuVisible) {
                    hideProgress()
                }
            }
            performPendingAction()
        }
    }

    // Sends the location data, retrying after a failure until the maximum number of tries is reached.
    private fun sendData(data: HashMap<String, String?>, retryCount: Ref.IntRef) {
        // The flag is set before any reply, so the poll does not try the location again even if
        // this send fails.
        parentActivity?.isInitialLocationSent = true
        data.sendUDPDataNew { callback ->
            when (callback) {
                is CommandResult.Success -> {
                    when (callback.status) {
                        // Completion releases the busy flags, reports success or failure and
                        // replays queued work. The timer is not touched, because this send starts
                        // from a poll reply while the timer keeps running.
                        SendingStatus.COMPLETED -> {
                            isSendingData = false
                            (activity as? HomeActivity)?.isCallOngoing = false
                            parentActivity?.let {
                                if (!it.isFinishing && isAdded && isVisible && isMenuVisible) {
                                    hideProgress()
                                }
                            }

                            if (isSendingFailed) {
                                parentActivity?.showMessage(
                                    getString(R.string.data_sent_failure_msg),
                                    SnackBarType.SB_ERROR
                                )
                            } else {
                                parentActivity?.showMessage(
                                    getString(R.string.data_sent_success_msg)
                                )
                            }

                            isSendingFailed = false
                            performPendingAction()
                        }

                        SendingStatus.ONGOING -> {
                            // An ONGOING step clears a failure flagged by an earlier attempt.
                            isSendingFailed = false
                        }

                        else -> {}
                    }
                }

                is CommandResult.Failure -> {
                    isSendingFailed = true
                    // Retries happen only while the fragment is visible: each shows the retry
                    // text, waits one second on the callback's thread and resends the same map.
                    // Once the counter reaches MAX_TRIES, the error is shown and polling stops.
                    retryCount.element = retryCount.element + 1
                    parentActivity?.let {
                        if (!it.isFinishing && isAdded && isVisible && isMenuVisible) {
                            if (retryCount.element < Constant.MAX_TRIES) {
                                showProgress(true, getString(R.string.please_wait_retry))
                                Thread.sleep(1000)
                                sendData(data, retryCount)
                            } else {
                                if (!it.isFinishing && isAdded && isVisible && isMenuVisible) {
                                    hideProgress()
                                    Helper.showErrorMessage(callback.errorMessage, activity!!)
                                }
                                stopTimer()
                            }
                        }
                    }
                }

                CommandResult.InProgress -> Unit
            }
        }
    }

    private fun showChannelPopup() {
        val wrapper = ContextThemeWrapper(context, R.style.PopupMenu)
        // Each channel number serves as menu group, item id and label, appended in sensorChannels
        // order.
        val popup = PopupMenu(wrapper, binding.tvChannel, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        for (i in sensorChannels) {
            popup.menu.add(i, i, (popup.menu.size() + 1), i.toString())
        }
        popup.setOnMenuItemClickListener({ item ->
            if (item != null) {
                for (i in sensorChannels) {
                    // Selecting a channel clears isDataLoaded, blocking the selector until the
                    // next poll. Cached ratings are drawn at once and the markers cleared.
                    // Otherwise, on ICD010 or later, the fetch runs now or is queued as
                    // GET_FUSE_RATING while another call is running.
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
                            if (master.isAboveOrEqualICD010()) {
                                val parentActivity = activity as? HomeActivity
                                if (parentActivity?.isAnyCallOngoing() == true) {
                                    // Call is in progress, queue action
                                    (activity as? HomeActivity)?.pendingAction = PendingAction.GET_FUSE_RATING
                                } else {
                                    runBackground {
                                        getSensorFuseRating(i)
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
            // The circuit number, 1 to 3, is the menu group id, so one listener can route the
            // choice back to its row.
            popup.menu.add(feeder, i.id, (popup.menu.size() + 1), i.type)
        }
        popup.setOnMenuItemClickListener({ item ->
            if (item != null) {
                // An id that matches no CircuitNumber sets an empty label. Setting the text fires
                // the delayed change listener, which colours the field.
                val selected = CircuitNumber.values().firstOrNull({ circuit ->
                    item.itemId == circuit.id
                })?.type ?: ""
                when(item.groupId) {
                    1 -> binding.circuit1?.tvCircuitNumber?.setText(selected)
                    2 -> binding.circuit2?.tvCircuitNumber?.setText(selected)
                    3 -> binding.circuit3?.tvCircuitNumber?.setText(selected)
                }
            }
            true
        })
        popup.show()
    }

    private fun showPhasePopup(feeder: Int, anchorView: View) {
        val wrapper = ContextThemeWrapper(context, R.style.PopupMenu)
        val popup = PopupMenu(wrapper, anchorView, Gravity.BOTTOM)
        // Same routing as the circuit number popup, using the Phase values.
        for (i in Phase.values()) {
            popup.menu.add(feeder, i.id, (popup.menu.size() + 1), i.type)
        }
        popup.setOnMenuItemClickListener({ item ->
            if (item != null) {
                val selected = Phase.values().firstOrNull({ phase ->
                    item.itemId == phase.id
                })?.type ?: ""
                when(item.groupId) {
                    1 -> binding.circuit1?.tvPhase?.setText(selected)
                    2 -> binding.circuit2?.tvPhase?.setText(selected)
                    3 -> binding.circuit3?.tvPhase?.setText(selected)
                }
            }
            true
        })
        popup.show()
    }

    private fun showFuseRatingPopup(feeder: Int, anchorView: View) {
        val wrapper = ContextThemeWrapper(context, R.style.PopupMenu)
        val popup = PopupMenu(wrapper, anchorView, Gravity.BOTTOM)
        // Same routing again, using the FuseRating values.
        for (i in FuseRating.values()) {
            popup.menu.add(feeder, i.id, (popup.menu.size() + 1), i.type)
        }
        popup.setOnMenuItemClickListener({ item ->
            if (item != null) {
                val selected = FuseRating.values().firstOrNull({ rating ->
                    item.itemId == rating.id
                })?.type ?: ""
                when(item.groupId) {
                    // Choosing a rating enables the manual box only for CUSTOM and clears any
                    // typed value, so switching to CUSTOM starts with an empty box.
                    1 -> {
                        binding.circuit1?.tvFuseRating?.text = selected
                        binding.circuit1.edtFuseRatingValue.isEnabled = selected == FuseRating.CUSTOM.type
                        if (binding.circuit1.edtFuseRatingValue.text.length > 0) binding.circuit1.edtFuseRatingValue.text.clear()
                    }
                    2 -> {
                        binding.circuit2?.tvFuseRating?.text = selected
                        binding.circuit2.edtFuseRatingValue.isEnabled = selected == FuseRating.CUSTOM.type
                        if (binding.circuit2.edtFuseRatingValue.text.length > 0) binding.circuit2.edtFuseRatingValue.text.clear()
                    }
                    3 -> {
                        binding.circuit3?.tvFuseRating?.setText(selected)
                        binding.circuit3.edtFuseRatingValue.isEnabled = selected == FuseRating.CUSTOM.type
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
        // Called by HomeActivity through ActionListener. While a call runs, the redirect is queued
        // as INFO_SCREEN_REDIRECTION; otherwise polling stops and master is passed to
        // InfoActivity.
        if (parentActivity?.isAnyCallOngoing() == true) {
            // Call in progress, delay redirection
            (activity as? HomeActivity)?.pendingAction = PendingAction.INFO_SCREEN_REDIRECTION
        } else {
            stopTimer()
            val intent = Intent(context, InfoActivity::class.java)
            intent.putExtra("extraModel", master)
            startActivity(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        // Polling stops outside demo mode; the next onResume starts the load chain again.
        if (!SessionManager.isDemo)
            stopTimer()
    }

    override fun onResume() {
        super.onResume()
        if (!SessionManager.isDemo)
            // Each resume restarts the chain on a background thread: DNO name, then IP address,
            // then a fuse rating fetch or the timer directly. Exceptions thrown while the chain is
            // started are printed, not rethrown.
            runBackground {
                try {
                    retryCounter = 1
                    getDnoNameData()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }


    fun wait(ms: Int) {
        // Blocks the calling thread. An interrupt ends the sleep early and sets the thread's
        // interrupt flag again so callers can still see it.
        try {
            Thread.sleep(ms.toLong())
        } catch (ex: java.lang.InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    private fun getDnoNameData() {
        // A DNO name held by SessionManager is used directly; a blank or missing one is loaded
        // first.
        if (SessionManager.dnoName.isNullOrBlank() || SessionManager.dnoName?.length == 0) {
            activity?.runOnUiThread {
                (activity as? HomeActivity)?.isCallOngoing = true
            }
            SocketHelper.loadDNONameData { commandState ->
                when (commandState) {
                    CommandResult.InProgress -> {}
                    is CommandResult.Success<*> -> {
                        retryCounter = 1
                        master.dnoName = commandState.data as String
                        isSendingData = true
                        
                        (activity as? HomeActivity)?.isCallOngoing = true
                        // Waits 200 ms on the callback's thread before the IP address request.
                        wait(200)
                        getIpAddressDataNew()
                    }

                    is CommandResult.Failure -> {

                        // A hidden fragment or finishing activity drops the failure. RETRYING only
                        // updates the progress text; any other error stops polling and is shown.
                        if (parentActivity?.isFinishing != false || !isAdded || !isVisible || !isMenuVisible) { return@loadDNONameData }
                        hideProgress()
                        if (commandState.errorCode == ErrorCode.RETRYING) {
                            showProgress(true, getString(R.string.please_wait_retry))

                        } else {
                            stopTimer()
                            Helper.showErrorMessage(commandState.errorMessage, activity as Activity)
                        }
                    }
                }
            }
        } else {
            retryCounter = 1
            master.dnoName = SessionManager.dnoName
            getIpAddressDataNew()
        }
    }

    private fun getIpAddressDataNew() {

        // Same pattern for the IP address: the session value is reused when present.
        if (SessionManager.ipAddress.isNullOrBlank() || SessionManager.ipAddress.isNullOrEmpty()) {
            activity?.runOnUiThread {
                (activity as? HomeActivity)?.run { isCallOngoing = true }
            }
            SocketHelper.loadIpAddressData { result ->
                when (result) {
                    is CommandResult.Success -> {
                        retryCounter = 1
                        master.ipAddress = result.data
                        (activity as? HomeActivity)?.run { isCallOngoing = true }
                        // After loading the address, channel 1 is set as current and fetched, with
                        // a hard reset when its first rating is still -1. When channel 1 is
                        // already fetched, or master is below ICD010, the timer starts instead.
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
                        if (parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                            hideProgress()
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
            // With the address already held, getCurrentChannelForFirstTime picks the channel from
            // the activity's feeder list. If none is found, the dialog is hidden and the timer
            // started, but only while the fragment is visible.
            if (getFuseRatingFetched(1).not()) {
                if (master.isAboveOrEqualICD010()) {
                    getCurrentChannelForFirstTime()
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
        // A new Timer is made on each start and the old reference is dropped, so stopTimer must
        // run first, as reload does, or the earlier Timer keeps running. A zero delay runs the
        // first poll immediately, then once every interval milliseconds.
        timer = Timer(TAG, false)
        timer.scheduleAtFixedRate(0L, interval.makeLong(), action)
    }

    /**
     * timer starts as an unscheduled Timer, so calling this before startTimer has ever run only
     * cancels that one.
     */
    private fun stopTimer() {
        isTimerRunning = false
        timer.cancel()
    }

    override fun onDestroy() {
        // Polling stops with the fragment, so no tick touches a destroyed view.
        if (parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
            hideProgress()
        }
        stopTimer()
        super.onDestroy()
    }

    private fun View.setFocusChangeListenerSensorConfig() {
        // Casts to EditText, so this may only be attached to edit boxes. Losing focus needs a
        // selected channel because of currentChannel!!.
        val etText = this as EditText
        etText.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // On focus gain, the box is handed to checkAndSetValueEmpty.
                    etText.checkAndSetValueEmpty()
                } else {
                    val circuits = getCircuits(channel = currentChannel!!)
                    when (etText) {
                        binding.circuit1.edtCircuitName -> {
                            // An emptied name box gets its stored name back when that name passes
                            // isValueNone and is not itself empty.
                            if (binding.circuit1.edtCircuitName.text.isEmpty()) {
                                if (binding.circuit1.edtCircuitName.text.toString()
                                        .lowercase(Locale.ROOT) != circuits[0].feederValue.check(
                                        remove = true
                                    ) && circuits[0].feederValue.check(remove = true).isValueNone()
                                ) {
                                    binding.circuit1.edtCircuitName.applyText(
                                        circuits[0].feederValue.check(
                                            remove = true
                                        )
                                    )
                                }
                            }
                        }

                        binding.circuit2.edtCircuitName -> {
                            if (binding.circuit2.edtCircuitName.text.isEmpty()) {
                                if (binding.circuit2.edtCircuitName.text.toString()
                                        .lowercase(Locale.ROOT) != circuits[1].feederValue.check(
                                        remove = true
                                    ) && circuits[1].feederValue.check(remove = true).isValueNone()
                                ) {
                                    binding.circuit2.edtCircuitName.applyText(
                                        circuits[1].feederValue.check(
                                            remove = true
                                        )
                                    )
                                }
                            }
                        }

                        binding.circuit3.edtCircuitName -> {
                            if (binding.circuit3.edtCircuitName.text.isEmpty()) {
                                if (binding.circuit3.edtCircuitName.text.toString()
                                        .lowercase(Locale.ROOT) != circuits[2].feederValue.check(
                                        remove = true
                                    ) && circuits[2].feederValue.check(remove = true).isValueNone()
                                ) {
                                    binding.circuit3.edtCircuitName.applyText(
                                        circuits[2].feederValue.check(
                                            remove = true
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

                            // Leaving a fuse value box with 0, 00 or 000 resets the label to
                            // UNKNOWN (blank in demo) and clears and disables the box. For
                            // example, 00 makes fuseValueString1 false, so the negated condition
                            // is true.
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

    // Picks the first usable sensor channel from the feeder list, if none was chosen yet.
    fun getCurrentChannelForFirstTime() {

        // No feeder list on the activity, or a channel already chosen, leaves currentChannel as it
        // is.
        if (parentActivity?.feederList == null || parentActivity?.feederList!!.isEmpty()) return
        if (currentChannel != null) return

        // A six-entry list holds one entry per channel. The first entry whose sensorType, after
        // check, is neither NFU nor ZeroZero and whose channelType is Sensor decides the channel.
        if (parentActivity?.feederList!!.size == 6) {
            if (parentActivity?.feederList!![0].sensorType.check(remove = true) != SensorType.NFU.type &&
                parentActivity?.feederList!![0].sensorType.check(remove = true) != SensorType.ZeroZero.type &&
                parentActivity?.feederList!![0].channelType == ChannelType.Sensor.type
            ) {
                currentChannel = 1
                return
            }

            if (parentActivity?.feederList!![1].sensorType.check(remove = true) != SensorType.NFU.type &&
                parentActivity?.feederList!![1].sensorType.check(remove = true) != SensorType.ZeroZero.type &&
                parentActivity?.feederList!![1].channelType == ChannelType.Sensor.type
            ) {
                currentChannel = 2
                return
            }

            if (parentActivity?.feederList!![2].sensorType.check(remove = true) != SensorType.NFU.type &&
                parentActivity?.feederList!![2].sensorType.check(remove = true) != SensorType.ZeroZero.type &&
                parentActivity?.feederList!![2].channelType == ChannelType.Sensor.type
            ) {
                currentChannel = 3
                return
            }

            if (parentActivity?.feederList!![3].sensorType.check(remove = true) != SensorType.NFU.type &&
                parentActivity?.feederList!![3].sensorType.check(remove = true) != SensorType.ZeroZero.type &&
                parentActivity?.feederList!![3].channelType == ChannelType.Sensor.type
            ) {
                currentChannel = 4
                return
            }

            if (parentActivity?.feederList!![4].sensorType.check(remove = true) != SensorType.NFU.type &&
                parentActivity?.feederList!![4].sensorType.check(remove = true) != SensorType.ZeroZero.type &&
                parentActivity?.feederList!![4].channelType == ChannelType.Sensor.type
            ) {
                currentChannel = 5
                return
            }

            if (parentActivity?.feederList!![5].sensorType.check(remove = true) != SensorType.NFU.type &&
                parentActivity?.feederList!![5].sensorType.check(remove = true) != SensorType.ZeroZero.type &&
                parentActivity?.feederList!![5].channelType == ChannelType.Sensor.type
            ) {
                currentChannel = 6
                return
            }
        } else if (parentActivity?.feederList!!.size > 17) {

            //channel 1
            if (parentActivity?.feederList!![0].sensorType.check(remove = true) == SensorType.NFU.type ||
                parentActivity?.feederList!![0].sensorType.check(remove = true) == SensorType.ZeroZero.type
            ) {
                // For example, with entries 0 and 1 NFU, entry 2 of another type and entry 0 of
                // channelType Sensor, channel 1 is chosen. If entry 0 has another channelType, the
                // search moves on to entries 3 to 5.
                if (parentActivity?.feederList!![1].sensorType.check(remove = true) == SensorType.NFU.type ||
                    parentActivity?.feederList!![1].sensorType.check(remove = true) == SensorType.ZeroZero.type
                ) {
                    if (parentActivity?.feederList!![2].sensorType.check(
                            remove = true
                        ) != SensorType.NFU.type &&
                        parentActivity?.feederList!![2].sensorType.check(
                            remove = true
                        ) != SensorType.ZeroZero.type
                    ) {
                        if (parentActivity?.feederList!![0].channelType == ChannelType.Sensor.type) {
                            currentChannel = 1
                            return
                        }
                    }
                } else {
                    currentChannel = 1
                    return
                }
            } else {
                currentChannel = 1
                return
            }

            //channel 2
            if (parentActivity?.feederList!![3].sensorType.check(remove = true) == SensorType.NFU.type ||
                parentActivity?.feederList!![3].sensorType.check(remove = true) == SensorType.ZeroZero.type
            ) {
                if (parentActivity?.feederList!![4].sensorType.check(remove = true) == SensorType.NFU.type ||
                    parentActivity?.feederList!![4].sensorType.check(remove = true) == SensorType.ZeroZero.type
                ) {
                    if (parentActivity?.feederList!![5].sensorType.check(
                            remove = true
                        ) != SensorType.NFU.type &&
                        parentActivity?.feederList!![5].sensorType.check(
                            remove = true
                        ) != SensorType.ZeroZero.type
                    ) {
                        if (parentActivity?.feederList!![3].channelType == ChannelType.Sensor.type) {
                            currentChannel = 2
                            return
                        }
                    }
                } else {
                    currentChannel = 2
                    return
                }
            } else {
                currentChannel = 2
                return
            }

            //channel 3
            if (parentActivity?.feederList!![6].sensorType.check(remove = true) == SensorType.NFU.type ||
                parentActivity?.feederList!![6].sensorType.check(remove = true) == SensorType.ZeroZero.type
            ) {
                if (parentActivity?.feederList!![7].sensorType.check(remove = true) == SensorType.NFU.type ||
                    parentActivity?.feederList!![7].sensorType.check(remove = true) == SensorType.ZeroZero.type
                ) {
                    if (parentActivity?.feederList!![8].sensorType.check(
                            remove = true
                        ) != SensorType.NFU.type &&
                        parentActivity?.feederList!![8].sensorType.check(
                            remove = true
                        ) != SensorType.ZeroZero.type
                    ) {
                        if (parentActivity?.feederList!![6].channelType == ChannelType.Sensor.type) {
                            currentChannel = 3
                            return
                        }
                    }
                } else {
                    currentChannel = 3
                    return
                }
            } else {
                currentChannel = 3
                return
            }

            //channel 4
            if (parentActivity?.feederList!![9].sensorType.check(remove = true) != SensorType.NFU.type &&
                parentActivity?.feederList!![9].sensorType.check(remove = true) != SensorType.ZeroZero.type &&
                parentActivity?.feederList!![9].channelType == ChannelType.Sensor.type
            ) {
                currentChannel = 4
                return
            }

            //channel 5
            if (parentActivity?.feederList!![12].sensorType.check(remove = true) != SensorType.NFU.type &&
                parentActivity?.feederList!![12].sensorType.check(remove = true) != SensorType.ZeroZero.type &&
                parentActivity?.feederList!![12].channelType == ChannelType.Sensor.type
            ) {
                currentChannel = 5
                return
            }

            //channel 6
            if (parentActivity?.feederList!![15].sensorType.check(remove = true) != SensorType.NFU.type &&
                parentActivity?.feederList!![15].sensorType.check(remove = true) != SensorType.ZeroZero.type
            ) {
                if (parentActivity?.feederList!![15].channelType == ChannelType.Sensor.type) {
                    currentChannel = 6
                }
            }
        }
    }

    private fun setCircuitDataDemo(feeders: ArrayList<Feeder>, fuseRating: ArrayList<Int>) {}
}
