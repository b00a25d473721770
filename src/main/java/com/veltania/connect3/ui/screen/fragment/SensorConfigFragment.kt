package com.veltania.connect3.ui.screen.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.veltania.connect3.R
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentSensorConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.hideKeyboard
import com.veltania.connect3.helper.runBackground
import com.veltania.connect3.helper.sensorFuseRatingValue
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.PendingAction
import com.veltania.connect3.model.SnackBarType
import com.veltania.connect3.ui.screen.activity.HomeActivity
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class SensorConfigFragment : Fragment(), ActionListener {

    private lateinit var binding : FragmentSensorConfigBinding
    var isDataLoaded = false
    private var parentActivity : HomeActivity? = null
    private var fullRefresh = false
    private var master : MasterModel = MasterModel()
    val TAG = "SensorConfigFragment"
    private var retryCounter : Int = 1
    private var retryUDPCounter : Int = 1
    private var isDataReceived : Boolean = false
    private var isSendingFailed : Boolean = false
    var listOfErrors : ArrayList<String> = ArrayList()
    private var isSendingData : Boolean = false
    private var timer = Timer("SensorConfigFragment", false)
    var isTimerRunning : Boolean = false
    private var action: TimerTask.() -> Unit = {}
    private var currentChannel: Int? = null
    private var sensorChannels : ArrayList<Int> = ArrayList()
    private val circuitNameLength : Int = 14

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Outside HomeActivity, parentActivity stays null and every call made through it does
        // nothing.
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

        // The fuse rating controls apply only to ICD010 or later.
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

        // The callback is bound to this fragment's lifecycle, so it is removed when the fragment
        // is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    private fun init() {
        parentActivity?.setActionListener(this)
        fullRefresh = true
        // Demo mode only disables the inputs and actions and never calls refresh.
        if (SessionManager.isDemo()) {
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
            binding.loadSend.reload?.alpha = 0.5f
            updateSendButton(false)
        } else {
            // The progress indicator is shown only while the fragment is visible and its activity
            // is not finishing. The refresh itself runs either way.
            if (parentActivity?.isFinishing == false && isAdded && isVisible && isMenuVisible) {
                showProgress(true)
            }
            refresh()
        }
    }

    /*
    * Function used to get the index of first circuit of a sensor channel.
    */
    private fun getIndexCircuit1() : Int {
        // Channels are numbered from 1 and each has three circuits, so channel 2 maps to indexes
        // 3, 4 and 5. currentChannel must be set before any of these is called.
        return (currentChannel!!  - 1) * 3
    }

    /*
   * Function used to get the index of second circuit of a sensor channel.
   */
    private fun getIndexCircuit2() : Int {
        return (currentChannel!!  - 1) * 3 + 1
    }

    /*
     * Function used to get the index of third circuit of a sensor channel.
     */
    private fun getIndexCircuit3() : Int {
        return (currentChannel!!  - 1) * 3 + 2
    }

    private val clickListener = View.OnClickListener {
        it?.let {
            activity?.let { hideKeyboard(it) }
            // Each click restarts the retry count at 1.
            retryCounter = 1

            when (it.id) {
                R.id.reload -> {
                    fullRefresh = true

                    // The fuse rating request needs both ICD010 or later and a known channel.
                    // Otherwise the timer is stopped and started again.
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

                    // While another call is in progress, the send is queued as a pending action
                    // rather than run alongside it.
                    if ((activity as? HomeActivity)?.isAnyCallOngoing() == true) {
                        (activity as? HomeActivity)?.setPendingAction(PendingAction.SEND_SENSOR_CONFIG_DATA)
                    } else sendSensorConfigData()
                }
            }
        }
    }

    private fun getSensorFuseRating(channelIndex : Int, isHardReset: Boolean = false) {
        // The timer is stopped so it cannot run while this fetch is in progress.
        isSendingData = true
        stopTimer()
        // Marking a call as ongoing makes later Send clicks queue instead of sending. It is set on
        // the UI thread before the background fetch starts.
        activity?.runOnUiThread { (activity as? HomeActivity)?.setCallOngoing(true) }

        runBackground {
            fetchSensorFuseRating(channelIndex, isHardReset)
        }
    }
}
