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

@Suppress("DEPRECATION")
class MCUConfigFragment : Fragment(), ActionListener {

    private var master = MasterModel()
    private var feederNameLength = 0

    private var fuseRatingValueLenght = 0

    private lateinit var binding: FragmentMcuConfigBinding

    // Configures the fifth feeder's controls: labels, value field, channel type, fuse rating,
    // their enabled state, colours and input limits.
    private fun feeder5Configuration() {

        // Feeder 5 is element 4 of feederList. The list needs at least five entries, and that
        // element must be a Feeder, or the cast throws.
        binding.feeder5?.tvIndex?.text = "5"
        // Demo mode blanks the label, but the styling below still follows the real sensor type.
        binding.feeder5?.tvSType?.text =
            if (SessionManager.isDemo()) "" else (master.feederList[4] as Feeder).sensorType.check(
                default = true
            )

        // NFU and ZeroZero both leave this feeder read-only, with greyed controls and a grey
        // dropdown icon. Any other type enables them. Demo mode does not affect this choice.
        if ((master.feederList[4] as Feeder).sensorType.check(default = true) != SensorType.NFU.type && (master.feederList[4] as Feeder).sensorType.check(
                default = true
            ) != SensorType.ZeroZero.type
        ) {
            binding.feeder5.tvSType?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.black
                )
            )

            binding.feeder5.edtFeederValue?.isEnabled = true
            binding.feeder5.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.black
                )
            )

            binding.feeder5.tvChannelType?.isEnabled = true
            binding.feeder5.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.black
                )
            )
            // The dropdown icon marks the field as pickable. The disabled branch swaps in the grey
            // icon.
            binding.feeder5.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_dropdown, 0
            )

            binding.feeder5.tvFuseRating?.isEnabled = true
            binding.feeder5.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.black
                )
            )
            binding.feeder5.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_dropdown, 0
            )

            binding.feeder5.edtFuseRatingValue?.isEnabled = true
            binding.feeder5.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.black
                )
            )

        } else {
            binding.feeder5.tvSType?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.flat_dark_grey
                )
            )

            binding.feeder5.edtFeederValue?.isEnabled = false
            binding.feeder5.edtFeederValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.flat_dark_grey
                )
            )

            binding.feeder5.tvChannelType?.isEnabled = false
            binding.feeder5.tvChannelType?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.flat_dark_grey
                )
            )
            binding.feeder5.tvChannelType?.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_grey_dropdown, 0
            )

            binding.feeder5.tvFuseRating?.isEnabled = false
            binding.feeder5.tvFuseRating?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.flat_dark_grey
                )
            )
            binding.feeder5.tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_grey_dropdown, 0
            )

            binding.feeder5.edtFuseRatingValue?.isEnabled = false
            binding.feeder5.edtFuseRatingValue?.setTextColor(
                ContextCompat.getColor(
                    activity!!, R.color.flat_dark_grey
                )
            )
        }

        binding.feeder5?.edtFeederValue?.applyText(
            (master.feederList[4] as Feeder).feederValue.check(default = true)
        )
        // Input is capped at feederNameLength characters, and the counter uses the same cap.
        binding.feeder5?.edtFeederValue?.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(feederNameLength)
        )
        binding.feeder5?.tvEdtValueCounter?.text = getString(R.string.char_max_only, 0, feederNameLength)
        // In demo mode, changeFuseRatingBackground is skipped as well as the text being blanked.
        binding.feeder5?.tvChannelType?.text = when {
            SessionManager.isDemo() -> ""
            else -> {
                changeFuseRatingBackground(
                    binding.feeder5?.tvChannelType,
                    binding.feeder5?.tvFuseRating,
                    (master.feederList[4] as Feeder).channelType
                )
                (master.feederList[4] as Feeder).channelType
            }
        }

        // The fuse rating controls exist only for masters at or above ICD010. On older ones, the
        // steps below never run.
        if (master.isAboveOrEqualICD010()) {
            showFuseRatingLayout()

            binding.feeder5.tvFuseRating.text =
                if (SessionManager.isDemo()) "" else setCheckFuseRating(12)

            // Only a CUSTOM rating shows and enables the typed amperage field. This check reads
            // the real rating even in demo mode, so the field can appear while the rating label is
            // blank.
            if (setCheckFuseRating(12) == FuseRating.CUSTOM.type) {
                binding.feeder5.edtFuseRatingValue.isEnabled = true
                binding.feeder5.edtFuseRatingValue.visibility = View.VISIBLE
                binding.feeder5.tvFuseRatingAmpere.visibility = View.VISIBLE
                binding.feeder5.edtFuseRatingValue.applyText(
                    getSensorFuseRatingValue()[12].toString().check(default = true)
                )
                // The custom amperage is capped at fuseRatingValueLenght characters.
                binding.feeder5?.edtFuseRatingValue?.filters = arrayOf<InputFilter>(
                    InputFilter.LengthFilter(fuseRatingValueLenght)
                )
            } else {
                binding.feeder5.edtFuseRatingValue.isEnabled = false
                binding.feeder5.edtFuseRatingValue.visibility = View.GONE
                binding.feeder5.tvFuseRatingAmpere.visibility = View.GONE
            }
        }
    }


}
