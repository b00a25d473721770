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
import com.veltania.connect3.model.Feeder
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.SensorType

class MCUConfigFragment : Fragment(), ActionListener {
    private var master = MasterModel()
    private var feederNameLength = 0

    private var fuseRatingValueLenght = 0

    private lateinit var binding: FragmentMcuConfigBinding


    /**
     * Fills the third feeder row from master.feederList[2]. The list needs at least three Feeder
     * entries, and the fragment must be attached, since activity!! throws otherwise.
     */
    private fun feeder3Configuration() {
        // The label is one-based while the list index is zero-based.
        binding.feeder3?.tvIndex?.text = "3"
        // Demo mode shows blank labels instead of live sensor data.
        binding.feeder3?.tvSType?.text =
                if (SessionManager.isDemo()) {
                    ""
                } else {
                    (master.feederList[2] as Feeder).sensorType.check()
                }
        // NFU and ZeroZero sensors: the feeder inputs are disabled and greyed out
        if (((master.feederList[2] as Feeder).sensorType.check() == SensorType.NFU.type) ||
                ((master.feederList[2] as Feeder).sensorType.check() == SensorType.ZeroZero.type)) {
            binding.feeder3.tvSType?.setTextColor(ContextCompat.getColor(activity!!, R.color.flat_dark_grey))
            binding.feeder3.edtFeederValue?.isEnabled = false
            binding.feeder3.edtFeederValue?.setTextColor(
                    ContextCompat.getColor(activity!!, R.color.flat_dark_grey))
            binding.feeder3.tvChannelType?.isEnabled = false
            binding.feeder3.tvChannelType?.setTextColor(
                    ContextCompat.getColor(activity!!, R.color.flat_dark_grey))
            binding.feeder3.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_grey_dropdown, 0)
            binding.feeder3.tvFuseRating?.isEnabled = false
            binding.feeder3.tvFuseRating?.setTextColor(
                    ContextCompat.getColor(activity!!, R.color.flat_dark_grey))
            binding.feeder3.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_grey_dropdown, 0)
            binding.feeder3.edtFuseRatingValue?.isEnabled = false
            binding.feeder3.edtFuseRatingValue?.setTextColor(
                    ContextCompat.getColor(activity!!, R.color.flat_dark_grey))
        } else {
            binding.feeder3.tvSType?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
            binding.feeder3.edtFeederValue?.isEnabled = true
            binding.feeder3.edtFeederValue?.setTextColor(
                    ContextCompat.getColor(activity!!, R.color.black))

            binding.feeder3.tvChannelType?.isEnabled = true
            binding.feeder3.tvChannelType?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
            binding.feeder3.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown, 0)
            binding.feeder3.tvFuseRating?.isEnabled = true
            binding.feeder3.tvFuseRating?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
            binding.feeder3.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown, 0)
            binding.feeder3.edtFuseRatingValue?.isEnabled = true
            binding.feeder3.edtFuseRatingValue?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
        }

        binding.feeder3.edtFeederValue?.applyText(
                (master.feederList[2] as Feeder).feederValue.check()
        )
        // With the initial 0, no characters can be entered, so feederNameLength must be set before
        // this runs.
        binding.feeder3.edtFeederValue?.filters = arrayOf(InputFilter.LengthFilter(feederNameLength))

        binding.feeder3.tvEdtValueCounter?.text =
                getString(R.string.char_max_only, 0, feederNameLength)
        binding.feeder3.tvChannelType?.text =
                if (SessionManager.isDemo()) {
                    ""
                } else {
                    // The background update runs only outside demo mode, as a side effect before
                    // the channel type becomes the label text.
                    changeFuseRatingBackground(binding.feeder3.tvChannelType,
                            binding.feeder3.tvFuseRating,
                            (master.feederList[2] as Feeder).channelType
                    )
                    (master.feederList[2] as Feeder).channelType
                }
        // Fuse rating controls appear only from ICD010 onwards; older masters leave them
        // untouched.
        if (master.isAboveOrEqualICD010()) {


            showFuseRatingLayout()
            binding.feeder3.tvFuseRating.text = if (SessionManager.isDemo()) {
                ""
            } else {
                setCheckFuseRating(6)
            }
            // Index 6 is this feeder's slot for both setCheckFuseRating and
            // getSensorFuseRatingValue(), so the two must stay in step. The check reads the real
            // rating even in demo mode, where the label above is blank.
            if (setCheckFuseRating(6) == FuseRating.CUSTOM.type) {
                binding.feeder3.edtFuseRatingValue.isEnabled = true
                binding.feeder3.edtFuseRatingValue.visibility = View.VISIBLE
                binding.feeder3.tvFuseRatingAmpere.visibility = View.VISIBLE
                binding.feeder3.edtFuseRatingValue.applyText(
                        getSensorFuseRatingValue()[6].toInt().toString().check())
                // The custom amp value is limited to fuseRatingValueLenght characters.
                binding.feeder3?.edtFuseRatingValue?.filters =
                        arrayOf<InputFilter>(
                                InputFilter.LengthFilter(fuseRatingValueLenght)
                        )
            } else {
                // This block runs after the sensor-type block, so it disables the amp field even
                // when that block enabled it.
                binding.feeder3.edtFuseRatingValue.isEnabled = false
                binding.feeder3.edtFuseRatingValue.visibility = View.GONE
                binding.feeder3.tvFuseRatingAmpere.visibility = View.GONE
            }
        }

    }


}
