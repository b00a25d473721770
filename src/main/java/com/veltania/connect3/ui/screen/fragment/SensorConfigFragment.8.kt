package com.veltania.connect3.ui.screen.fragment

import androidx.fragment.app.Fragment
import com.veltania.connect3.R
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentSensorConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.sensorFuseRatingValue
import com.veltania.connect3.helper.setCheckFuseRating
import com.veltania.connect3.model.CSFeederDataCircuitNumber
import com.veltania.connect3.model.CSFeederDataNaming
import com.veltania.connect3.model.CSFeederDataPhase
import com.veltania.connect3.model.CircuitNumber
import com.veltania.connect3.model.Config
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.FuseRatingData
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.Phase
import com.veltania.connect3.ui.screen.activity.HomeActivity
import kotlin.jvm.internal.Ref

/**
 * Sensor configuration screen. Gathers the edited circuit values (number,
 * phase, name and fuse rating) for the three sensor circuits, sends them
 * when anything changed, and reports when nothing did.
 */
class SensorConfigFragment : Fragment(), ActionListener {
    private lateinit var binding: FragmentSensorConfigBinding
    private var master = MasterModel()
    private var parentActivity: HomeActivity? = null

    //integer variable to determine current channel value
    private var currentChannel: Int? = null

    private var isSendingData = false

