package com.veltania.connect3.ui.screen.fragment

import androidx.fragment.app.Fragment
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentSensorConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.getSensorFuseRatingValue
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.MasterModel

class SensorConfigFragment : Fragment(), ActionListener {

    private lateinit var binding: FragmentSensorConfigBinding
    /**
     * Null means no channel is selected, and saveData then writes nothing.
     */
    private var currentChannel: Int? = null
    private var master = MasterModel()

    // Copies the three circuits' inputs into the feeder list and the sensor fuse rating values
    private fun saveData() {
        // With no channel selected, nothing is copied, but the yellow highlight is still removed
        // at the end.
        if (currentChannel != null) {
            // Each circuit writes into the feeder entry at its own index, so the three indices
            // must point at distinct, existing entries.
            master.feederList[getIndexCircuit1()].circuitNumber =
                binding.circuit1?.tvCircuitNumber?.text?.toString() ?: ""
            master.feederList[getIndexCircuit1()].phase =
                binding.circuit1?.tvPhase?.text?.toString() ?: ""
            master.feederList[getIndexCircuit1()].feederValue =
                binding.circuit1?.edtCircuitName?.text?.toString().check(isE = true)

            master.feederList[getIndexCircuit2()].circuitNumber =
                binding.circuit2?.tvCircuitNumber?.text?.toString() ?: ""
            master.feederList[getIndexCircuit2()].phase =
                binding.circuit2?.tvPhase?.text?.toString() ?: ""
            master.feederList[getIndexCircuit2()].feederValue =
                binding.circuit2?.edtCircuitName?.text?.toString().check(isE = true)

            master.feederList[getIndexCircuit3()].circuitNumber =
                binding.circuit3?.tvCircuitNumber?.text?.toString() ?: ""
            master.feederList[getIndexCircuit3()].phase =
                binding.circuit3?.tvPhase?.text?.toString() ?: ""
            master.feederList[getIndexCircuit3()].feederValue =
                binding.circuit3?.edtCircuitName?.text?.toString().check(isE = true)

            // Fuse ratings are written only when this check is true. Otherwise only the circuit
            // number, phase and feeder value are saved.
            master.isAboveOrEqualICD010().let {
                when (it) {
                    true -> {
                        getIndexCircuit1()
                        if (binding.circuit1.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                            // The custom value is stored before the zero check, so "0", "00" or
                            // "000" is still saved here as 0 before the label is reset below.
                            getSensorFuseRatingValue()[getIndexCircuit1()] =
                                binding.circuit1?.edtFuseRatingValue?.text?.toString().check(isE = true).toInt()

                            // Only these exact three texts trigger the reset. Any other spelling
                            // of zero is kept as a custom entry.
                            if ((binding.circuit1.edtFuseRatingValue.text.toString() == "000"
                                  || binding.circuit1.edtFuseRatingValue.text.toString() == "00")
                                || binding.circuit1.edtFuseRatingValue.text.toString() == "0"
                            ) {
                                // Demo sessions get a blank label, and all others get the unknown
                                // rating.
                                binding.circuit1.tvFuseRating.text =
                                    when (SessionManager.isDemo()) {
                                        true -> ""
                                        else -> FuseRating.UNKNOWN.type
                                    }
                                // The value field is cleared and disabled because its label no
                                // longer reads as custom.
                                binding.circuit1.edtFuseRatingValue.setText("")
                                binding.circuit1.edtFuseRatingValue.isEnabled = false
                            }
                        } else {
                            // For non-custom ratings, the stored value is derived from the label
                            // text. The !! throws if that text is null.
                            getSensorFuseRatingValue()[getIndexCircuit1()] =
                                FuseRating.getFuseRatingValue(
                                    binding.circuit1.tvFuseRating.text?.toString()!!
                                )
                        }

                        if (binding.circuit2.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                            getSensorFuseRatingValue()[getIndexCircuit2()] =
                                binding.circuit2?.edtFuseRatingValue?.text?.toString().check(isE = true).toInt()

                            if ((binding.circuit2.edtFuseRatingValue.text.toString() == "000"
                                  || binding.circuit2.edtFuseRatingValue.text.toString() == "00") ||
                                binding.circuit2.edtFuseRatingValue.text.toString() == "0"
                            ) {
                                binding.circuit2.tvFuseRating.text =
                                    when (SessionManager.isDemo()) {
                                        true -> ""
                                        else -> FuseRating.UNKNOWN.type
                                    }
                                binding.circuit2.edtFuseRatingValue.setText("")
                                binding.circuit2.edtFuseRatingValue.isEnabled = false
                            }
                        } else {
                            getSensorFuseRatingValue()[getIndexCircuit2()] =
                                FuseRating.getFuseRatingValue(
                                    binding.circuit2.tvFuseRating.text?.toString()!!
                                )
                        }

                        if (binding.circuit3.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                            getSensorFuseRatingValue()[getIndexCircuit3()] =
                                binding.circuit3?.edtFuseRatingValue?.text?.toString().check(isE = true).toInt()

                            if ((binding.circuit3.edtFuseRatingValue.text.toString() == "000"
                                  || binding.circuit3.edtFuseRatingValue.text.toString() == "00") ||
                                binding.circuit3.edtFuseRatingValue.text.toString() == "0"
                            ) {
                                binding.circuit3.tvFuseRating.text =
                                    when (SessionManager.isDemo()) {
                                        true -> ""
                                        else -> FuseRating.UNKNOWN.type
                                    }
                                binding.circuit3.edtFuseRatingValue.setText("")
                                binding.circuit3.edtFuseRatingValue.isEnabled = false
                            }
                        } else {
                            getSensorFuseRatingValue()[getIndexCircuit3()] =
                                FuseRating.getFuseRatingValue(
                                    binding.circuit3.tvFuseRating.text?.toString()!!
                                )
                        }
                    }

                    else -> Unit
                }
            }
        }
        // This runs on every call, whether or not any data was saved.
        removeYellowBackground()
    }

}
