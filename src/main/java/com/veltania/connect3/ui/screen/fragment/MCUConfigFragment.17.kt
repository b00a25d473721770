package com.veltania.connect3.ui.screen.fragment

import androidx.fragment.app.Fragment
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.R
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.makeInt
import com.veltania.connect3.helper.sensorFuseRatingValue
import com.veltania.connect3.helper.setCheckFuseRating
import com.veltania.connect3.model.CSFeederDataCircuitNumber
import com.veltania.connect3.model.CSFeederDataMonitoring
import com.veltania.connect3.model.CSFeederDataNaming
import com.veltania.connect3.model.CSFeederDataPhase
import com.veltania.connect3.model.ChannelType
import com.veltania.connect3.model.Config
import com.veltania.connect3.model.DeviceType
import com.veltania.connect3.model.FeederData
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.FuseRatingData
import com.veltania.connect3.model.InstallationType
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.Setting
import com.veltania.connect3.model.TimeSource
import com.veltania.connect3.ui.screen.activity.HomeActivity
import kotlin.jvm.internal.Ref

/**
 * This screen edits the MCU configuration and sends only the changed settings to the device. It
 * acts as the listener for that send.
 */
class MCUConfigFragment : Fragment(), ActionListener{

    /**
     * binding must be inflated before sendMCUConfigData runs.
     */
    private lateinit var binding : FragmentMcuConfigBinding

    /**
     * Set to true when a send starts.
     */
    private var isSendingData : Boolean = false
    /**
     * The "no data changed" message is shown only when this is set.
     */
    private var parentActivity : HomeActivity?=null
    /**
     * This holds the values last read from the device. Each field on screen is compared with it to
     * decide what to send.
     */
    var master = MasterModel()
    /**
     * This is the baseline the time-source selection is compared with.
     */
    var timeSourceValue: String? = null
    var selectedInstallationType: InstallationType? = null


