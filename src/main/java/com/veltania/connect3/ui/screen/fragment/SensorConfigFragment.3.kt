package com.veltania.connect3.ui.screen.fragment

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.veltania.connect3.R
import com.veltania.connect3.databinding.FragmentSensorConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.afterTextChangedDelayed
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.sensorFuseRatingValue
import com.veltania.connect3.helper.setCheckFuseRating
import com.veltania.connect3.model.MasterModel

/**
 * Sensor configuration screen that marks each circuit field that has been edited away from the
 * value stored for the selected channel.
 */
class SensorConfigFragment: Fragment(), ActionListener {
    private lateinit var binding: FragmentSensorConfigBinding
    private var master = MasterModel()
    /**
     * Null means no channel is selected. While null, feederList is never indexed and fields are
     * never marked yellow.
     */
    private var currentChannel : Int? = null

    private val circuitNameLength: Int

    // Marks the field yellow when its text differs from the value stored for the current channel.
    private fun View?.setListenerSensorConfig() {
        if (this != null) {
            afterTextChangedDelayed(afterTextChanged = {
                if (it.check(isTrim = true).isNotBlank()) {
                    // The view is matched by equality against the binding's views, and the first
                    // matching branch wins. A view not listed compares against "", so any
                    // non-blank text in it turns yellow once a channel is set.
                    val toCompare = when (this) {
                        binding.circuit1?.tvCircuitNumber -> {
                            // The stored value is trimmed the same way as the input, so leading or
                            // trailing spaces alone never count as a change.
                            if (currentChannel != null) master.feederList[getIndexCircuit1()].circuitNumber.check(isTrim = true) else ""
                        }

                        binding.circuit2?.tvCircuitNumber -> {
                            if (currentChannel != null) master.feederList[getIndexCircuit2()].circuitNumber.check(isTrim = true) else ""
                        }

                        binding.circuit3?.tvCircuitNumber -> {
                            if (currentChannel != null) master.feederList[getIndexCircuit3()].circuitNumber.check(isTrim = true) else ""
                        }

                        binding.circuit1?.tvPhase -> {
                            if (currentChannel != null) master.feederList[getIndexCircuit1()].phase.check(isTrim = true) else ""
                        }

                        binding.circuit2?.tvPhase -> {
                            if (currentChannel != null) master.feederList[getIndexCircuit2()].phase.check(isTrim = true) else ""
                        }

                        binding.circuit3?.tvPhase -> {
                            if (currentChannel != null) master.feederList[getIndexCircuit3()].phase.check(isTrim = true) else ""
                        }

                        binding.circuit1?.edtCircuitName -> {
                            // The counter uses the untrimmed length, so spaces count toward
                            // circuitNameLength. It is only refreshed for non-blank text.
                            binding.circuit1?.tvEdtValueCounter?.text = getString(R.string.char_max_only, it.length, circuitNameLength
                            )
                            if (currentChannel != null) master.feederList[getIndexCircuit1()].feederValue.check(isTrim = true) else ""
                        }

                        binding.circuit2?.edtCircuitName -> {
                            binding.circuit2?.tvEdtValueCounter?.text = getString(R.string.char_max_only, it.length, circuitNameLength)
                            if (currentChannel != null) master.feederList[getIndexCircuit2()].feederValue.check(isTrim = true)  else ""
                        }

                        binding.circuit3?.edtCircuitName -> {
                            binding.circuit3?.tvEdtValueCounter?.text = getString(R.string.char_max_only, it.length, circuitNameLength)
                            if (currentChannel != null) master.feederList[getIndexCircuit3()].feederValue.check(isTrim = true) else ""
                        }
                        binding.circuit1?.tvCircuitNumber -> {
                            if (currentChannel != null) master.feederList[getIndexCircuit1()].circuitNumber.check(isTrim = true) else ""
                        }
                        binding.circuit1.tvFuseRating -> {
                            // The stored rating is built through setCheckFuseRating and then
                            // turned into text, so the field is compared against that text.
                            if (currentChannel != null) setCheckFuseRating(getIndexCircuit1()).toString().check(isTrim = true) else ""
                        }
                        binding.circuit2.tvFuseRating -> {
                            if (currentChannel != null) setCheckFuseRating(getIndexCircuit2()).toString().check(isTrim = true) else ""
                        }
                        binding.circuit3.tvFuseRating -> {
                            if (currentChannel != null) setCheckFuseRating(getIndexCircuit3()).toString().check(isTrim = true) else ""
                        }
                        binding.circuit1?.edtFuseRatingValue -> {
                            // The stored value goes through toInt() first, so the field is
                            // compared against its whole-number text.
                            if (currentChannel != null) sensorFuseRatingValue[getIndexCircuit1()].toInt().toString().check(isTrim = true) else ""
                        }
                        binding.circuit2?.edtFuseRatingValue -> {
                            if (currentChannel != null) sensorFuseRatingValue[getIndexCircuit2()].toInt().toString().check(isTrim = true) else ""
                        }
                        binding.circuit3?.edtFuseRatingValue -> {
                            if (currentChannel != null) sensorFuseRatingValue[getIndexCircuit3()].toInt().toString().check(isTrim = true) else ""
                        }
                        else -> { "" }
                    }


                    // Blank input never reaches this point, so clearing a field leaves its
                    // background as it was.
                    if (currentChannel != null && toCompare != it.check(isTrim = true)){
                        setBackgroundResource(R.drawable.back_edt_yellow)
                    } else {
                        setBackgroundResource(R.drawable.back_edt_grey)
                    }
                }

            })
        }
    }

    /**
     * Same change marking as setListenerSensorConfig, but only for the three circuit-name fields.
     * The dialog, target field and first-letter-uppercase options are passed straight to
     * afterTextChangedDelayed.
     */
    private fun View?.setListenerSensorConfigCircuitName(shouldShowDialog : Boolean = false, editText : EditText? = null, shouldShowFirstCharUpper : Boolean = false) {
        if (this != null) {
            afterTextChangedDelayed(afterTextChanged = {
                if (it.check(isTrim = true).isNotBlank()) {
                    val toCompare = when (this) {
                        binding.circuit1?.edtCircuitName -> {
                            binding.circuit1?.tvEdtValueCounter?.text = getString(R.string.char_max_only, it.length, circuitNameLength
                            )
                            if (currentChannel != null) master.feederList[getIndexCircuit1()].feederValue.check(isTrim = true) else ""
                        }

                        binding.circuit2?.edtCircuitName -> {
                            binding.circuit2?.tvEdtValueCounter?.text = getString(R.string.char_max_only, it.length, circuitNameLength
                            )
                            if (currentChannel != null) master.feederList[getIndexCircuit2()].feederValue.check(isTrim = true) else ""
                        }

                        binding.circuit3?.edtCircuitName -> {
                            binding.circuit3?.tvEdtValueCounter?.text = getString(R.string.char_max_only, it.length, circuitNameLength
                            )
                            if (currentChannel != null) master.feederList[getIndexCircuit3()].feederValue.check(isTrim = true) else ""
                        }

                        else -> ""
                    }


                    // A field turns grey again only when its trimmed text matches the stored value
                    // or no channel is selected.
                    if (currentChannel != null && toCompare != it.check(isTrim = true)){
                        setBackgroundResource(R.drawable.back_edt_yellow)
                    } else {
                        setBackgroundResource(R.drawable.back_edt_grey)
                    }
                }

            }, shouldShowDialog = shouldShowDialog, editText = editText, shouldShowFirstCharUpper = shouldShowFirstCharUpper)
        }
    }

}
