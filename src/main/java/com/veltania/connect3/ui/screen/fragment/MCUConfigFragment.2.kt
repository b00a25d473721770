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
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.runBackground
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.ui.screen.activity.HomeActivity
import java.util.Calendar

class MCUConfigFragment : Fragment(), ActionListener {

    private var currentMilies = 0L
    private lateinit var binding: FragmentMcuConfigBinding
    private var fullRefresh: Boolean = false
    private var parentActivity: HomeActivity? = null
    private var master = MasterModel()
    var listOfErrors: ArrayList<String> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity is HomeActivity) {
            // This stays null under any other host, so every use goes through ?. and is skipped.
            parentActivity = (activity as HomeActivity)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_mcu_config, container, false)
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The callback is enabled from the start and tied to this fragment's lifecycle. Back
        // closes the host activity instead of popping the fragment. If the host is not a
        // HomeActivity, back is still consumed and nothing happens.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true /* enabled by default */) {
            override fun handleOnBackPressed() {
                parentActivity?.finish()
            }
        }
        this.requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        addListener()
        if (master.isAboveOrEqualICD010()) {
            showFuseRatingLayout()
        } else {
            hideFuseRatingLayout()
        }
    }

    override fun onStart() {
        super.onStart()
        setMCUConfigData(false)
    }

    override fun onResume() {
        super.onResume()
        if (!SessionManager.isDemo()) {
            // The timestamp is taken on the UI thread before the background work starts, and only
            // outside demo mode.
            this.currentMilies = Calendar.getInstance().timeInMillis
            // stopTimer always runs before fetchICDVersion, both off the UI thread.
            runBackground {
                stopTimer()
                fetchICDVersion()
            }
        }
    }

    /**
     * This blocks whichever thread calls it. An interrupt ends the sleep early and restores the
     * interrupt flag so callers can still see it.
     */
    fun wait(ms: Int) {
        try {
            Thread.sleep(ms.toLong())
        } catch (ex: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    // In demo mode every input is locked; otherwise only the area selector is, and the config is loaded
    private fun init() {
        parentActivity?.setActionListener(this)
        // This is set again every time the view is recreated.
        fullRefresh = true
        if (SessionManager.isDemo()) {
            // The ?. calls pass over any included view the binding reports as null, without an
            // error.
            binding.subDesc?.edtValue?.isEnabled = false
            binding.subName?.edtValue?.isEnabled = false
            binding.areaDrop?.tvTypeSelect?.isEnabled = false
            binding.projectName?.edtValue?.isEnabled = false
            binding.projectNameDrop?.tvTypeSelect?.isEnabled = false
            binding.installationTypeDrop?.tvTypeSelect?.isEnabled = false
            binding.longedit?.edtValue?.isEnabled = false
            binding.latedit?.edtValue?.isEnabled = false
            binding.autocheck?.cbRem?.isEnabled = false
            binding.transformerRating?.edtValue?.isEnabled = false
            binding.timeSource?.tvTypeSelect?.isEnabled = false
            binding.period?.tvTypeSelect?.isEnabled = false

            binding.feeder1?.edtFeederValue?.isEnabled = false
            binding.feeder1?.tvChannelType?.isEnabled = false
            binding.feeder2?.edtFeederValue?.isEnabled = false
            binding.feeder2?.tvChannelType?.isEnabled = false
            binding.feeder3?.edtFeederValue?.isEnabled = false
            binding.feeder3?.tvChannelType?.isEnabled = false
            binding.feeder4?.edtFeederValue?.isEnabled = false
            binding.feeder4?.tvChannelType?.isEnabled = false
            binding.feeder5?.edtFeederValue?.isEnabled = false
            binding.feeder5?.tvChannelType?.isEnabled = false
            binding.feeder6?.edtFeederValue?.isEnabled = false
            binding.feeder6?.tvChannelType?.isEnabled = false

            binding.feeder1?.tvFuseRating?.isEnabled = false
            binding.feeder2?.tvFuseRating?.isEnabled = false
            binding.feeder3?.tvFuseRating?.isEnabled = false
            binding.feeder4?.tvFuseRating?.isEnabled = false
            binding.feeder5?.tvFuseRating?.isEnabled = false
            binding.feeder6?.tvFuseRating?.isEnabled = false

            binding.loadSend.reload?.isEnabled = false
            binding.loadSend.btnSend?.isEnabled = false
            // Half alpha makes the disabled buttons look inactive, since disabling alone may not
            // change their look.
            binding.loadSend.reload?.alpha = 0.5f
            binding.loadSend.btnSend?.alpha = 0.5f

        } else {
            binding.areaDrop?.tvTypeSelect?.isEnabled = false
            // This clears every compound drawable so the locked selector shows no drop-down
            // indicator.
            binding.areaDrop?.tvTypeSelect?.setCompoundDrawables(null, null, null, null);
            initMCUConfigCall()
        }
    }
}
