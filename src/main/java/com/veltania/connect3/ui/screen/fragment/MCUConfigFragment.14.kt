package com.veltania.connect3.ui.screen.fragment

import android.text.InputFilter
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.veltania.connect3.R
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.applyText
import com.veltania.connect3.helper.getSensorFuseRatingValue
import com.veltania.connect3.helper.setCheckFuseRating
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.SensorType

/**
 * Fragment that fills the MCU configuration feeder rows from master and its feederList.
 */
class MCUConfigFragment : Fragment(), ActionListener {
    private lateinit var binding: FragmentMcuConfigBinding
    private var master = MasterModel()

    private var feederNameLength = 0
    private var fuseRatingValueLenght = 0


    // Sets up the sixth feeder row: sensor type, value fields, channel type and fuse rating.
    private fun feeder6Configuration() {
        // Feeder6
        binding.feeder6?.tvIndex?.setText("6")

        //SType
        binding.feeder6?.tvSType?.text = if (SessionManager.isDemo()) "" else master.feederList[5].sensorType.check(returnEmpty = true)

        // Any sensor type other than NFU or ZeroZero makes the row editable. Those two grey it out
        // and disable its value, channel type and fuse rating controls. master.feederList needs at
        // least six entries here.
        if (master.feederList[5].sensorType.check(returnEmpty = true) != SensorType.NFU.type && master.feederList[5].sensorType.check(returnEmpty = true) != SensorType.ZeroZero.type) {
            // activity!! throws if the fragment is not attached, so this must run only while it is
            // attached.
            binding.feeder6.tvSType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )

            binding.feeder6.edtFeederValue?.isEnabled = true
            binding.feeder6.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )

            binding.feeder6.tvChannelType?.isEnabled = true
            binding.feeder6.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder6.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown, 0)

            binding.feeder6.tvFuseRating?.isEnabled = true
            binding.feeder6.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder6.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_dropdown,
                0
            )

            binding.feeder6.edtFuseRatingValue?.isEnabled = true
            binding.feeder6.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
        } else {
            binding.feeder6.tvSType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )

            binding.feeder6.edtFeederValue?.isEnabled = false
            binding.feeder6.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )

            binding.feeder6.tvChannelType?.isEnabled = false
            binding.feeder6.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder6.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_grey_dropdown,
                0
            )

            binding.feeder6.tvFuseRating?.isEnabled = false
            binding.feeder6.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder6.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_grey_dropdown,
                0
            )

            binding.feeder6.edtFuseRatingValue?.isEnabled = false
            binding.feeder6.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
        }

        binding.feeder6?.edtFeederValue?.applyText(master.feederList[5].feederValue.check(returnEmpty = true))
        // LengthFilter replaces any filters already set. While feederNameLength is still 0, no
        // characters can be typed. The text is applied before the filter is set.
        binding.feeder6?.edtFeederValue?.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(feederNameLength))

        binding.feeder6?.tvEdtValueCounter?.text =
            getString(R.string.char_max_only, 0, feederNameLength)
        // changeFuseRatingBackground runs only for its effect on the two views. Its result is
        // dropped by let, so the label always shows channelType. In demo mode it is skipped and
        // the label is empty.
        binding.feeder6?.tvChannelType?.text =
            if (SessionManager.isDemo()) "" else changeFuseRatingBackground(
                binding.feeder6?.tvChannelType,
                binding.feeder6?.tvFuseRating,
                master.feederList[5].channelType
            ).let { master.feederList[5].channelType }

        // Below ICD010 this block is skipped, and the fuse rating fields keep the state set by the
        // sensor type branch above.
        if(master.isAboveOrEqualICD010())
        {
            showFuseRatingLayout()
            // In demo mode the label is blank, but the visibility below still follows the real
            // setCheckFuseRating(15) result.
            binding.feeder6.tvFuseRating.text = if (SessionManager.isDemo()) "" else setCheckFuseRating(15)


            if (setCheckFuseRating(15) == FuseRating.CUSTOM.type) {
                // This runs after the sensor type branch, so a CUSTOM rating re-enables the value
                // field even for an NFU or ZeroZero row.
                binding.feeder6.edtFuseRatingValue.isEnabled = true
                binding.feeder6.edtFuseRatingValue.visibility = View.VISIBLE
                binding.feeder6.tvFuseRatingAmpere.visibility = View.VISIBLE
                binding.feeder6.edtFuseRatingValue.applyText(
                    getSensorFuseRatingValue()[15].toInt().toString().check(returnEmpty = true)
                )
                binding.feeder6.edtFuseRatingValue.filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(fuseRatingValueLenght))
            } else {
                binding.feeder6.edtFuseRatingValue.isEnabled = false
                binding.feeder6.edtFuseRatingValue.visibility = View.GONE
                binding.feeder6.tvFuseRatingAmpere.visibility = View.GONE
            }
        }
    }
}
