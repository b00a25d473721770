package com.veltania.connect3.ui.screen.fragment

import android.view.View
import android.widget.CompoundButton
import androidx.fragment.app.Fragment
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.model.ChannelType

class MCUConfigFragment : Fragment(), ActionListener {

    private lateinit var binding: FragmentMcuConfigBinding
    /**
     * Both listener fields are built before binding is assigned. That works only because the
     * lambdas read binding when they fire, not when they are created.
     */
    private val checkedlistener =
        CompoundButton.OnCheckedChangeListener { v, isChecked ->
            if (v.id == binding.autocheck.cbRem.id) {
                // Unchecking only disables insetMode and shows no dialog. Checking both enables it
                // and opens the auto dialog on it.
                binding.insetMode.isEnabled = isChecked
                if (isChecked) {
                    DlgUtil(requireActivity()).showAuto(
                        requireActivity(),
                        binding.insetMode
                    )
                }
            }

        }


    /**
     * Reload and send share this listener and are told apart by view id, so both buttons need
     * distinct ids.
     */
    private val clickListener = View.OnClickListener { view ->
        when (view.id) {
            binding.loadSend.reload.id -> {
                callExecute(true)
            }
            binding.loadSend.btnSend.id -> {
                // onSend() is evaluated as the argument to load, so it runs after this assignment
                // and can rely on activityview already holding the content root.
                activityview = requireActivity().findViewById(android.R.id.content);
                DlgUtil(requireActivity()).load(onSend())
            }
        }
    }

