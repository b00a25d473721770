package com.veltania.connect3.ui.screen.fragment

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.applyText
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.checkAndSetValueEmpty
import com.veltania.connect3.helper.isValueNone
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.SensorType
import com.veltania.connect3.model.Setting

/**
 * Fragment for MCU configuration. This part keeps its text fields in line with master when focus
 * changes.
 */
class MCUConfigFragment : Fragment(), ActionListener {
    private lateinit var binding: FragmentMcuConfigBinding
    /**
     * The listener reads this property when focus changes, not when it is registered. A model
     * assigned later is the one it uses.
     */
    private var master: MasterModel = MasterModel()

    /**
     * Precondition: view must be an EditText, or the cast throws ClassCastException. Feeder rows 1
     * to 6 read feederList[0] to [5]. The list needs six entries before those fields change focus,
     * or the lookup throws IndexOutOfBoundsException.
     */
    private fun setFocusChangeListenerMCUConfig(view: View) {
        (view as EditText).setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Fuse rating cannot be edited for NFU / 00 sensors: drop focus and hide the keyboard
                if (view == binding.feeder1.edtFuseRatingValue) {
                    // Any sensor type other than NFU or ZeroZero keeps focus and the keyboard, and
                    // nothing else happens on focus gain for this field.
                    if (master.feederList[0].sensorType.check() == SensorType.NFU.type || master.feederList[0].sensorType.check() == SensorType.ZeroZero.type) {
                        // Clearing focus here calls this listener again with hasFocus false. The
                        // zero check for fuse rating fields further down therefore also runs for
                        // this field straight after.
                        binding.feeder1.edtFuseRatingValue.clearFocus()
                        val imm = binding.feeder1.edtFuseRatingValue.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(
                            binding.feeder1.edtFuseRatingValue.windowToken,
                            0
                        )
                        return@setOnFocusChangeListener
                    }
                } else if (view == binding.feeder2.edtFuseRatingValue) {
                    // Feeders 2 to 6 repeat the feeder 1 rule, each reading its own feederList
                    // index.
                    if (master.feederList[1].sensorType.check() == SensorType.NFU.type || master.feederList[1].sensorType.check() == SensorType.ZeroZero.type) {
                        binding.feeder2.edtFuseRatingValue.clearFocus()
                        val imm = binding.feeder2.edtFuseRatingValue.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(
                            binding.feeder2.edtFuseRatingValue.windowToken,
                            0
                        )
                        return@setOnFocusChangeListener
                    }
                } else if (view == binding.feeder3.edtFuseRatingValue) {
                    if (master.feederList[2].sensorType.check() == SensorType.NFU.type || master.feederList[2].sensorType.check() == SensorType.ZeroZero.type) {
                        binding.feeder3.edtFuseRatingValue.clearFocus()
                        val imm = binding.feeder3.edtFuseRatingValue.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(
                            binding.feeder3.edtFuseRatingValue.windowToken,
                            0
                        )
                        return@setOnFocusChangeListener
                    }
                } else if (view == binding.feeder4.edtFuseRatingValue) {
                    if (master.feederList[3].sensorType.check() == SensorType.NFU.type || master.feederList[3].sensorType.check() == SensorType.ZeroZero.type) {
                        binding.feeder4.edtFuseRatingValue.clearFocus()
                        val imm = binding.feeder4.edtFuseRatingValue.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(
                            binding.feeder4.edtFuseRatingValue.windowToken,
                            0
                        )
                        return@setOnFocusChangeListener
                    }
                } else if (view == binding.feeder5.edtFuseRatingValue) {
                    if (master.feederList[4].sensorType.check() == SensorType.NFU.type || master.feederList[4].sensorType.check() == SensorType.ZeroZero.type) {
                        binding.feeder5.edtFuseRatingValue.clearFocus()
                        val imm = binding.feeder5.edtFuseRatingValue.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(
                            binding.feeder5.edtFuseRatingValue.windowToken,
                            0
                        )
                        return@setOnFocusChangeListener
                    }
                } else if (view == binding.feeder6.edtFuseRatingValue) {
                    if (master.feederList[5].sensorType.check() == SensorType.NFU.type || master.feederList[5].sensorType.check() == SensorType.ZeroZero.type) {
                        binding.feeder6.edtFuseRatingValue.clearFocus()
                        val imm = binding.feeder6.edtFuseRatingValue.context
                            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(
                            binding.feeder6.edtFuseRatingValue.windowToken,
                            0
                        )
                        return@setOnFocusChangeListener
                    }
                } else {
                    // This is reached for every focused field except the six fuse rating fields.
                    // Those never get checkAndSetValueEmpty, even when their sensor type allows
                    // editing.
                    view.checkAndSetValueEmpty()
                    return@setOnFocusChangeListener
                }
            } else {
                // A field left empty gets its saved value back
                if (view == binding.subDesc.edtValue) {
                    if (binding.subDesc.edtValue.text.isEmpty()) {
                        // The text is already empty here, so this matches only when master.subDesc
                        // is empty as well. In that case there is nothing to restore.
                        if (binding.subDesc.edtValue.text.toString().lowercase() == master.subDesc) {
                            return@setOnFocusChangeListener
                        } else {
                            // The saved description goes through check() before it is applied.
                            binding.subDesc.edtValue.applyText(master.subDesc.check())
                        }
                    }
                    return@setOnFocusChangeListener

                } else if (view == binding.subName.edtValue) {
                    if (binding.subName.edtValue.text.isEmpty()) {
                        // As with the description, empty text matches only an empty saved name.
                        if (binding.subName.edtValue.text.toString()
                                .lowercase() == master.subAssertName
                        ) {
                            return@setOnFocusChangeListener
                        } else {
                            binding.subName.edtValue.applyText(master.subAssertName.check())
                        }
                    }
                    return@setOnFocusChangeListener
                } else if (view == binding.projectName.edtValue) {
                    // With the region depot password the project name is not restored. The field
                    // falls through to the fuse rating chain, matches nothing there, and an
                    // emptied value stays empty.
                    if (SessionManager.getCurrentPassword() != Setting.RegionDepotPSWD.value) {
                        if (binding.projectName.edtValue.text.isEmpty()) {
                            if (binding.projectName.edtValue.text.toString()
                                    .lowercase() == master.projectName
                            ) {
                                return@setOnFocusChangeListener
                            } else {
                                binding.projectName.edtValue.applyText(master.projectName.check())
                            }
                        }
                        return@setOnFocusChangeListener
                    }
                } else if (view == binding.feeder1.edtFeederValue) {
                    if (binding.feeder1.edtFeederValue.text.isEmpty()) {
                        // Empty text matches only an empty saved feeder value, which needs no
                        // restoring.
                        if (binding.feeder1.edtFeederValue.text.toString()
                                .lowercase() == master.feederList[0].feederValue.check()
                        ) {
                            return@setOnFocusChangeListener
                        } else if (!master.feederList[0].feederValue.check()
                                .isValueNone()
                        ) {
                            // A saved value that is not none-valued is not restored, so the field
                            // stays empty. Only a none-valued saved value is written back.
                            return@setOnFocusChangeListener
                        } else {
                            // Only a none-valued saved value reaches this restore.
                            binding.feeder1.edtFeederValue.applyText(master.feederList[0].feederValue.check())
                        }
                    }
                    return@setOnFocusChangeListener

                } else if (view == binding.feeder2.edtFeederValue) {
                    if (binding.feeder2.edtFeederValue.text.isEmpty()) {
                        if (binding.feeder2.edtFeederValue.text.toString()
                                .lowercase() == master.feederList[1].feederValue.check()
                        ) {
                            return@setOnFocusChangeListener
                        } else if (!master.feederList[1].feederValue.check()
                                .isValueNone()
                        ) {
                            return@setOnFocusChangeListener
                        } else {
                            binding.feeder2.edtFeederValue.applyText(master.feederList[1].feederValue.check())
                        }
                    }
                    return@setOnFocusChangeListener

                } else if (view == binding.feeder3.edtFeederValue) {
                    if (binding.feeder3.edtFeederValue.text.isEmpty()) {
                        if (binding.feeder3.edtFeederValue.text.toString()
                                .lowercase() == master.feederList[2].feederValue.check()
                        ) {
                            return@setOnFocusChangeListener
                        } else if (!master.feederList[2].feederValue.check()
                                .isValueNone()
                        ) {
                            return@setOnFocusChangeListener
                        } else {
                            binding.feeder3.edtFeederValue.applyText(master.feederList[2].feederValue.check())
                        }
                    }
                    return@setOnFocusChangeListener

                } else if (view == binding.feeder4.edtFeederValue) {
                    if (binding.feeder4.edtFeederValue.text.isEmpty()) {
                        if (binding.feeder4.edtFeederValue.text.toString()
                                .lowercase() == master.feederList[3].feederValue.check()
                        ) {
                            return@setOnFocusChangeListener
                        } else if (!master.feederList[3].feederValue.check()
                                .isValueNone()
                        ) {
                            return@setOnFocusChangeListener
                        } else {
                            binding.feeder4.edtFeederValue.applyText(master.feederList[3].feederValue.check())
                        }
                    }
                    return@setOnFocusChangeListener

                } else if (view == binding.feeder5.edtFeederValue) {
                    if (binding.feeder5.edtFeederValue.text.isEmpty()) {
                        if (binding.feeder5.edtFeederValue.text.toString()
                                .lowercase() == master.feederList[4].feederValue.check()
                        ) {
                            return@setOnFocusChangeListener
                        } else if (!master.feederList[4].feederValue.check()
                                .isValueNone()
                        ) {
                            return@setOnFocusChangeListener
                        } else {
                            binding.feeder5.edtFeederValue.applyText(master.feederList[4].feederValue.check())
                        }
                    }
                    return@setOnFocusChangeListener

                } else if (view == binding.feeder6.edtFeederValue) {
                    if (binding.feeder6.edtFeederValue.text.isEmpty()) {
                        if (binding.feeder6.edtFeederValue.text.toString()
                                .lowercase() == master.feederList[5].feederValue.check()
                        ) {
                            return@setOnFocusChangeListener
                        } else if (!master.feederList[5].feederValue.check()
                                .isValueNone()
                        ) {
                            return@setOnFocusChangeListener
                        } else {
                            binding.feeder6.edtFeederValue.applyText(master.feederList[5].feederValue.check())
                        }
                    }
                    // Every feeder value branch returns. The fuse rating chain below is therefore
                    // reached only by fuse rating fields, by the project name under the region
                    // depot password, and by unmatched fields.
                    return@setOnFocusChangeListener
                }
                // A zero fuse rating hides the custom value field
                if (view == binding.feeder1.edtFuseRatingValue) {
                    // The match is on exact text, not on numeric value. "0", "00" and "000" hide
                    // the field, while "0000", "0.0" or " 0" leave it shown.
                    val isTripleZero = binding.feeder1.edtFuseRatingValue.text.toString() == "000"
                    val isDoubleZero = binding.feeder1.edtFuseRatingValue.text.toString() == "00"
                    if (binding.feeder1.edtFuseRatingValue.text.toString() == "0" || isDoubleZero || isTripleZero) {
                        // Only a CUSTOM label is replaced. Any other label is kept, even though
                        // the value field is hidden.
                        if (binding.feeder1.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                            // Demo sessions get a blank label; all others get the UNKNOWN type.
                            binding.feeder1.tvFuseRating.text =
                                if (SessionManager.isDemo()) "" else FuseRating.UNKNOWN.type
                        }
                        // The ampere label is hidden together with the value field.
                        binding.feeder1.edtFuseRatingValue.visibility = View.GONE
                        binding.feeder1.tvFuseRatingAmpere.visibility = View.GONE

                    } else {
                        // Any other text keeps the field and its ampere label visible. Nothing is
                        // written to master here.
                        return@setOnFocusChangeListener
                    }
                    return@setOnFocusChangeListener

                } else if (view == binding.feeder2.edtFuseRatingValue) {
                    // Feeders 2 to 6 repeat the feeder 1 zero rule on their own fields.
                    val isTripleZero = binding.feeder2.edtFuseRatingValue.text.toString() == "000"
                    val isDoubleZero = binding.feeder2.edtFuseRatingValue.text.toString() == "00"
                    if (binding.feeder2.edtFuseRatingValue.text.toString() == "0" || isDoubleZero || isTripleZero) {
                        if (binding.feeder2.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                            binding.feeder2.tvFuseRating.text =
                                if (SessionManager.isDemo()) "" else FuseRating.UNKNOWN.type
                        }
                        binding.feeder2.edtFuseRatingValue.visibility = View.GONE
                        binding.feeder2.tvFuseRatingAmpere.visibility = View.GONE

                    } else {
                        return@setOnFocusChangeListener
                    }
                    return@setOnFocusChangeListener
                } else if (view == binding.feeder3.edtFuseRatingValue) {
                    val isTripleZero = binding.feeder3.edtFuseRatingValue.text.toString() == "000"
                    val isDoubleZero = binding.feeder3.edtFuseRatingValue.text.toString() == "00"
                    if (binding.feeder3.edtFuseRatingValue.text.toString() == "0" || isDoubleZero || isTripleZero) {
                        if (binding.feeder3.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                            binding.feeder3.tvFuseRating.text =
                                if (SessionManager.isDemo()) "" else FuseRating.UNKNOWN.type
                        }
                        binding.feeder3.edtFuseRatingValue.visibility = View.GONE
                        binding.feeder3.tvFuseRatingAmpere.visibility = View.GONE

                    } else {
                        return@setOnFocusChangeListener
                    }
                    return@setOnFocusChangeListener
                } else if (view == binding.feeder4.edtFuseRatingValue) {
                    val isTripleZero = binding.feeder4.edtFuseRatingValue.text.toString() == "000"
                    val isDoubleZero = binding.feeder4.edtFuseRatingValue.text.toString() == "00"
                    if (binding.feeder4.edtFuseRatingValue.text.toString() == "0" || isDoubleZero || isTripleZero) {
                        if (binding.feeder4.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                            binding.feeder4.tvFuseRating.text =
                                if (SessionManager.isDemo()) "" else FuseRating.UNKNOWN.type
                        }
                        binding.feeder4.edtFuseRatingValue.visibility = View.GONE
                        binding.feeder4.tvFuseRatingAmpere.visibility = View.GONE

                    } else {
                        return@setOnFocusChangeListener
                    }
                    return@setOnFocusChangeListener
                } else if (view == binding.feeder5.edtFuseRatingValue) {
                    val isTripleZero = binding.feeder5.edtFuseRatingValue.text.toString() == "000"
                    val isDoubleZero = binding.feeder5.edtFuseRatingValue.text.toString() == "00"
                    if (binding.feeder5.edtFuseRatingValue.text.toString() == "0" || isDoubleZero || isTripleZero) {
                        if (binding.feeder5.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                            binding.feeder5.tvFuseRating.text =
                                if (SessionManager.isDemo()) "" else FuseRating.UNKNOWN.type
                        }
                        binding.feeder5.edtFuseRatingValue.visibility = View.GONE
                        binding.feeder5.tvFuseRatingAmpere.visibility = View.GONE

                    } else {
                        return@setOnFocusChangeListener
                    }
                    return@setOnFocusChangeListener
                } else if (view == binding.feeder6.edtFuseRatingValue) {
                    val isTripleZero = binding.feeder6.edtFuseRatingValue.text.toString() == "000"
                    val isDoubleZero = binding.feeder6.edtFuseRatingValue.text.toString() == "00"
                    if (binding.feeder6.edtFuseRatingValue.text.toString() == "0" || isDoubleZero || isTripleZero) {
                        if (binding.feeder6.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                            binding.feeder6.tvFuseRating.text =
                                if (SessionManager.isDemo()) "" else FuseRating.UNKNOWN.type
                        }
                        binding.feeder6.edtFuseRatingValue.visibility = View.GONE
                        binding.feeder6.tvFuseRatingAmpere.visibility = View.GONE

                    } else {
                        return@setOnFocusChangeListener
                    }
                    return@setOnFocusChangeListener
                }
                // A field that matches no branch loses focus with no change.
                return@setOnFocusChangeListener
            }
        }
    }

}
