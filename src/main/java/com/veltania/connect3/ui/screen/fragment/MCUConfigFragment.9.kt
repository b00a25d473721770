package com.veltania.connect3.ui.screen.fragment

import android.text.InputFilter
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.veltania.connect3.R
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.applyText
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.getSensorFuseRatingValue
import com.veltania.connect3.helper.setCheckFuseRating
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.SensorType

class MCUConfigFragment : Fragment(),
    ActionListener {
    /**
     * Must be assigned before feeder1Configuration runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentMcuConfigBinding
    /**
     * feeder1Configuration reads feederList[0], so the list needs at least one entry or the call
     * throws IndexOutOfBoundsException.
     */
    private var master: MasterModel = MasterModel()
    /**
     * Starts at 0, and LengthFilter(0) rejects every keystroke, so it must be set before the
     * filter is built.
     */
    private var feederNameLength: Int = 0
    private var fuseRatingValueLenght: Int = 0

    // Fills the first feeder's row: sensor type, value, channel type and fuse rating,
    // and enables or greys out its fields depending on the sensor type.
    private fun feeder1Configuration() {
        binding.feeder1?.tvSenorType?.visibility = View.VISIBLE
        binding.feeder1?.tvIndex?.text = "1"
        binding.feeder1?.tvSType?.text =
            if (SessionManager.isDemo) "" else master.feederList[0].sensorType.check(caps = true)
        // NFU and ZeroZero rows are shown greyed out with their inputs disabled. Every other
        // sensor type is editable.
        if (master.feederList[0].sensorType.check(caps = true) != SensorType.NFU.type && master.feederList[0].sensorType.check(
                caps = true
            ) != SensorType.ZeroZero.type
        ) {
            binding.feeder1.tvSType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder1.edtFeederValue?.isEnabled = true
            binding.feeder1.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder1.tvChannelType?.isEnabled = true
            binding.feeder1.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder1.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_dropdown,
                0
            )
            binding.feeder1.tvFuseRating?.isEnabled = true
            binding.feeder1.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder1.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_dropdown,
                0
            )
            binding.feeder1.edtFuseRatingValue?.isEnabled = true
            binding.feeder1.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
        } else {
            binding.feeder1.tvSType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder1.edtFeederValue?.isEnabled = false
            binding.feeder1.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder1.tvChannelType?.isEnabled = false
            binding.feeder1.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder1.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_grey_dropdown,
                0
            )
            binding.feeder1.tvFuseRating?.isEnabled = false
            binding.feeder1.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder1.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_grey_dropdown,
                0
            )
            binding.feeder1.edtFuseRatingValue?.isEnabled = false
            binding.feeder1.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
        }
        binding.feeder1?.edtFeederValue?.applyText(master.feederList[0].feederValue.check(caps = true))
        // Assigning filters replaces any filters already on the field, so the length limit is the
        // only one left.
        binding.feeder1?.edtFeederValue?.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(feederNameLength))
        binding.feeder1?.tvEdtValueCounter?.text =
            getString(R.string.char_max_only, 0, feederNameLength)
        binding.feeder1?.tvChannelType?.text =
            if (!SessionManager.isDemo) {
                // The fuse-rating background is updated only outside demo mode, before the channel
                // type text is set.
                changeFuseRatingBackground(
                    binding.feeder1?.tvChannelType,
                    binding.feeder1?.tvFuseRating,
                    master.feederList[0].channelType
                )
                master.feederList[0].channelType
            } else
                ""
        // The fuse-rating section is shown and filled only when the master is at or above ICD010.
        // Otherwise this block leaves those views untouched.
        if (master.isAboveOrEqualICD010) {
            showFuseRatingLayout()
            binding.feeder1.tvFuseRating.text =
                if (SessionManager.isDemo) "" else setCheckFuseRating(0)
            // This check runs even in demo mode, so the custom value field can appear while the
            // rating text is blank.
            if (setCheckFuseRating(0) == FuseRating.CUSTOM.type) {
                // This runs after the sensor-type block, so the enabled state set here overrides
                // the one set above.
                binding.feeder1.edtFuseRatingValue.isEnabled = true
                binding.feeder1.edtFuseRatingValue.visibility = View.VISIBLE
                binding.feeder1.tvFuseRatingAmpere.visibility = View.VISIBLE
                binding.feeder1.edtFuseRatingValue.applyText(
                    getSensorFuseRatingValue()[0].toString().check(caps = true)
                )
                // A custom value is limited to fuseRatingValueLenght characters. That field also
                // starts at 0, which blocks all input until it is set.
                binding.feeder1?.edtFuseRatingValue?.filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(fuseRatingValueLenght))
            } else {
                binding.feeder1.edtFuseRatingValue.isEnabled = false
                binding.feeder1.edtFuseRatingValue.visibility = View.GONE
                binding.feeder1.tvFuseRatingAmpere.visibility = View.GONE
            }
        }

    }

}