    /**
     * Function to send N,P,Circuit Name,Fuse Rating value For Sensor Config
     */
    private fun sendSensorConfigData() {
        val hashMapChanged = HashMap<String, String>()

        // With no current channel nothing is compared, so the map stays empty and the "no data
        // changed" message is shown.
        currentChannel?.let {
            // Only fields whose shown text differs from the stored feeder entry are sent. The key
            // enum and feederList are read at the same circuit index, so their orders must match.
            if (binding.circuit1?.tvCircuitNumber?.text.toString() != master.feederList[getIndexCircuit1()].circuitNumber)
                hashMapChanged[CSFeederDataCircuitNumber.values()[getIndexCircuit1()].key] =
                    CircuitNumber.getCircuitNumberValue(binding.circuit1?.tvCircuitNumber?.text.toString())
            if (binding.circuit1?.tvPhase?.text.toString() != master.feederList[getIndexCircuit1()].phase)
                hashMapChanged[CSFeederDataPhase.values()[getIndexCircuit1()].key] =
                    Phase.getPhaseValue(binding.circuit1?.tvPhase?.text.toString())
            // The name is compared against the formatted feeder value, but the raw typed text is
            // what gets sent.
            if (binding.circuit1?.edtCircuitName?.text.toString() != master.feederList[getIndexCircuit1()].feederValue.check(
                    isForFeederName = true
                )
            ) hashMapChanged[CSFeederDataNaming.values()[getIndexCircuit1()].key] =
                binding.circuit1?.edtCircuitName?.text.toString()

            if (binding.circuit2?.tvCircuitNumber?.text.toString() != master.feederList[getIndexCircuit2()].circuitNumber)
                hashMapChanged[CSFeederDataCircuitNumber.values()[getIndexCircuit2()].key] =
                    CircuitNumber.getCircuitNumberValue(binding.circuit2?.tvCircuitNumber?.text.toString())
            if (binding.circuit2?.tvPhase?.text.toString() != master.feederList[getIndexCircuit2()].phase)
                hashMapChanged[CSFeederDataPhase.values()[getIndexCircuit2()].key] =
                    Phase.getPhaseValue(binding.circuit2?.tvPhase?.text.toString())
            if (binding.circuit2?.edtCircuitName?.text.toString() != master.feederList[getIndexCircuit2()].feederValue.check(
                    isForFeederName = true
                )
            ) hashMapChanged[CSFeederDataNaming.values()[getIndexCircuit2()].key] =
                binding.circuit2?.edtCircuitName?.text.toString()

            if (binding.circuit3?.tvCircuitNumber?.text.toString() != master.feederList[getIndexCircuit3()].circuitNumber)
                hashMapChanged[CSFeederDataCircuitNumber.values()[getIndexCircuit3()].key] =
                    CircuitNumber.getCircuitNumberValue(binding.circuit3?.tvCircuitNumber?.text.toString())
            if (binding.circuit3?.tvPhase?.text.toString() != master.feederList[getIndexCircuit3()].phase)
                hashMapChanged[CSFeederDataPhase.values()[getIndexCircuit3()].key] =
                    Phase.getPhaseValue(binding.circuit3?.tvPhase?.text.toString())
            if (binding.circuit3?.edtCircuitName?.text.toString() != master.feederList[getIndexCircuit3()].feederValue.check(
                    isForFeederName = true
                )
            ) hashMapChanged[CSFeederDataNaming.values()[getIndexCircuit3()].key] =
                binding.circuit3?.edtCircuitName?.text.toString()

            // Fuse ratings are gathered only when the device reports ICD010 or later. Older
            // devices get circuit number, phase and name only.
            if (master.isAboveOrEqualICD010()) {
                // A preset rating that equals the stored one is skipped. CUSTOM is never skipped
                // here, because its real value lives in the edit box and is checked below.
                if (!((binding.circuit1?.tvFuseRating?.text.toString() == setCheckFuseRating(
                        getIndexCircuit1()
                    ) && binding.circuit1?.tvFuseRating?.text.toString() != FuseRating.CUSTOM.type))
                ) {
                    // A changed preset is sent as its numeric value. For example, a preset that
                    // maps to 100 is sent as "100".
                    if (binding.circuit1?.tvFuseRating?.text.toString() != FuseRating.CUSTOM.type) {
                        // Fuse ratings are keyed by FuseRatingData.value, not by a .key like the
                        // other fields.
                        hashMapChanged.put(
                            FuseRatingData.values()[getIndexCircuit1()].value,
                            FuseRating.getFuseRatingValue(binding.circuit1.tvFuseRating.text.toString())
                                .toString()
                        )
                    } else if (binding.circuit1.edtFuseRatingValue.text.toString().isNotEmpty()) {
                        // An empty custom box sends nothing. Otherwise the box must hold a whole
                        // number, since toInt() throws on anything else. It is sent, as typed,
                        // only when it differs from the stored sensor rating.
                        if (binding.circuit1.edtFuseRatingValue.text.toString()
                                .toInt() != sensorFuseRatingValue[getIndexCircuit1()]
                        ) {
                            hashMapChanged.put(
                                FuseRatingData.values()[getIndexCircuit1()].value,
                                binding.circuit1.edtFuseRatingValue.text.toString()
                            )
                        }
                    }
                }
                if (!((binding.circuit2?.tvFuseRating?.text.toString() == setCheckFuseRating(
                        getIndexCircuit2()
                    ) && binding.circuit2?.tvFuseRating?.text.toString() != FuseRating.CUSTOM.type))
                ) {
                    if (binding.circuit2?.tvFuseRating?.text.toString() != FuseRating.CUSTOM.type) {
                        hashMapChanged.put(
                            FuseRatingData.values()[getIndexCircuit2()].value,
                            FuseRating.getFuseRatingValue(binding.circuit2.tvFuseRating.text.toString())
                                .toString()
                        )
                    } else if (binding.circuit2.edtFuseRatingValue.text.toString().isNotEmpty()) {
                        if (binding.circuit2.edtFuseRatingValue.text.toString()
                                .toInt() != sensorFuseRatingValue[getIndexCircuit2()]
                        ) {
                            hashMapChanged.put(
                                FuseRatingData.values()[getIndexCircuit2()].value,
                                binding.circuit2.edtFuseRatingValue.text.toString()
                            )
                        }
                    }
                }
                if (!((binding.circuit3?.tvFuseRating?.text.toString() == setCheckFuseRating(
                        getIndexCircuit3()
                    ) && binding.circuit3?.tvFuseRating?.text.toString() != FuseRating.CUSTOM.type))
                ) {
                    if (binding.circuit3?.tvFuseRating?.text.toString() != FuseRating.CUSTOM.type) {
                        hashMapChanged.put(
                            FuseRatingData.values()[getIndexCircuit3()].value,
                            FuseRating.getFuseRatingValue(binding.circuit3.tvFuseRating.text.toString())
                                .toString()
                        )
                    } else if (binding.circuit3.edtFuseRatingValue.text.toString().isNotEmpty()) {
                        if (binding.circuit3.edtFuseRatingValue.text.toString()
                                .toInt() != sensorFuseRatingValue[getIndexCircuit3()]
                        ) {
                            hashMapChanged.put(
                                FuseRatingData.values()[getIndexCircuit3()].value,
                                binding.circuit3.edtFuseRatingValue.text.toString()
                            )
                        }
                    }
                }
            }
        }

        // Location is added after this check, so coordinates alone never trigger a send.
        if (hashMapChanged.size > 0) {
            stopTimer()
            // Coordinates are attached only under auto update. A value of exactly 0.0 is treated
            // as unknown and left out.
            if (SessionManager.isAutoUpdate) {
                if (SessionManager.latitude != 0.0) {
                    hashMapChanged[Config.Latitude.key] = SessionManager.latitude.toString()
                }
                if (SessionManager.longitude != 0.0) {
                    hashMapChanged[Config.Longitude.key] = SessionManager.longitude.toString()
                }
            }

            // The flag and the ongoing-call state are set before sending starts.
            isSendingData = true
            (activity as? HomeActivity)?.setCallOngoing(true)
            // The progress dialog is shown only while the activity is alive and this fragment is
            // attached and visible. The count starts at 0.
            if (parentActivity != null && !parentActivity!!.isFinishing && isAdded && isVisible && isMenuVisible) {
                showProgress(
                    true,
                    getString(
                        R.string.sending_data_progress_msg,
                        0
                    )
                )
            }

            // A mutable int holder is passed to sendData, starting at 0.
            val index = Ref.IntRef()

            sendData(hashMapChanged, this, index)
        } else {
            parentActivity?.showMessage(getString(R.string.no_data_changed_msg))
        }

        // saveData runs in both branches, whether or not anything was sent.
        saveData()
    }

}
