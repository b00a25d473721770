package com.veltania.connect3.ui.screen.fragment

import android.text.InputFilter
import androidx.fragment.app.Fragment
import com.veltania.connect3.R
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentSensorConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.applyText
import com.veltania.connect3.helper.check
import com.veltania.connect3.model.Feeder
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.MasterModel

class SensorConfigFragment : Fragment(), ActionListener {
    private var currentChannel: Int? = null
    private val circuitNameLength: Int
    private lateinit var binding: FragmentSensorConfigBinding
    private var master = MasterModel()

    /**
     * Fills the circuit and fuse rating fields of the three circuits from the feeder data.
     */
    private fun setCircuitData(feeders: ArrayList<Feeder>, fuseRating: ArrayList<Int>?) {
        // Rows are filled only when there are exactly three feeders. Otherwise the three circuit
        // rows keep whatever they showed before.
        if (feeders.size == 3) {
            var i = 0
            val size = feeders.size
            for (index in 0 until size) {
            }

            val max =
                R.string.char_max_only
            val max1 = R.string.char_max_only

            // In demo mode the label holds only the row position. Otherwise it is prefixed with
            // currentChannel, so circuit 2 on channel 4 is labelled from 4 and 2.
            binding.circuit1?.tvIndex?.text = if (SessionManager.isDemo()) getString(
                R.string.sensor_number_x_,
                i + 1
            ) else getString(
                R.string.sensor_number_,
                currentChannel,
                i + 1
            )
            // Demo mode blanks every feeder-derived value so no real circuit data is shown.
            binding.circuit1?.tvCircuitNumber?.text = if (SessionManager.isDemo()) "" else feeders.get(0).circuitNumber

            binding.circuit1?.tvPhase?.text = if (SessionManager.isDemo()) "" else feeders.get(0).phase

            binding.circuit1?.edtCircuitName?.applyText(
                if (SessionManager.isDemo()) "" else feeders.get(0).feederValue.check(isEmpty = true)
            )

            // The length cap is set after the stored name is applied, so it limits later typing to
            // circuitNameLength characters.
            binding.circuit1?.edtCircuitName?.filters = arrayOf(InputFilter.LengthFilter(circuitNameLength))
            // The counter is formatted from the current name length and the limit, e.g. 12 and 20.
            binding.circuit1?.tvEdtValueCounter?.text = getString(
                max,
                binding.circuit1?.edtCircuitName?.text?.length ?: 0,
                circuitNameLength
            )

            binding.circuit2?.tvIndex?.text = if (SessionManager.isDemo()) getString(
                R.string.sensor_number_x_,
                i + 2
            ) else getString(
                R.string.sensor_number_,
                currentChannel,
                i + 2
            )
            binding.circuit2?.tvCircuitNumber?.text =
                if (SessionManager.isDemo()) "" else feeders.get(1).circuitNumber
            binding.circuit2?.tvPhase?.text = if (SessionManager.isDemo()) "" else feeders.get(1).phase
            binding.circuit2?.edtCircuitName?.applyText(
                if (SessionManager.isDemo()) "" else feeders.get(1).feederValue.check(isEmpty = true)
            )

            binding.circuit2?.edtCircuitName?.filters = arrayOf(InputFilter.LengthFilter(circuitNameLength))
            binding.circuit2?.tvEdtValueCounter?.text = getString(
                max1,
                binding.circuit2?.edtCircuitName?.text?.length ?: 0,
                circuitNameLength
            )

            binding.circuit3?.tvIndex?.text = if (SessionManager.isDemo()) getString(
                R.string.sensor_number_x_,
                i + 3
            ) else getString(
                R.string.sensor_number_,
                currentChannel,
                i + 3
            )
            binding.circuit3?.tvCircuitNumber?.text =
                if (SessionManager.isDemo()) "" else feeders.get(2).circuitNumber
            binding.circuit3?.tvPhase?.text = if (SessionManager.isDemo()) "" else feeders.get(2).phase
            binding.circuit3?.edtCircuitName?.applyText(
                if (SessionManager.isDemo()) "" else feeders.get(2).feederValue.check(isEmpty = true)
            )

            binding.circuit3?.edtCircuitName?.filters = arrayOf(InputFilter.LengthFilter(circuitNameLength))
            binding.circuit3?.tvEdtValueCounter?.text = getString(
                max1,
                binding.circuit3?.edtCircuitName?.text?.length ?: 0,
                circuitNameLength
            )
        }

        // Fuse rating fields exist only on masters at ICD010 or above. Older masters leave them
        // untouched.
        if (master.isAboveOrEqualICD010()) {
            // On this path fuseRating must be non-null whenever feeders is non-empty, because of
            // the !! below.
            for (i in feeders.indices) {
                setFuseRating(i, fuseRating!!) == FuseRating.CUSTOM.type
            }
            // Ratings are shown only when there is exactly one per circuit.
            if (fuseRating != null && fuseRating.size == 3) {
                binding.circuit1?.tvFuseRating?.text =
                    if (SessionManager.isDemo()) "" else setFuseRating(0, fuseRating)
                // Only a custom rating lets the user edit the numeric value, which starts as the
                // stored rating. Any other rating disables the field and clears it, so an earlier
                // custom number is not left showing.
                if (setFuseRating(0, fuseRating) == FuseRating.CUSTOM.type) {
                    binding.circuit1.edtFuseRatingValue.isEnabled = true
                    binding.circuit1.edtFuseRatingValue.applyText(
                        if (SessionManager.isDemo()) "" else fuseRating[0].toString().check(isEmpty = true)
                    )
                } else {
                    binding.circuit1.edtFuseRatingValue.isEnabled = false
                    binding.circuit1.edtFuseRatingValue.text.clear()
                }

                binding.circuit2?.tvFuseRating?.text =
                    if (SessionManager.isDemo()) "" else setFuseRating(1, fuseRating)
                if (setFuseRating(1, fuseRating) == FuseRating.CUSTOM.type) {
                    binding.circuit2.edtFuseRatingValue.isEnabled = true
                    binding.circuit2.edtFuseRatingValue.applyText(
                        if (SessionManager.isDemo()) "" else fuseRating[1].toString().check(isEmpty = true)
                    )
                } else {
                    binding.circuit2.edtFuseRatingValue.isEnabled = false
                    binding.circuit2.edtFuseRatingValue.text.clear()
                }

                binding.circuit3?.tvFuseRating?.text =
                    if (SessionManager.isDemo()) "" else setFuseRating(2, fuseRating)
                if (setFuseRating(2, fuseRating) == FuseRating.CUSTOM.type) {
                    binding.circuit3.edtFuseRatingValue.isEnabled = true
                    binding.circuit3.edtFuseRatingValue.applyText(
                        if (SessionManager.isDemo()) "" else fuseRating[2].toString().check(isEmpty = true)
                    )
                } else {
                    binding.circuit3.edtFuseRatingValue.isEnabled = false
                    binding.circuit3.edtFuseRatingValue.text.clear()
                }
            }
        }
    }
}
