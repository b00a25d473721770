package com.veltania.connect3.ui.screen.fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.R
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.getAreaNameIndex
import com.veltania.connect3.helper.sensorFuseRatingValue
import com.veltania.connect3.model.DeviceType
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.InstallationType
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.NGEDAreaIpAddress
import com.veltania.connect3.model.SSENArea
import com.veltania.connect3.model.Setting

/**
 * Form screen for an MCU's settings; saveData moves the screen's values into a MasterModel and the
 * SessionManager.
 */
class MCUConfigFragment : Fragment(), ActionListener {
    private lateinit var binding: FragmentMcuConfigBinding

    private var master: MasterModel = MasterModel()

    private var timeSourceValue: String? = null
    private var isAreaSelection = false
    private var isRegionSelection = false
    private var ipaddress: String? = null
    private var selectedInstallationType: InstallationType? = null

    // Copies the values typed into the form fields into the master model and the session,
    // then resets the background of each field.
    private fun saveData(){
        master.subDesc = binding.subDesc.edtValue.text.toString().check(isString = true)
        master.subAssertName = binding.subName.edtValue.text.toString().check(isString = true)
        // The region-depot password shows the project name as a dropdown, and every other password
        // shows it as a free-text field, so the value is read from whichever one is in use.
        master.projectName = if(SessionManager.currentPassword == Setting.RegionDepotPSWD.value) binding.projectNameDrop.tvTypeSelect.text.toString().check(isString = true) else binding.projectName.edtValue.text.toString().check(isString = true)
        // Coordinates go to the session only; this method never writes them to master.
        SessionManager.latitudeMCU = binding.latedit.edtValue.text.toString().check().toDouble()
        SessionManager.longitudeMCU = binding.longedit.edtValue.text.toString().check().toDouble()
        // An installation type must already be chosen before saving, since the non-null assertion
        // throws if selectedInstallationType is still null.
        SessionManager.installationType = selectedInstallationType!!.value
        // This looks up the area from the session address as it stands now, before the block below
        // may replace it, so areaName follows the earlier address and not the one just picked.
        val areaNameIndex = getAreaNameIndex(ipAddress = SessionManager.ipAddress)
        // The password decides which enum the index is read from: SSENArea for the region-depot
        // password, NGEDAreaIpAddress for either reporting-period password. An index of -1 (no
        // match) or any other password leaves the name empty.
        master.areaName = when {
            SessionManager.currentPassword == Setting.RegionDepotPSWD.value && areaNameIndex != -1 -> SSENArea.values()[areaNameIndex].areaName
            (SessionManager.currentPassword == Setting.ReportingPeriodPSWD.value || SessionManager.currentPassword == Setting.ReportingPeriodPSWD2.value) && areaNameIndex != -1 -> NGEDAreaIpAddress.values()[areaNameIndex].areaName
            else -> ""
        }
        // A newly picked address is written only when the selection flag that matches the current
        // password is set. Otherwise master.ipAddress and the session address keep their earlier
        // values.
        if((SessionManager.currentPassword == Setting.RegionDepotPSWD.value && isAreaSelection) || ((SessionManager.currentPassword == Setting.ReportingPeriodPSWD.value || SessionManager.currentPassword == Setting.ReportingPeriodPSWD2.value) && isRegionSelection)) {
            master.ipAddress = ipaddress
            SessionManager.ipAddress = ipaddress
        }
        master.transformerRating = binding.transformerRating.edtValue.text.toString().check(isString = true)
        // The time source is kept in this fragment's own field; nothing here copies it into master
        // or the session.
        timeSourceValue = binding.timeSource.tvTypeSelect.text.toString().check(isString = true)
        master.period = binding.period.tvTypeSelect.text.toString().check(isString = true)
        // Each feeder row is written only if the list has an entry at that index, so a short list
        // leaves the extra rows unsaved instead of failing.
        if (master.feederList.size > 0) {
            master.feederList[0].feederValue = binding.feeder1.edtFeederValue.text.toString().check(isString = true)
            // The channel type is copied as shown, without passing through check().
            master.feederList[0].channelType = binding.feeder1.tvChannelType.text.toString()
        }
        if (master.feederList.size > 1) {
            master.feederList[1].feederValue = binding.feeder2.edtFeederValue.text.toString().check(isString = true)
            master.feederList[1].channelType = binding.feeder2.tvChannelType.text.toString()
        }
        // Rows 3 to 6 are saved into the feeder list only for MCU_318. Any other device keeps at
        // most two feeders here.
        if (GridKeyApp.connectedDevice == DeviceType.MCU_318) {
            if (master.feederList.size > 2) {
                master.feederList[2].feederValue = binding.feeder3.edtFeederValue.text.toString().check(isString = true)
                master.feederList[2].channelType = binding.feeder3.tvChannelType.text.toString()
            }
            if (master.feederList.size > 3) {
                master.feederList[3].feederValue = binding.feeder4.edtFeederValue.text.toString().check(isString = true)
                master.feederList[3].channelType = binding.feeder4.tvChannelType.text.toString()
            }
            if (master.feederList.size > 4) {
                master.feederList[4].feederValue = binding.feeder5.edtFeederValue.text.toString().check(isString = true)
                master.feederList[4].channelType = binding.feeder5.tvChannelType.text.toString()
            }
            if (master.feederList.size > 5) {
                master.feederList[5].feederValue = binding.feeder6.edtFeederValue.text.toString().check(isString = true)
                master.feederList[5].channelType = binding.feeder6.tvChannelType.text.toString()
            }
        }

        // sensorFuseRatingValue holds three entries per feeder, and all three get the same value.
        // Feeder n uses indexes 3(n-1) to 3(n-1)+2, so feeder 2 fills 3, 4 and 5 and feeder 6
        // fills 15, 16 and 17. A full list of six feeders has 18 entries.
        if (master.isAboveOrEqualICD010()) {
            // Indexes 0 to 2 are written here, so a non-empty list is expected to hold at least
            // three entries.
            if (sensorFuseRatingValue.isNotEmpty()) {
                // With CUSTOM selected, the amp value comes from the typed number. With any other
                // choice, FuseRating maps the shown label to its value.
                if(binding.feeder1.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                    sensorFuseRatingValue[0] = binding.feeder1.edtFuseRatingValue.text.toString().check(isString = true).toInt()
                    sensorFuseRatingValue[1] = binding.feeder1.edtFuseRatingValue.text.toString().check(isString = true).toInt()
                    sensorFuseRatingValue[2] = binding.feeder1.edtFuseRatingValue.text.toString().check(isString = true).toInt()

                    // A typed zero (written as "0", "00" or "000") is still stored as 0 above.
                    // After that the label switches to UNKNOWN, or to blank in demo mode, and the
                    // amp input and its unit are hidden.
                    if (binding.feeder1.edtFuseRatingValue.text.toString() == "0" || binding.feeder1.edtFuseRatingValue.text.toString() == "00" || binding.feeder1.edtFuseRatingValue.text.toString() == "000"){
                        if(binding.feeder1.tvFuseRating.text.toString() == FuseRating.CUSTOM.type)
                            binding.feeder1.tvFuseRating.text = if(SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                        binding.feeder1.edtFuseRatingValue.visibility = View.GONE
                        binding.feeder1.tvFuseRatingAmpere.visibility = View.GONE
                    }
                }else{
                    sensorFuseRatingValue[0] = FuseRating.getFuseRatingValue(binding.feeder1.tvFuseRating.text.toString())
                    sensorFuseRatingValue[1] = FuseRating.getFuseRatingValue(binding.feeder1.tvFuseRating.text.toString())
                    sensorFuseRatingValue[2] = FuseRating.getFuseRatingValue(binding.feeder1.tvFuseRating.text.toString())
                }
            }

            // Each later feeder is guarded by the size reaching its first index: more than 3 for
            // feeder 2, more than 6 for feeder 3, and so on.
            if (sensorFuseRatingValue.size > 3) {
                if(binding.feeder2.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                    sensorFuseRatingValue[3] = binding.feeder2.edtFuseRatingValue.text.toString().check(isString = true).toInt()
                    sensorFuseRatingValue[4] = binding.feeder2.edtFuseRatingValue.text.toString().check(isString = true).toInt()
                    sensorFuseRatingValue[5] = binding.feeder2.edtFuseRatingValue.text.toString().check(isString = true).toInt()

                    if (binding.feeder2.edtFuseRatingValue.text.toString() == "0" || binding.feeder2.edtFuseRatingValue.text.toString() == "00" || binding.feeder2.edtFuseRatingValue.text.toString() == "000"){
                        if(binding.feeder2.tvFuseRating.text.toString() == FuseRating.CUSTOM.type)
                            binding.feeder2.tvFuseRating.text = if(SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                        binding.feeder2.edtFuseRatingValue.visibility = View.GONE
                        binding.feeder2.tvFuseRatingAmpere.visibility = View.GONE
                    }
                }else{
                    sensorFuseRatingValue[3] = FuseRating.getFuseRatingValue(binding.feeder2.tvFuseRating.text.toString())
                    sensorFuseRatingValue[4] = FuseRating.getFuseRatingValue(binding.feeder2.tvFuseRating.text.toString())
                    sensorFuseRatingValue[5] = FuseRating.getFuseRatingValue(binding.feeder2.tvFuseRating.text.toString())
                }
            }

            // For MCU_106 only the first two feeders' fuse ratings are saved, so entries 6 to 17
            // keep whatever they held before. The feeder-name rows above use a different test
            // (MCU_318 only), so a device that is neither type can save fuse ratings for feeders 3
            // to 6 without their names.
            if (GridKeyApp.connectedDevice != DeviceType.MCU_106) {
                if (sensorFuseRatingValue.size > 6) {
                    if(binding.feeder3.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                        sensorFuseRatingValue[6] = binding.feeder3.edtFuseRatingValue.text.toString().check(isString = true).toInt()
                        sensorFuseRatingValue[7] = binding.feeder3.edtFuseRatingValue.text.toString().check(isString = true).toInt()
                        sensorFuseRatingValue[8] = binding.feeder3.edtFuseRatingValue.text.toString().check(isString = true).toInt()

                        if (binding.feeder3.edtFuseRatingValue.text.toString() == "0" || binding.feeder3.edtFuseRatingValue.text.toString() == "00" || binding.feeder3.edtFuseRatingValue.text.toString() == "000"){
                            if(binding.feeder3.tvFuseRating.text.toString() == FuseRating.CUSTOM.type)
                                binding.feeder3.tvFuseRating.text = if(SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                            binding.feeder3.edtFuseRatingValue.visibility = View.GONE
                            binding.feeder3.tvFuseRatingAmpere.visibility = View.GONE
                        }
                    }else{
                        sensorFuseRatingValue[6] = FuseRating.getFuseRatingValue(binding.feeder3.tvFuseRating.text.toString())
                        sensorFuseRatingValue[7] = FuseRating.getFuseRatingValue(binding.feeder3.tvFuseRating.text.toString())
                        sensorFuseRatingValue[8] = FuseRating.getFuseRatingValue(binding.feeder3.tvFuseRating.text.toString())
                    }
                }

                if (sensorFuseRatingValue.size > 9) {
                    if(binding.feeder4.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                        sensorFuseRatingValue[9] = binding.feeder4.edtFuseRatingValue.text.toString().check(isString = true).toInt()
                        sensorFuseRatingValue[10] = binding.feeder4.edtFuseRatingValue.text.toString().check(isString = true).toInt()
                        sensorFuseRatingValue[11] = binding.feeder4.edtFuseRatingValue.text.toString().check(isString = true).toInt()

                        if (binding.feeder4.edtFuseRatingValue.text.toString() == "0" || binding.feeder4.edtFuseRatingValue.text.toString() == "00" || binding.feeder4.edtFuseRatingValue.text.toString() == "000"){
                            if(binding.feeder4.tvFuseRating.text.toString() == FuseRating.CUSTOM.type)
                                binding.feeder4.tvFuseRating.text = if(SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                            binding.feeder4.edtFuseRatingValue.visibility = View.GONE
                            binding.feeder4.tvFuseRatingAmpere.visibility = View.GONE
                        }
                    }else{
                        sensorFuseRatingValue[9] = FuseRating.getFuseRatingValue(binding.feeder4.tvFuseRating.text.toString())
                        sensorFuseRatingValue[10] = FuseRating.getFuseRatingValue(binding.feeder4.tvFuseRating.text.toString())
                        sensorFuseRatingValue[11] = FuseRating.getFuseRatingValue(binding.feeder4.tvFuseRating.text.toString())
                    }
                }

                if (sensorFuseRatingValue.size > 12) {
                    if(binding.feeder5.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                        sensorFuseRatingValue[12] =
                            binding.feeder5.edtFuseRatingValue.text.toString().check(isString = true).toInt()
                        sensorFuseRatingValue[13] =
                            binding.feeder5.edtFuseRatingValue.text.toString().check(isString = true).toInt()
                        sensorFuseRatingValue[14] =
                            binding.feeder5.edtFuseRatingValue.text.toString().check(isString = true).toInt()

                        if (binding.feeder5.edtFuseRatingValue.text.toString() == "0" || binding.feeder5.edtFuseRatingValue.text.toString() == "00" || binding.feeder5.edtFuseRatingValue.text.toString() == "000"){
                            if(binding.feeder5.tvFuseRating.text.toString() == FuseRating.CUSTOM.type)
                                binding.feeder5.tvFuseRating.text = if(SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                            binding.feeder5.edtFuseRatingValue.visibility = View.GONE
                            binding.feeder5.tvFuseRatingAmpere.visibility = View.GONE
                        }
                    }else{
                        sensorFuseRatingValue[12] = FuseRating.getFuseRatingValue(binding.feeder5.tvFuseRating.text.toString())
                        sensorFuseRatingValue[13] = FuseRating.getFuseRatingValue(binding.feeder5.tvFuseRating.text.toString())
                        sensorFuseRatingValue[14] = FuseRating.getFuseRatingValue(binding.feeder5.tvFuseRating.text.toString())
                    }
                }

                if (sensorFuseRatingValue.size > 15) {
                    if(binding.feeder6.tvFuseRating.text.toString() == FuseRating.CUSTOM.type) {
                        sensorFuseRatingValue[15] =
                            binding.feeder6.edtFuseRatingValue.text.toString().check(isString = true).toInt()
                        sensorFuseRatingValue[16] =
                            binding.feeder6.edtFuseRatingValue.text.toString().check(isString = true).toInt()
                        sensorFuseRatingValue[17] =
                            binding.feeder6.edtFuseRatingValue.text.toString().check(isString = true).toInt()

                        if (binding.feeder6.edtFuseRatingValue.text.toString() == "0" || binding.feeder6.edtFuseRatingValue.text.toString() == "00" || binding.feeder6.edtFuseRatingValue.text.toString() == "000"){
                            if(binding.feeder6.tvFuseRating.text.toString() == FuseRating.CUSTOM.type)
                                binding.feeder6.tvFuseRating.text = if(SessionManager.isDemo) "" else FuseRating.UNKNOWN.type
                            binding.feeder6.edtFuseRatingValue.visibility = View.GONE
                            binding.feeder6.tvFuseRatingAmpere.visibility = View.GONE
                        }
                    }else{
                        sensorFuseRatingValue[15] = FuseRating.getFuseRatingValue(binding.feeder6.tvFuseRating.text.toString())
                        sensorFuseRatingValue[16] = FuseRating.getFuseRatingValue(binding.feeder6.tvFuseRating.text.toString())
                        sensorFuseRatingValue[17] = FuseRating.getFuseRatingValue(binding.feeder6.tvFuseRating.text.toString())
                    }
                }
            }
        }

        // Every field is reset here, including both project-name inputs and feeders 3 to 6,
        // whether or not the device type or current password makes them visible.
        binding.subDesc.edtValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.subName.edtValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.areaDrop.tvTypeSelect.setBackgroundResource(R.drawable.back_edt_grey)
        binding.projectName.edtValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.projectNameDrop.tvTypeSelect.setBackgroundResource(R.drawable.back_edt_grey)
        binding.installationTypeDrop.tvTypeSelect.setBackgroundResource(R.drawable.back_edt_grey)
        binding.transformerRating.edtValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.timeSource.tvTypeSelect.setBackgroundResource(R.drawable.back_edt_grey)
        binding.period.tvTypeSelect.setBackgroundResource(R.drawable.back_edt_grey)
        binding.latedit.edtValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.longedit.edtValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder1.edtFeederValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder1.tvChannelType.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder1.edtFuseRatingValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder1.tvFuseRating.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder2.edtFeederValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder2.tvChannelType.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder2.edtFuseRatingValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder2.tvFuseRating.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder3.edtFeederValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder3.tvChannelType.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder3.edtFuseRatingValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder3.tvFuseRating.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder4.edtFeederValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder4.tvChannelType.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder4.edtFuseRatingValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder4.tvFuseRating.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder5.edtFeederValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder5.tvChannelType.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder5.edtFuseRatingValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder5.tvFuseRating.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder6.edtFeederValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder6.tvChannelType.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder6.edtFuseRatingValue.setBackgroundResource(R.drawable.back_edt_grey)
        binding.feeder6.tvFuseRating.setBackgroundResource(R.drawable.back_edt_grey)
    }
}
