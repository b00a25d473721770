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

/**
 * Shows the MCU feeder configuration for the current master and receives actions through
 * ActionListener.
 */
class MCUConfigFragment : Fragment(),ActionListener {

    private lateinit var binding: FragmentMcuConfigBinding
    private var master = MasterModel()
    /**
     * With a limit of 0, the LengthFilter applied to the feeder field rejects every typed
     * character.
     */
    private var feederNameLength: Int = 0
    /**
     * Same rule for the custom fuse-rating field: a value of 0 blocks all input.
     */
    private var fuseRatingValueLenght: Int = 0

    // Configures the second feeder's views: visibility, enabled state, colours, text, filters and fuse rating.
    private fun feeder2Configuration() {
        binding.feeder2?.tvSenorType?.visibility = View.VISIBLE
        binding.feeder2?.tvIndex?.text = "2"
        // Index 1 is the second feeder, so feederList must hold at least two entries. In demo mode
        // the label is blank, but the greying check below still reads the real sensor type.
        binding.feeder2?.tvSType?.text = if (SessionManager.isDemo()) "" else
            master.feederList[1].sensorType.check(isStringOnly = true)
        // NFU and ZeroZero sensors leave the feeder fields greyed out and disabled
        if ((master.feederList[1].sensorType.check(
                isStringOnly = true
            ) == SensorType.NFU.type) || (master.feederList[1].sensorType.check(
                isStringOnly = true
            ) == SensorType.ZeroZero.type)
        ) {
            // activity!! throws if the fragment is detached, so this method may only run while
            // attached.
            binding.feeder2?.tvSType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder2?.edtFeederValue?.isEnabled = false
            binding.feeder2?.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder2?.tvChannelType?.isEnabled = false
            binding.feeder2?.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder2?.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_grey_dropdown,
                0
            )
            binding.feeder2?.tvFuseRating?.isEnabled = false
            binding.feeder2?.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder2?.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_grey_dropdown,
                0
            )
            binding.feeder2?.edtFuseRatingValue?.isEnabled = false
            binding.feeder2?.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
        } else {
            // Only this branch forces the layout visible; the greyed-out branch leaves its
            // visibility as it was.
            binding.feeder2.clFeederLayout.visibility = View.VISIBLE
            binding.feeder2?.tvSType?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
            binding.feeder2?.edtFeederValue?.isEnabled = true
            binding.feeder2?.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder2?.tvChannelType?.isEnabled = true
            binding.feeder2?.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder2?.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_dropdown,
                0
            )
            binding.feeder2?.tvFuseRating?.isEnabled = true
            binding.feeder2?.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder2?.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_dropdown,
                0
            )
            binding.feeder2?.edtFuseRatingValue?.isEnabled = true
            binding.feeder2?.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
        }
        binding.feeder2?.edtFeederValue?.applyText(
            master.feederList[1].feederValue.check(
                isStringOnly = true
            )
        )
        binding.feeder2?.edtFeederValue?.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(feederNameLength))
        binding.feeder2?.tvEdtValueCounter?.text = getString(
            R.string.char_max_only,
            0,
            feederNameLength
        )
        binding.feeder2?.tvChannelType?.text = if (SessionManager.isDemo()) "" else {
            // In demo mode this call is skipped, so the channel and fuse-rating backgrounds are
            // only restyled for real data.
            changeFuseRatingBackground(
                binding.feeder2?.tvChannelType, binding.feeder2?.tvFuseRating,
                master.feederList[1].channelType
            )
            master.feederList[1].channelType
        }
        // Fuse-rating views are only touched when isAboveOrEqualICD010() holds; otherwise they
        // keep whatever state they had.
        if (master.isAboveOrEqualICD010()) {
            showFuseRatingLayout()
            binding.feeder2.tvFuseRating.text =
                if (SessionManager.isDemo()) "" else setCheckFuseRating(3)
            // Index 3 is used both for the rating text and for the custom value read below, so the
            // two must change together.
            if (setCheckFuseRating(3) == FuseRating.CUSTOM.type) {
                // This runs after the sensor-type block, so a CUSTOM rating re-enables the value
                // field even for NFU or ZeroZero feeders.
                binding.feeder2.edtFuseRatingValue.isEnabled = true
                binding.feeder2.edtFuseRatingValue.visibility = View.VISIBLE
                binding.feeder2.tvFuseRatingAmpere.visibility = View.VISIBLE
                binding.feeder2.edtFuseRatingValue.applyText(
                    getSensorFuseRatingValue()[3].toString().check(
                        isStringOnly = true
                    )
                )
                binding.feeder2?.edtFuseRatingValue?.filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(fuseRatingValueLenght))
            } else {
                binding.feeder2.edtFuseRatingValue.isEnabled = false
                binding.feeder2.edtFuseRatingValue.visibility = View.GONE
                binding.feeder2.tvFuseRatingAmpere.visibility = View.GONE
            }
        }
    }
}
