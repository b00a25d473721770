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
 * Fragment implementing ActionListener that fills the MCU configuration form from master, here the
 * feeder 4 row.
 */
class MCUConfigFragment : Fragment(), ActionListener {

    private lateinit var binding: FragmentMcuConfigBinding
    /**
     * Stays 0 until assigned, and LengthFilter(0) rejects every typed character in the feeder
     * value field.
     */
    private var feederNameLength = 0
    /**
     * Same as feederNameLength: while 0, the custom fuse rating field accepts no input.
     */
    private var fuseRatingValueLenght = 0

    private var master = MasterModel()

    // ─── Feeder 4 ────────────────────────────────────────────────────────────────

    private fun feeder4Configuration() {
        // The label is 1-based while feederList is 0-based, so feederList needs at least four
        // entries or index 3 throws.
        binding.feeder4?.tvIndex?.text = "4"
        if (SessionManager.isDemo()) {
            // Demo mode only blanks the label; the greying below still follows the real sensor
            // type.
            binding.feeder4?.tvSType?.text = ""
        } else {
            binding.feeder4?.tvSType?.text =
                master.feederList[3].sensorType.check(isEmpty = true)
        }
        // NFU and ZeroZero sensors leave the feeder controls greyed out and disabled
        if (master.feederList[3].sensorType.check(isEmpty = true) == SensorType.NFU.type || master.feederList[3].sensorType.check(isEmpty = true) == SensorType.ZeroZero.type) {
            binding.feeder4.tvSType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder4.edtFeederValue?.isEnabled = false
            binding.feeder4.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder4.tvChannelType?.isEnabled = false
            binding.feeder4.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder4.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_grey_dropdown,
                0
            )
            binding.feeder4.tvFuseRating?.isEnabled = false
            binding.feeder4.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
            binding.feeder4.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_grey_dropdown,
                0
            )
            binding.feeder4.edtFuseRatingValue?.isEnabled = false
            binding.feeder4.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.flat_dark_grey
                )
            )
        } else {
            // Only this branch forces the layout visible; the disabled branch leaves visibility as
            // it was.
            binding.feeder4.clFeederLayout.visibility = View.VISIBLE
            binding.feeder4.tvSType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder4.edtFeederValue?.isEnabled = true
            binding.feeder4.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder4.tvChannelType?.isEnabled = true
            binding.feeder4.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder4.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_dropdown,
                0
            )
            binding.feeder4.tvFuseRating?.isEnabled = true
            binding.feeder4.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
            binding.feeder4.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_dropdown,
                0
            )
            binding.feeder4.edtFuseRatingValue?.isEnabled = true
            binding.feeder4.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    R.color.black
                )
            )
        }
        binding.feeder4?.edtFeederValue?.applyText(
            master.feederList[3].feederValue.check(isEmpty = true)
        )
        binding.feeder4?.edtFeederValue?.filters = arrayOf(InputFilter.LengthFilter(feederNameLength))
        binding.feeder4?.tvEdtValueCounter?.text =
            getString(R.string.char_max_only, 0, feederNameLength)
        // changeFuseRatingBackground runs only outside demo mode, before the channel type becomes
        // the label text.
        binding.feeder4?.tvChannelType?.text =
            if (SessionManager.isDemo()) "" else {
                changeFuseRatingBackground(
                    binding.feeder4?.tvChannelType,
                    binding.feeder4?.tvFuseRating,
                    master.feederList[3].channelType
                )
                master.feederList[3].channelType
            }
        // Below ICD010 the fuse rating widgets are left untouched by this method.
        if (master.isAboveOrEqualICD010()) {
            showFuseRatingLayout()
            binding.feeder4.tvFuseRating?.text =
                if (SessionManager.isDemo()) "" else setCheckFuseRating(9)
            // This compares the real rating even in demo mode, so the custom field can appear
            // while the label is blank.
            if (setCheckFuseRating(9) == FuseRating.CUSTOM.type) {

                // Runs after the sensor-type block, so a CUSTOM rating re-enables this field even
                // for NFU and ZeroZero sensors.
                binding.feeder4.edtFuseRatingValue?.isEnabled = true
                binding.feeder4.edtFuseRatingValue?.visibility = View.VISIBLE
                binding.feeder4.tvFuseRatingAmpere?.visibility = View.VISIBLE
                binding.feeder4?.edtFuseRatingValue?.applyText(
                    getSensorFuseRatingValue()[9].toString()
                        .check(isEmpty = true)
                )
                binding.feeder4?.edtFuseRatingValue?.filters =
                    arrayOf(InputFilter.LengthFilter(fuseRatingValueLenght))
            } else {
                binding.feeder4.edtFuseRatingValue?.isEnabled = false
                binding.feeder4.edtFuseRatingValue?.visibility = View.GONE
                binding.feeder4.tvFuseRatingAmpere?.visibility = View.GONE
            }
        }
    }

}