    /**
     * All edit-text fields get both a change listener and a focus listener. Dropdowns and the
     * checkbox get only the change listener.
     */
    private fun addListener() {
        binding.apply {
            // Of the free-text fields, only subDesc passes the extra third argument.
            subDesc.edtValue?.setListenerMCUConfig(
                true,
                subDesc.edtValue,
                true
            )
            subName.edtValue?.setListenerMCUConfig(
                true,
                subName.edtValue
            )
            projectName.edtValue?.setListenerMCUConfig(
                true,
                projectName.edtValue
            )


            // Dropdown labels use the no-argument form because their text is set by popups, not
            // typed.
            areaDrop.tvTypeSelect?.setListenerMCUConfig()
            projectNameDrop.tvTypeSelect?.setListenerMCUConfig()
            installationTypeDrop.tvTypeSelect?.setListenerMCUConfig()

            latedit.edtValue?.setListenerMCUConfig()
            longedit.edtValue?.setListenerMCUConfig()
            autocheck.cbRem?.setListenerMCUConfig()
            transformerRating.edtValue?.setListenerMCUConfig()
            period.tvTypeSelect?.setListenerMCUConfig()


            feeder1.edtFeederValue?.setListenerMCUConfig(
                true,
                feeder1.edtFeederValue
            )
            feeder1.tvChannelType?.setListenerMCUConfig()


            feeder2.edtFeederValue?.setListenerMCUConfig(
                true,
                feeder2.edtFeederValue
            )
            feeder2.tvChannelType?.setListenerMCUConfig()

            feeder3.edtFeederValue?.setListenerMCUConfig(
                true,
                feeder3.edtFeederValue
            )

            feeder3.tvChannelType?.setListenerMCUConfig()

            feeder4.edtFeederValue?.setListenerMCUConfig(
                true,
                feeder4.edtFeederValue
            )

            feeder4.tvChannelType?.setListenerMCUConfig()

            feeder5.edtFeederValue?.setListenerMCUConfig(
                true,
                feeder5.edtFeederValue
            )

            feeder5.tvChannelType?.setListenerMCUConfig()

            feeder6.edtFeederValue?.setListenerMCUConfig(
                true,
                feeder6.edtFeederValue
            )
            feeder6.tvChannelType?.setListenerMCUConfig()



            feeder1.tvFuseRating?.setListenerMCUConfig()
            feeder1.edtFuseRatingValue?.setListenerMCUConfig()

            feeder2.tvFuseRating?.setListenerMCUConfig()
            feeder2.edtFuseRatingValue?.setListenerMCUConfig()

            feeder3.tvFuseRating?.setListenerMCUConfig()
            feeder3.edtFuseRatingValue?.setListenerMCUConfig()

            feeder4.tvFuseRating?.setListenerMCUConfig()
            feeder4.edtFuseRatingValue?.setListenerMCUConfig()

            feeder5.tvFuseRating?.setListenerMCUConfig()
            feeder5.edtFuseRatingValue?.setListenerMCUConfig()

            feeder6.tvFuseRating?.setListenerMCUConfig()
            feeder6.edtFuseRatingValue?.setListenerMCUConfig()


            // Focus listeners go only on typed fields: names, feeder values and fuse rating
            // values.
            binding.subDesc.edtValue.setFocusChangeListenerMCUConfig()
            binding.subName.edtValue.setFocusChangeListenerMCUConfig()
            binding.projectName.edtValue.setFocusChangeListenerMCUConfig()
            binding.feeder1.edtFeederValue.setFocusChangeListenerMCUConfig()
            binding.feeder2.edtFeederValue.setFocusChangeListenerMCUConfig()
            binding.feeder3.edtFeederValue.setFocusChangeListenerMCUConfig()
            binding.feeder4.edtFeederValue.setFocusChangeListenerMCUConfig()
            binding.feeder5.edtFeederValue.setFocusChangeListenerMCUConfig()
            binding.feeder6.edtFeederValue.setFocusChangeListenerMCUConfig()
            binding.feeder1.edtFuseRatingValue.setFocusChangeListenerMCUConfig()
            binding.feeder2.edtFuseRatingValue.setFocusChangeListenerMCUConfig()
            binding.feeder3.edtFuseRatingValue.setFocusChangeListenerMCUConfig()
            binding.feeder4.edtFuseRatingValue.setFocusChangeListenerMCUConfig()
            binding.feeder5.edtFuseRatingValue.setFocusChangeListenerMCUConfig()
            binding.feeder6.edtFuseRatingValue.setFocusChangeListenerMCUConfig()

            projectNameDrop.tvTypeSelect?.setOnClickListener {
                showProjectNamePopup()
            }
            installationTypeDrop.tvTypeSelect?.setOnClickListener {
                showInstallationTypePopup()
            }
            timeSource.tvTypeSelect?.setOnClickListener {
                showTimeSourcePopup()
            }

            period.tvTypeSelect?.setOnClickListener { showPeriodPopup() }

            // The number passed must match the feeder row, because the popup uses it to choose
            // which channel to update.
            feeder1.tvChannelType?.setOnClickListener { v -> showChannelTypePopup(1, v) }


            feeder2.tvChannelType?.setOnClickListener { v ->
                showChannelTypePopup(
                    2,
                    v
                )
            }

            feeder3.tvChannelType?.setOnClickListener { v ->
                showChannelTypePopup(
                    3,
                    v
                )
            }

            feeder4.tvChannelType?.setOnClickListener { v ->
                showChannelTypePopup(
                    4,
                    v
                )
            }

            feeder5.tvChannelType?.setOnClickListener { v ->
                showChannelTypePopup(
                    5,
                    v
                )
            }

            feeder6.tvChannelType?.setOnClickListener { v -> showChannelTypePopup(6, v) }

            // The fuse rating popup is only offered for enabled sensor or feeder channels
            feeder1.tvFuseRating.setOnClickListener { view ->
                if (binding.feeder1.tvChannelType.isEnabled && (binding.feeder1.tvChannelType.text.toString() == ChannelType.Sensor.type || binding.feeder1.tvChannelType.text.toString() == ChannelType.Feeder.type)) {
                    showFuseRatingPopup(1, view)
                }
            }
            // This repeats feeder 1's check. The label text must equal ChannelType.type exactly,
            // so a disabled channel or any other type makes the tap do nothing.
            feeder2.tvFuseRating.setOnClickListener { view ->
                if (binding.feeder2.tvChannelType.isEnabled && (binding.feeder2.tvChannelType.text.toString() == ChannelType.Sensor.type || binding.feeder2.tvChannelType.text.toString() == ChannelType.Feeder.type)) {
                    showFuseRatingPopup(2, view)
                }
            }

            feeder3.tvFuseRating.setOnClickListener { view ->
                if (binding.feeder3.tvChannelType.isEnabled && (binding.feeder3.tvChannelType.text.toString() == ChannelType.Sensor.type || binding.feeder3.tvChannelType.text.toString() == ChannelType.Feeder.type)) {
                    showFuseRatingPopup(3, view)
                }
            }

            feeder4.tvFuseRating.setOnClickListener { view ->
                if (binding.feeder4.tvChannelType.isEnabled && (binding.feeder4.tvChannelType.text.toString() == ChannelType.Sensor.type || binding.feeder4.tvChannelType.text.toString() == ChannelType.Feeder.type)) {
                    showFuseRatingPopup(4, view)
                }
            }

            feeder5.tvFuseRating.setOnClickListener { view ->
                if (binding.feeder5.tvChannelType.isEnabled && (binding.feeder5.tvChannelType.text.toString() == ChannelType.Sensor.type || binding.feeder5.tvChannelType.text.toString() == ChannelType.Feeder.type)) {
                    showFuseRatingPopup(5, view)
                }
            }


            feeder6.tvFuseRating.setOnClickListener { view ->
                if (binding.feeder6.tvChannelType.isEnabled && (binding.feeder6.tvChannelType.text.toString() == ChannelType.Sensor.type || binding.feeder6.tvChannelType.text.toString() == ChannelType.Feeder.type)) {
                    showFuseRatingPopup(6, view)
                }
            }

            // Both buttons route through clickListener, which dispatches on id.
            loadSend.reload?.setOnClickListener(clickListener)
            loadSend.btnSend?.setOnClickListener(clickListener)
            // This checkbox also got setListenerMCUConfig earlier; the checked-change listener
            // here is what toggles insetMode.
            autocheck.cbRem?.setOnCheckedChangeListener(checkedlistener)

            setFocusChangedListener()

        }
    }

}