    // Collects the settings changed on screen and sends them, or reports that nothing changed.
    private fun sendMCUConfigData()
    {
        // Only values that differ from what the device last reported go into this map. Each key is
        // a config key and each value is the string to send.
        val sendMap = HashMap<String,String>()

        //Sub Description
        val subDesc = binding.subDesc.edtValue.text.toString().check(ignoerStartZero = true)
        // This field is sent even when empty, so clearing the description is transmitted. The
        // other text fields skip empty input.
        if (subDesc != master.subDesc.check(ignoerStartZero = true))
            sendMap[Config.SubDesc.key] = subDesc

        //Assert Name
        val subAssertName=binding.subName.edtValue.text.toString().check(ignoerStartZero = true)
        // An empty asset name is never sent, so clearing the field keeps the device's current
        // value.
        if (subAssertName.isNotEmpty() && subAssertName != master.subAssertName.check(ignoerStartZero = true)){
            sendMap[Config.SubAssertName.key] = subAssertName
        }


        // When the session password equals the region-depot password, the project name comes from
        // the drop-down; otherwise it comes from the free-text field. Either way a changed name is
        // paired with a "_regionDepot" marker entry set to "1".
        if(SessionManager.getCurrentPassword() == Setting.RegionDepotPSWD.value){
            val projectName = binding.projectNameDrop.tvTypeSelect.text.toString()
                .check(ignoerStartZero = true)
            if (projectName.isNotEmpty() && projectName != master.projectName.check(ignoerStartZero = true)){
                sendMap[Config.ProjectName.key] = projectName
                sendMap[Config.RequestInstallationType.key+"_regionDepot"] = "1"
            }
        }else{
            //Project Name
            val projectName = binding.projectName.edtValue.text.toString().check(ignoerStartZero = true)
            if (projectName.isNotEmpty() && projectName != master.projectName.check(ignoerStartZero = true)){
                sendMap[Config.ProjectName.key] = projectName
                sendMap[Config.Request.key+"_regionDepot"] = "1"
            }
        }





        if(master.isCableSmart)
        {
            val transformerRating =
                binding.transformerRating.edtValue.text.toString().check(ignoerStartZero = true)
            if (transformerRating.isNotEmpty() && transformerRating != master.transformerRating.check(
                    ignoerStartZero = true
                )
            ) {
                // The rating is padded to four digits, so "250" is sent as "0250". A value of four
                // or more characters is sent unchanged.
                sendMap[Config.TransformerRating.key] =
                    transformerRating.padStart(4, '0')
            }
        }
        if( GridKeyApp.connectedDevice == DeviceType.MCU_106)
        {
            // selectedInstallationType must be set before sending to an MCU_106, or the !! throws.
            // The installation type goes out with a "_installationType" marker entry set to "1".
            if(selectedInstallationType!!.value != SessionManager.getInstallationType()){
                sendMap[Config.InstallationType.key] = selectedInstallationType!!.value.toString()
                sendMap[Config.RequestInstallationType.key + "_installationType"] = "1"
            }
        }
        // The time source is not placed in sendMap; this reference carries it to sendData. Its
        // element stays null when the selection is unchanged, and that null is how the send step
        // knows there is no time-source change.
        val oldTimeSource = Ref.ObjectRef<Int>()
        val timeSourceStr = binding.timeSource.tvTypeSelect.text.toString()
            .check(ignoerStartZero = true)
        // The time source is compared against timeSourceValue, not against master.
        if (timeSourceStr.isNotEmpty() && timeSourceStr != timeSourceValue.check(ignoerStartZero = true)
        ) {
            oldTimeSource.element = TimeSource.getTimeSourceValue(timeSourceStr)
        }
        val reportingPeriod =
            binding.period.tvTypeSelect.text.toString().check(ignoerStartZero = true)
        // The comparison is case-sensitive, so a change in letter case alone counts as a new
        // period.
        if (reportingPeriod.isNotEmpty() && !reportingPeriod.equals(
                master.period.check(ignoerStartZero = true),
                ignoreCase = false
            )
        ) {
            // The same minute string is sent and also stored in the session as an int. The session
            // value is updated here, before the send is attempted.
            val preiodVal = reportingPeriod.getMinutes()
            sendMap[Config.ReportingPeriod.key] = preiodVal
            SessionManager.setReportingPeriod(preiodVal.makeInt())
        }
        //F1
        val feeder1Curr = binding.feeder1.edtFeederValue.text.toString()
        // The old name falls back to an empty string when the feeder is missing from master, so
        // any entered name then counts as a change.
        val feeder1Old =
            if (master.feederList.size > 0) master.feederList[0].feederValue.check(ignoerStartZero = true) else ""
        // This indexes feederList without the size guard above, so feederList must hold at least
        // one entry. Feeder 2 needs two entries, and MCU_318 needs six.
        val feederData1Old = master.feederList[0].channelType
        // When the channel type label differs, a CableSmart feeder rewrites its name, circuit
        // number and phase numbering for all three phases. A non-CableSmart feeder sends nothing
        // here, and because of the else-if a name edit in the same pass is not sent either.
        if (feederData1Old != binding.feeder1.tvChannelType.text.toString()) {
            if(master.isCableSmart) {
                sendMap[CSFeederDataNaming.F1_1.key] = feeder1Curr
                sendMap[CSFeederDataNaming.F1_2.key] = feeder1Curr
                sendMap[CSFeederDataNaming.F1_3.key] = feeder1Curr
                // The circuit number is the feeder number, and the phase entries _1, _2 and _3 get
                // phases 1, 2 and 3.
                sendMap[CSFeederDataCircuitNumber.F1_1.key] = "1"
                sendMap[CSFeederDataCircuitNumber.F1_2.key] = "1"
                sendMap[CSFeederDataCircuitNumber.F1_3.key] = "1"
                sendMap[CSFeederDataPhase.F1_1.key] = "1"
                sendMap[CSFeederDataPhase.F1_2.key] = "2"
                sendMap[CSFeederDataPhase.F1_3.key] = "3"
            }
        } else if (feeder1Curr != feeder1Old) {
            if(master.isCableSmart) {
                sendMap[CSFeederDataNaming.F1_1.key] = feeder1Curr
                sendMap[CSFeederDataNaming.F1_2.key] = feeder1Curr
                sendMap[CSFeederDataNaming.F1_3.key] = feeder1Curr
            }else{
                // A non-CableSmart feeder has one name entry instead of three per-phase entries.
                sendMap[FeederData.F1.key] = feeder1Curr
            }
        }

        if(master.isCableSmart) {
            // The monitoring value for the new channel type is sent to all three phase entries.
            // This runs separately from the naming block above.
            if (binding.feeder1.tvChannelType.text.toString() != master.feederList[0].channelType) {
                sendMap[CSFeederDataMonitoring.F1_1.key] =
                    ChannelType.getChannelValue(binding.feeder1.tvChannelType.text.toString())
                sendMap[CSFeederDataMonitoring.F1_2.key] =
                    ChannelType.getChannelValue(binding.feeder1.tvChannelType.text.toString())
                sendMap[CSFeederDataMonitoring.F1_3.key] =
                    ChannelType.getChannelValue(binding.feeder1.tvChannelType.text.toString())
            }
        }

        if(master.isAboveOrEqualICD010){
            //Fuse Rating
            if(binding.feeder1.tvFuseRating.text.toString() != setCheckFuseRating(0) ||
                binding.feeder1.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                // A preset label is turned into its numeric rating, and that same number goes to
                // all three phase slots of the feeder.
                if (binding.feeder1.tvFuseRating.text.toString() != FuseRating.CUSTOM.type) {
                    sendMap[FuseRatingData.F1_1.value] =
                        FuseRating.getFuseRatingValue(binding.feeder1.tvFuseRating.text.toString())
                            .toString()
                    sendMap[FuseRatingData.F1_2.value] =
                        FuseRating.getFuseRatingValue(binding.feeder1.tvFuseRating.text.toString())
                            .toString()
                    sendMap[FuseRatingData.F1_3.value] =
                        FuseRating.getFuseRatingValue(binding.feeder1.tvFuseRating.text.toString())
                            .toString()
                } else {
                    // A custom rating is sent only when the box is non-empty and differs from the
                    // stored sensor value. toInt() throws on text that is not a whole number, and
                    // sensorFuseRatingValue must be non-null here.
                    if (binding.feeder1.edtFuseRatingValue.text.toString().isNotEmpty() &&
                        binding.feeder1.edtFuseRatingValue.text.toString()
                            .toInt() != sensorFuseRatingValue!![0]
                    ) {
                        sendMap[FuseRatingData.F1_1.value] =
                            binding.feeder1.edtFuseRatingValue.text.toString()
                        sendMap[FuseRatingData.F1_2.value] =
                            binding.feeder1.edtFuseRatingValue.text.toString()
                        sendMap[FuseRatingData.F1_3.value] =
                            binding.feeder1.edtFuseRatingValue.text.toString()
                    }
                }
            }
        }


        // Feeder 2 follows the feeder 1 rules using list index 1 and circuit number "2".
        val feeder2Curr = binding.feeder2.edtFeederValue.text.toString()
        val feeder2Old =
            if (master.feederList.size > 1) master.feederList[1].feederValue.check(ignoerStartZero = true) else ""
        val feederData2Old = master.feederList[1].channelType
        if (feederData2Old != binding.feeder2.tvChannelType.text.toString()) {
            if(master.isCableSmart) {
                sendMap[CSFeederDataNaming.F2_1.key] = feeder2Curr
                sendMap[CSFeederDataNaming.F2_2.key] = feeder2Curr
                sendMap[CSFeederDataNaming.F2_3.key] = feeder2Curr
                sendMap[CSFeederDataCircuitNumber.F2_1.key] = "2"
                sendMap[CSFeederDataCircuitNumber.F2_2.key] = "2"
                sendMap[CSFeederDataCircuitNumber.F2_3.key] = "2"
                sendMap[CSFeederDataPhase.F2_1.key] = "1"
                sendMap[CSFeederDataPhase.F2_2.key] = "2"
                sendMap[CSFeederDataPhase.F2_3.key] = "3"
            }
        } else if (feeder2Curr != feeder2Old) {
            if(master.isCableSmart) {
                sendMap[CSFeederDataNaming.F2_1.key] = feeder2Curr
                sendMap[CSFeederDataNaming.F2_2.key] = feeder2Curr
                sendMap[CSFeederDataNaming.F2_3.key] = feeder2Curr
            }else{
                sendMap[FeederData.F2.key] = feeder2Curr
            }
        }

        if(master.isCableSmart) {
            if (binding.feeder2.tvChannelType.text.toString() != master.feederList[1].channelType) {
                sendMap[CSFeederDataMonitoring.F2_1.key] =
                    ChannelType.getChannelValue(binding.feeder2.tvChannelType.text.toString())
                sendMap[CSFeederDataMonitoring.F2_2.key] =
                    ChannelType.getChannelValue(binding.feeder2.tvChannelType.text.toString())
                sendMap[CSFeederDataMonitoring.F2_3.key] =
                    ChannelType.getChannelValue(binding.feeder2.tvChannelType.text.toString())
            }
        }

        // Feeder 2 uses fuse-rating slot 3.
        if(master.isAboveOrEqualICD010){
            //Fuse Rating
            if(binding.feeder2.tvFuseRating.text.toString() != setCheckFuseRating(3)  ||
                binding.feeder2.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                if (binding.feeder2.tvFuseRating.text.toString() != FuseRating.CUSTOM.type) {
                    sendMap[FuseRatingData.F2_1.value] =
                        FuseRating.getFuseRatingValue(binding.feeder2.tvFuseRating.text.toString())
                            .toString()
                    sendMap[FuseRatingData.F2_2.value] =
                        FuseRating.getFuseRatingValue(binding.feeder2.tvFuseRating.text.toString())
                            .toString()
                    sendMap[FuseRatingData.F2_3.value] =
                        FuseRating.getFuseRatingValue(binding.feeder2.tvFuseRating.text.toString())
                            .toString()
                } else {
                    if (binding.feeder2.edtFuseRatingValue.text.toString().isNotEmpty() &&
                        binding.feeder2.edtFuseRatingValue.text.toString()
                            .toInt() != sensorFuseRatingValue!![3]
                    ) {
                        sendMap[FuseRatingData.F2_1.value] =
                            binding.feeder2.edtFuseRatingValue.text.toString()
                        sendMap[FuseRatingData.F2_2.value] =
                            binding.feeder2.edtFuseRatingValue.text.toString()
                        sendMap[FuseRatingData.F2_3.value] =
                            binding.feeder2.edtFuseRatingValue.text.toString()
                    }
                }
            }
        }

        // Feeders 3 to 6 are read and sent only when the connected device is an MCU_318.
        if( GridKeyApp.connectedDevice == DeviceType.MCU_318)
        {
            //F3
            val feeder3Curr = binding.feeder3.edtFeederValue.text.toString()
            val feeder3Old =
                if (master.feederList.size > 2) master.feederList[2].feederValue.check(ignoerStartZero = true) else ""
            val feederData3Old = master.feederList[2].channelType
            if (feederData3Old != binding.feeder3.tvChannelType.text.toString()) {
                if(master.isCableSmart) {
                    sendMap[CSFeederDataNaming.F3_1.key] = feeder3Curr
                    sendMap[CSFeederDataNaming.F3_2.key] = feeder3Curr
                    sendMap[CSFeederDataNaming.F3_3.key] = feeder3Curr
                    sendMap[CSFeederDataCircuitNumber.F3_1.key] = "3"
                    sendMap[CSFeederDataCircuitNumber.F3_2.key] = "3"
                    sendMap[CSFeederDataCircuitNumber.F3_3.key] = "3"
                    sendMap[CSFeederDataPhase.F3_1.key] = "1"
                    sendMap[CSFeederDataPhase.F3_2.key] = "2"
                    sendMap[CSFeederDataPhase.F3_3.key] = "3"

                }
            } else if (feeder3Curr != feeder3Old) {
                if(master.isCableSmart) {
                    sendMap[CSFeederDataNaming.F3_1.key] = feeder3Curr
                    sendMap[CSFeederDataNaming.F3_2.key] = feeder3Curr
                    sendMap[CSFeederDataNaming.F3_3.key] = feeder3Curr
                }else{
                    sendMap[FeederData.F3.key] = feeder3Curr
                }
            }

            if(master.isCableSmart) {
                if (binding.feeder3.tvChannelType.text.toString() != master.feederList[2].channelType) {
                    sendMap[CSFeederDataMonitoring.F3_1.key] =
                        ChannelType.getChannelValue(binding.feeder3.tvChannelType.text.toString())
                    sendMap[CSFeederDataMonitoring.F3_2.key] =
                        ChannelType.getChannelValue(binding.feeder3.tvChannelType.text.toString())
                    sendMap[CSFeederDataMonitoring.F3_3.key] =
                        ChannelType.getChannelValue(binding.feeder3.tvChannelType.text.toString())
                }
            }
            if(master.isAboveOrEqualICD010){
                if(GridKeyApp.connectedDevice != DeviceType.MCU_106)
                {
                    //Fuse Rating
                    if (binding.feeder3.tvFuseRating.text.toString() != setCheckFuseRating(6) ||
                        binding.feeder3.tvFuseRating.text.toString() == FuseRating.CUSTOM.type
                    ) {
                        if (binding.feeder3.tvFuseRating.text.toString() != FuseRating.CUSTOM.type) {
                            sendMap[FuseRatingData.F3_1.value] =
                                FuseRating.getFuseRatingValue(binding.feeder3.tvFuseRating.text.toString())
                                    .toString()
                            sendMap[FuseRatingData.F3_2.value] =
                                FuseRating.getFuseRatingValue(binding.feeder3.tvFuseRating.text.toString())
                                    .toString()
                            sendMap[FuseRatingData.F3_3.value] =
                                FuseRating.getFuseRatingValue(binding.feeder3.tvFuseRating.text.toString())
                                    .toString()
                        } else {
                            if (binding.feeder3.edtFuseRatingValue.text.toString().isNotEmpty() &&
                                binding.feeder3.edtFuseRatingValue.text.toString()
                                    .toInt() != sensorFuseRatingValue!![6]
                            ) {
                                sendMap[FuseRatingData.F3_1.value] =
                                    binding.feeder3.edtFuseRatingValue.text.toString()
                                sendMap[FuseRatingData.F3_2.value] =
                                    binding.feeder3.edtFuseRatingValue.text.toString()
                                sendMap[FuseRatingData.F3_3.value] =
                                    binding.feeder3.edtFuseRatingValue.text.toString()
                            }
                        }
                    }
                }
            }

            //F4
            val feeder4Curr = binding.feeder4.edtFeederValue.text.toString()
            val feeder4Old =
                if (master.feederList.size > 3) master.feederList[3].feederValue.check(ignoerStartZero = true) else ""
            val feederData4Old = master.feederList[3].channelType
            if (feederData4Old != binding.feeder4.tvChannelType.text.toString()) {
                if(master.isCableSmart) {
                    sendMap[CSFeederDataNaming.F4_1.key] = feeder4Curr
                    sendMap[CSFeederDataNaming.F4_2.key] = feeder4Curr
                    sendMap[CSFeederDataNaming.F4_3.key] = feeder4Curr
                    sendMap[CSFeederDataCircuitNumber.F4_1.key] = "4"
                    sendMap[CSFeederDataCircuitNumber.F4_2.key] = "4"
                    sendMap[CSFeederDataCircuitNumber.F4_3.key] = "4"
                    sendMap[CSFeederDataPhase.F4_1.key] = "1"
                    sendMap[CSFeederDataPhase.F4_2.key] = "2"
                    sendMap[CSFeederDataPhase.F4_3.key] = "3"
                }
            } else if (feeder4Curr != feeder4Old) {
                if(master.isCableSmart) {
                    sendMap[CSFeederDataNaming.F4_1.key] = feeder4Curr
                    sendMap[CSFeederDataNaming.F4_2.key] = feeder4Curr
                    sendMap[CSFeederDataNaming.F4_3.key] = feeder4Curr
                }else{
                    sendMap[FeederData.F4.key] = feeder4Curr
                }
            }

            if(master.isCableSmart) {
                if (binding.feeder4.tvChannelType.text.toString() != master.feederList[3].channelType) {
                    sendMap[CSFeederDataMonitoring.F4_1.key] =
                        ChannelType.getChannelValue(binding.feeder4.tvChannelType.text.toString())
                    sendMap[CSFeederDataMonitoring.F4_2.key] =
                        ChannelType.getChannelValue(binding.feeder4.tvChannelType.text.toString())
                    sendMap[CSFeederDataMonitoring.F4_3.key] =
                        ChannelType.getChannelValue(binding.feeder4.tvChannelType.text.toString())
                }
            }

            if(master.isAboveOrEqualICD010){
                if(GridKeyApp.connectedDevice != DeviceType.MCU_106)
                {
                    //Fuse Rating
                    if (binding.feeder4.tvFuseRating.text.toString() != setCheckFuseRating(9) ||
                        binding.feeder4.tvFuseRating.text.toString() == FuseRating.CUSTOM.type
                    ) {
                        if (binding.feeder4.tvFuseRating.text.toString() != FuseRating.CUSTOM.type) {
                            sendMap[FuseRatingData.F4_1.value] =
                                FuseRating.getFuseRatingValue(binding.feeder4.tvFuseRating.text.toString())
                                    .toString()
                            sendMap[FuseRatingData.F4_2.value] =
                                FuseRating.getFuseRatingValue(binding.feeder4.tvFuseRating.text.toString())
                                    .toString()
                            sendMap[FuseRatingData.F4_3.value] =
                                FuseRating.getFuseRatingValue(binding.feeder4.tvFuseRating.text.toString())
                                    .toString()
                        } else {
                            if (binding.feeder4.edtFuseRatingValue.text.toString().isNotEmpty() &&
                                binding.feeder4.edtFuseRatingValue.text.toString()
                                    .toInt() != sensorFuseRatingValue!![9]
                            ) {
                                sendMap[FuseRatingData.F4_1.value] =
                                    binding.feeder4.edtFuseRatingValue.text.toString()
                                sendMap[FuseRatingData.F4_2.value] =
                                    binding.feeder4.edtFuseRatingValue.text.toString()
                                sendMap[FuseRatingData.F4_3.value] =
                                    binding.feeder4.edtFuseRatingValue.text.toString()
                            }
                        }
                    }
                }
            }


            //F5
            val feeder5Curr = binding.feeder5.edtFeederValue.text.toString()
            val feeder5Old =
                if (master.feederList.size > 4) master.feederList[4].feederValue.check(ignoerStartZero = true) else ""
            val feederData5Old = master.feederList[4].channelType
            if (feederData5Old != binding.feeder5.tvChannelType.text.toString()) {
                if(master.isCableSmart) {
                    sendMap[CSFeederDataNaming.F5_1.key] = feeder5Curr
                    sendMap[CSFeederDataNaming.F5_2.key] = feeder5Curr
                    // Only feeder 5's phase-3 naming key gets the "_318" suffix; its
                    // circuit-number and phase keys, and the naming keys of every other feeder,
                    // use the plain key.
                    sendMap[CSFeederDataNaming.F5_3.key+"_318"] = feeder5Curr
                    sendMap[CSFeederDataCircuitNumber.F5_1.key] = "5"
                    sendMap[CSFeederDataCircuitNumber.F5_2.key] = "5"
                    sendMap[CSFeederDataCircuitNumber.F5_3.key] = "5"
                    sendMap[CSFeederDataPhase.F5_1.key] = "1"
                    sendMap[CSFeederDataPhase.F5_2.key] = "2"
                    sendMap[CSFeederDataPhase.F5_3.key] = "3"
                }
            } else if (feeder5Curr != feeder5Old) {
                if(master.isCableSmart) {
                    sendMap[CSFeederDataNaming.F5_1.key] = feeder5Curr
                    sendMap[CSFeederDataNaming.F5_2.key] = feeder5Curr
                    // The "_318" suffix on the phase-3 naming key must match the one used when the
                    // channel type changes, so both paths write the same entry.
                    sendMap[CSFeederDataNaming.F5_3.key+"_318"] = feeder5Curr
                }else{
                    sendMap[FeederData.F5.key] = feeder5Curr
                }
            }

            if(master.isCableSmart) {
                if (binding.feeder5.tvChannelType.text.toString() != master.feederList[4].channelType) {
                    sendMap[CSFeederDataMonitoring.F5_1.key] =
                        ChannelType.getChannelValue(binding.feeder5.tvChannelType.text.toString())
                    sendMap[CSFeederDataMonitoring.F5_2.key] =
                        ChannelType.getChannelValue(binding.feeder5.tvChannelType.text.toString())
                    sendMap[CSFeederDataMonitoring.F5_3.key] =
                        ChannelType.getChannelValue(binding.feeder5.tvChannelType.text.toString())
                }
            }



            if(master.isAboveOrEqualICD010){
                if(GridKeyApp.connectedDevice != DeviceType.MCU_106)
                {
                    //Fuse Rating
                    if (binding.feeder5.tvFuseRating.text.toString() != setCheckFuseRating(12) ||
                        binding.feeder5.tvFuseRating.text.toString() == FuseRating.CUSTOM.type
                    ) {
                        if (binding.feeder5.tvFuseRating.text.toString() != FuseRating.CUSTOM.type) {
                            sendMap[FuseRatingData.F5_1.value] =
                                FuseRating.getFuseRatingValue(binding.feeder5.tvFuseRating.text.toString())
                                    .toString()
                            sendMap[FuseRatingData.F5_2.value] =
                                FuseRating.getFuseRatingValue(binding.feeder5.tvFuseRating.text.toString())
                                    .toString()
                            sendMap[FuseRatingData.F5_3.value] =
                                FuseRating.getFuseRatingValue(binding.feeder5.tvFuseRating.text.toString())
                                    .toString()
                        } else {
                            if (binding.feeder5.edtFuseRatingValue.text.toString().isNotEmpty() &&
                                binding.feeder5.edtFuseRatingValue.text.toString()
                                    .toInt() != sensorFuseRatingValue!![12]
                            ) {
                                sendMap[FuseRatingData.F5_1.value] =
                                    binding.feeder5.edtFuseRatingValue.text.toString()
                                sendMap[FuseRatingData.F5_2.value] =
                                    binding.feeder5.edtFuseRatingValue.text.toString()
                                sendMap[FuseRatingData.F5_3.value] =
                                    binding.feeder5.edtFuseRatingValue.text.toString()
                            }
                        }
                    }
                }
            }


            //F6
            val feeder6Curr = binding.feeder6.edtFeederValue.text.toString()
            val feeder6Old =
                if (master.feederList.size > 5) master.feederList[5].feederValue.check(ignoerStartZero = true) else ""
            val feederData6Old = master.feederList[5].channelType
            if (feederData6Old != binding.feeder6.tvChannelType.text.toString()) {
                if(master.isCableSmart) {
                    sendMap[CSFeederDataNaming.F6_1.key] = feeder6Curr
                    sendMap[CSFeederDataNaming.F6_2.key] = feeder6Curr
                    sendMap[CSFeederDataNaming.F6_3.key] = feeder6Curr
                    sendMap[CSFeederDataCircuitNumber.F6_1.key] = "6"
                    sendMap[CSFeederDataCircuitNumber.F6_2.key] = "6"
                    sendMap[CSFeederDataCircuitNumber.F6_3.key] = "6"
                    sendMap[CSFeederDataPhase.F6_1.key] = "1"
                    sendMap[CSFeederDataPhase.F6_2.key] = "2"
                    sendMap[CSFeederDataPhase.F6_3.key] = "3"
                }
            } else if (feeder6Curr != feeder6Old) {
                if(master.isCableSmart) {
                    sendMap[CSFeederDataNaming.F6_1.key] = feeder6Curr
                    sendMap[CSFeederDataNaming.F6_2.key] = feeder6Curr
                    sendMap[CSFeederDataNaming.F6_3.key] = feeder6Curr
                }else{
                    sendMap[FeederData.F6.key] = feeder6Curr
                }
            }

            if(master.isCableSmart) {
                if (binding.feeder6.tvChannelType.text.toString() != master.feederList[5].channelType) {
                    sendMap[CSFeederDataMonitoring.F6_1.key] =
                        ChannelType.getChannelValue(binding.feeder6.tvChannelType.text.toString())
                    sendMap[CSFeederDataMonitoring.F6_2.key] =
                        ChannelType.getChannelValue(binding.feeder6.tvChannelType.text.toString())
                    sendMap[CSFeederDataMonitoring.F6_3.key] =
                        ChannelType.getChannelValue(binding.feeder6.tvChannelType.text.toString())
                }
            }

            if(master.isAboveOrEqualICD010){
                if(GridKeyApp.connectedDevice != DeviceType.MCU_106)
                {
                    //Fuse Rating
                    if (binding.feeder6.tvFuseRating.text.toString() != setCheckFuseRating(15) ||
                        binding.feeder6.tvFuseRating.text.toString() == FuseRating.CUSTOM.type
                    ) {
                        if (binding.feeder6.tvFuseRating.text.toString() != FuseRating.CUSTOM.type) {
                            sendMap[FuseRatingData.F6_1.value] =
                                FuseRating.getFuseRatingValue(binding.feeder6.tvFuseRating.text.toString())
                                    .toString()
                            sendMap[FuseRatingData.F6_2.value] =
                                FuseRating.getFuseRatingValue(binding.feeder6.tvFuseRating.text.toString())
                                    .toString()
                            sendMap[FuseRatingData.F6_3.value] =
                                FuseRating.getFuseRatingValue(binding.feeder6.tvFuseRating.text.toString())
                                    .toString()
                        } else {
                            if (binding.feeder6.edtFuseRatingValue.text.toString().isNotEmpty() &&
                                binding.feeder6.edtFuseRatingValue.text.toString()
                                    .toInt() != sensorFuseRatingValue!![15]
                            ) {
                                sendMap[FuseRatingData.F6_1.value] =
                                    binding.feeder6.edtFuseRatingValue.text.toString()
                                sendMap[FuseRatingData.F6_2.value] =
                                    binding.feeder6.edtFuseRatingValue.text.toString()
                                sendMap[FuseRatingData.F6_3.value] =
                                    binding.feeder6.edtFuseRatingValue.text.toString()
                            }
                        }
                    }
                }
            }
        }


        //Update longitude latitude
        if(SessionManager.isAutoUpdate()) {
                // In auto-update mode, a session latitude of exactly 0.0 skips the latitude check,
                // so nothing is sent for it.
                if (SessionManager.getLatitude() != 0.0) {
                    // The stored MCU latitude is compared as Double.toString() text with the
                    // checked field text, so "12.5" against "12.50" counts as a change and is
                    // sent.
                    if (SessionManager.getLatitudeMCU().toString() != binding.latedit.edtValue.text.toString()
                            .check()
                    ) {
                        sendMap[Config.Latitude.key] =
                            binding.latedit.edtValue.text.toString().check()
                    }
                }

                // Longitude follows the same rule as latitude: a session longitude of exactly 0.0
                // means nothing is sent.
                if (SessionManager.getLongitude() != 0.0) {
                    if (SessionManager.getLongitudeMCU().toString() != binding.longedit.edtValue.text.toString()
                            .check()
                    ) {
                        sendMap[Config.Longitude.key] = binding.longedit.edtValue.text.toString()
                            .check()
                    }
                }
            }else{
                // Latitude and longitude entered manually.
                if (SessionManager.getLongitudeMCU().toString() != binding.longedit.edtValue.text.toString()
                        .check()
                ) {
                    // In manual mode there is no zero check, so any text difference is sent.
                    sendMap[Config.Longitude.key] = binding.longedit.edtValue.text.toString()
                        .check()
                }

                if (SessionManager.getLatitudeMCU().toString() != binding.latedit.edtValue.text.toString()
                        .check()
                ) {
                    sendMap[Config.Latitude.key] = binding.latedit.edtValue.text.toString()
                        .check()
                }
            }

        // A time-source change alone is enough to start a send, even when sendMap is empty.
        if (sendMap.size > 0 || oldTimeSource.element != null) {
            val entries = sendMap.map { }
            // The timer is stopped and the activity's callOngoing flag is set before sending
            // begins. The progress message starts at 0.
            stopTimer()
            isSendingData = true
            (activity as? HomeActivity)?.apply {
                callOngoing = true
            }
            showProgress(
                    true, getString(
                    R.string.sending_data_progress_msg,
                    0
                )
            )
            // This fragment is passed as the ActionListener. A new IntRef is passed with each
            // send.
            sendData(sendMap, oldTimeSource, this, Ref.IntRef())
        } else {
            // Nothing changed, so no send starts and the timer is left running.
            parentActivity?.showMessage(getString(R.string.no_data_changed_msg))
        }
        // saveData runs whether or not anything was sent.
        saveData()
    }



}
