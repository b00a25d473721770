package com.veltania.connect3.ui.screen.fragment

import androidx.fragment.app.Fragment
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.sensorFuseRatingValue
import com.veltania.connect3.helper.setCheckFuseRating
import com.veltania.connect3.model.DeviceType
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.InstallationType
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.Setting
import com.veltania.connect3.model.TimeSource
import java.util.HashMap

/**
 * Screen for editing the MCU configuration. Its fields are compared against the stored model to
 * detect unsaved edits.
 */
class MCUConfigFragment : Fragment(), ActionListener {

    private lateinit var binding: FragmentMcuConfigBinding

    /**
     * Stored configuration that the on-screen values are compared against.
     */
    private var master = MasterModel()
    private var timeSourceValue: String? = null
    private var isAreaSelection = false
    private var selectedInstallationType: InstallationType? = null

    // Returns true when any field on screen differs from the stored configuration.
    private fun checkAnySingleFieldHasChange(): Boolean {
        val hashMap = HashMap<Any, Any>()
        // For these three passwords an area selection always counts as unsaved, whatever the
        // fields hold.
        if ((SessionManager.currentPassword == Setting.RegionDepotPSWD.value || SessionManager.currentPassword == Setting.ReportingPeriodPSWD.value
                    || SessionManager.currentPassword == Setting.ReportingPeriodPSWD2.value) && isAreaSelection
        ) {
            return true
        }
        // The project name comes from the dropdown under the region depot password and from the
        // free-text field under any other password.
        if (SessionManager.currentPassword == Setting.RegionDepotPSWD.value) {
            val projectNameDrop = binding.projectNameDrop?.tvTypeSelect?.text?.toString().check(necessary = true).toString()
            // An empty input is never a change, so clearing the field alone does not count as an
            // edit.
            if (projectNameDrop.isNotEmpty() && projectNameDrop != master.projectName.check(necessary = true)) {
                return true
            }
        } else {
            val projectNameEdtValue = binding.projectName?.edtValue?.text?.toString().check(necessary = true).toString()
            if (projectNameEdtValue.isNotEmpty() && projectNameEdtValue != master.projectName.check(necessary = true)) {
                return true
            }
        }
        // Transformer rating is compared only for cable-smart units.
        if (master.isCableSmart) {
            val transformerRatingEdtValue = binding.transformerRating?.edtValue?.text?.toString().check(necessary = true).toString()
            if (transformerRatingEdtValue.isNotEmpty() && transformerRatingEdtValue != master.transformerRating.check(necessary = true)) {
                return true
            }
        }
        // Only the MCU_106 compares installation type. A null selection against a non-null stored
        // type counts as a change.
        if (GridKeyApp.connectedDevice == DeviceType.MCU_106) {
            if (selectedInstallationType?.value != SessionManager.installationType) {
                return true
            }
        }
        // This local hides the field of the same name; the comparison uses the field through this.
        val timeSourceValue = binding.timeSource?.tvTypeSelect?.text?.toString().check(necessary = true).toString()
        if (timeSourceValue.isNotEmpty() && timeSourceValue != this.timeSourceValue.check(necessary = true)) {
            TimeSource.getTimeSourceValue(timeSourceValue)
        }
        val periodTvTypeSelect = binding.period?.tvTypeSelect?.text?.toString().check(necessary = true).toString()
        if (periodTvTypeSelect.isNotEmpty() && periodTvTypeSelect != master.period.check(necessary = true)) {
            return true
        }


        val feederConfigEdtValue  =  binding.feeder1?.edtFeederValue?.text.toString()
        // Without a stored entry at this index the input is compared with "", so any typed value
        // counts as a change.
        val feedModelEdtValue = if(master.feederList.size>0) master.feederList[0].feederValue.check(necessary = true) else ""
        val feedChannleValue = master.feederList[0].channelType

        // A channel type mismatch is a change only for cable-smart units. The feeder value is
        // compared only when the channel types agree, so a non-cable-smart unit with a different
        // channel type skips the value check.
        if(feedChannleValue != binding.feeder1?.tvChannelType?.text.toString())
        {
            if(master.isCableSmart) return true
        }
        else
        {
            if(feederConfigEdtValue != feedModelEdtValue)
            {
                return true
            }
        }

        if(master.isCableSmart)
        {
            if(binding.feeder1?.tvChannelType?.text.toString()!=master.feederList[0].channelType)
            {
                return true
            }
        }

        // From this firmware level on, a fuse rating counts as unchanged only if it is still the
        // value from setCheckFuseRating for this feeder or CUSTOM; any other selection is a
        // change. Feeder n uses index 3 * (n - 1), so feeder 1 uses 0 and feeder 6 uses 15.
        if(master.isAboveOrEqualICD010)
        {
            if(binding.feeder1?.tvFuseRating?.text.toString() == setCheckFuseRating(0) || binding.feeder1?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
            {
                if(binding.feeder1?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                {
                    if(binding.feeder1.edtFuseRatingValue.text.toString().isNotEmpty())
                    {
                        // Custom ratings are compared as integers, so typing "050" against a
                        // stored 50 is not a change. An empty custom field never counts as a
                        // change.
                        if(binding.feeder1.edtFuseRatingValue.text.toString().toInt() != sensorFuseRatingValue[0].toInt())
                        {
                            return true
                        }
                    }
                }
            }
            else
            {
                return true
            }
        }

        val feederValueInput = binding.feeder2?.edtFeederValue?.text.toString()
        val feederValue = if(master.feederList.size>1) master.feederList[1].feederValue.check(necessary = true) else ""

        if(master.feederList[1].channelType != binding.feeder2?.tvChannelType?.text.toString())
        {
            if(master.isCableSmart) return true
        }
        else
        {
            if(feederValueInput != feederValue)
            {
                return true
            }
        }
        if(master.isCableSmart)
        {
            if(binding.feeder2?.tvChannelType?.text.toString() != master.feederList[1].channelType)
            {
                return true
            }
        }

        if(master.isAboveOrEqualICD010)
        {
            // Feeder 2 follows the same fuse rules with index 3.
            if(binding.feeder2?.tvFuseRating?.text.toString() == setCheckFuseRating(3) || binding.feeder2?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
            {
                if(binding.feeder2?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                {
                    if(binding.feeder2.edtFuseRatingValue.text.toString().isNotEmpty())
                    {
                        if(binding.feeder2.edtFuseRatingValue.text.toString().toInt() != sensorFuseRatingValue[3].toInt())
                        {
                            return true
                        }
                    }
                }
            }
            else
            {
                return true
            }
        }


        // Feeders 3 to 6 are compared only on the MCU_318.
        if(GridKeyApp.connectedDevice == DeviceType.MCU_318)
        {
            val feederEdtValue = binding.feeder3?.edtFeederValue?.text.toString()
            val channeleFeederV = if(master.feederList.size > 2) master.feederList[2].feederValue.check(necessary = true) else ""

            if(master.feederList[2].channelType != binding.feeder3?.tvChannelType?.text.toString())
            {
                if(master.isCableSmart) return true
            }
            else
            {
                if(feederEdtValue != channeleFeederV)
                {
                    return true
                }
            }

            if(master.isCableSmart)
            {
                if(binding.feeder3?.tvChannelType?.text.toString() != master.feederList[2].channelType)
                {
                    return true
                }
            }
            if(master.isAboveOrEqualICD010 &&  GridKeyApp.connectedDevice != DeviceType.MCU_106)
            {
                // Feeder 3 uses fuse index 6.
                if(binding.feeder3?.tvFuseRating?.text.toString() == setCheckFuseRating(6) || binding.feeder3?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                {
                    if(binding.feeder3?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                    {
                        if(binding.feeder3.edtFuseRatingValue.text.toString().isNotEmpty())
                        {
                            if(binding.feeder3.edtFuseRatingValue.text.toString().toInt() != sensorFuseRatingValue[6].toInt())
                            {
                                return true
                            }
                        }
                    }
                }
                else
                {
                    return true
                }
            }
            val feederEdtValue_ = binding.feeder4?.edtFeederValue?.text.toString()
            val feederValue_ = if(master.feederList.size>3) master.feederList[3].feederValue.check(necessary = true) else ""

            if(master.feederList[3].channelType != binding.feeder4?.tvChannelType?.text.toString())
            {
                if(master.isCableSmart) return true
            }
            else
            {
                if(feederEdtValue_ != feederValue_)
                {
                    return true
                }
            }

            if(master.isCableSmart)
            {
                if(binding.feeder4?.tvChannelType?.text.toString()!=master.feederList[3].channelType)
                {
                    return true
                }
            }
            if(master.isAboveOrEqualICD010 && GridKeyApp.connectedDevice != DeviceType.MCU_106)
            {
                // Feeder 4 uses fuse index 9.
                if(binding.feeder4?.tvFuseRating?.text.toString() == setCheckFuseRating(9) || binding.feeder4?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                {
                    if(binding.feeder4?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                    {
                        if(binding.feeder4.edtFuseRatingValue.text.toString().isNotEmpty())
                        {
                            if(binding.feeder4.edtFuseRatingValue.text.toString().toInt() != sensorFuseRatingValue[9].toInt())
                            {
                                return true
                            }
                        }
                    }
                }
                else
                {
                    return true
                }

            }

            val feederEdtValue_5 = binding.feeder5?.edtFeederValue?.text.toString()
            val channelFeederValue = if(master.feederList.size>4) master.feederList[4].feederValue.check(necessary = true) else ""

            if(master.feederList[4].channelType != binding.feeder5?.tvChannelType?.text.toString())
            {
                if(master.isCableSmart) return true
            }
            else
            {
                if(feederEdtValue_5 != channelFeederValue)
                {
                    return true
                }
            }

            if(master.isCableSmart)
            {
                if(binding.feeder5?.tvChannelType?.text.toString()!=master.feederList[4].channelType)
                {
                    return true
                }
            }
            if(master.isAboveOrEqualICD010 && GridKeyApp.connectedDevice != DeviceType.MCU_106)
            {
                // Feeder 5 uses fuse index 12.
                if(binding.feeder5?.tvFuseRating?.text.toString() == setCheckFuseRating(12) || binding.feeder5?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                {
                    if(binding.feeder5?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                    {
                        if(binding.feeder5.edtFuseRatingValue.text.toString().isNotEmpty())
                        {
                            if(binding.feeder5.edtFuseRatingValue.text.toString().toInt() != sensorFuseRatingValue[12].toInt())
                            {
                                return true
                            }
                        }
                    }
                }
                else
                {
                    return true
                }

            }

            val feederEdtValue_6 = binding.feeder6?.edtFeederValue?.text.toString()
            val feederValue__6 = if(master.feederList.size>5) master.feederList[5].feederValue.check(necessary = true) else ""

            if(master.feederList[5].channelType != binding.feeder6?.tvChannelType?.text.toString())
            {
                if(master.isCableSmart) return true
            }
            else
            {
                if(feederEdtValue_6 != feederValue__6)
                {
                    return true
                }
            }

            if(master.isCableSmart)
            {
                if(binding.feeder6?.tvChannelType?.text.toString()!=master.feederList[5].channelType)
                {
                    return true
                }
            }
            if(master.isAboveOrEqualICD010 && GridKeyApp.connectedDevice != DeviceType.MCU_106)
            {
                // Feeder 6 uses fuse index 15.
                if(binding.feeder6?.tvFuseRating?.text.toString() == setCheckFuseRating(15) || binding.feeder6?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                {
                    if(binding.feeder6?.tvFuseRating?.text.toString() == FuseRating.CUSTOM.type)
                    {
                        if(binding.feeder6.edtFuseRatingValue.text.toString().isNotEmpty())
                        {
                            if(binding.feeder6.edtFuseRatingValue.text.toString().toInt() != sensorFuseRatingValue[15].toInt())
                            {
                                return true
                            }
                        }
                    }
                }
                else
                {
                    return true
                }

            }
        }



        // With auto-update on, each coordinate is compared only if the session reading for it is
        // nonzero. A zero reading skips that coordinate.
        if(SessionManager.isAutoUpdate)
        {
            if(SessionManager.latitude!=0.0)
            {
                val assetLatitudeMCU = SessionManager.latitudeMCU.toString()
                val assetLatEdtValue = binding.latedit?.edtValue?.text?.toString().check().toString()

                // This is a string comparison against the Double's text form, so "12.50" typed
                // against a stored 12.5 counts as a change.
                if(assetLatitudeMCU!=assetLatEdtValue) {
                    return true
                }
            }

            if(SessionManager.longitude!=0.0)
            {
                val assetLongitudeMCU = SessionManager.longitudeMCU.toString()
                val assetLongEdtValue = binding.longedit?.edtValue?.text?.toString().check().toString()

                if(assetLongitudeMCU!=assetLongEdtValue) {
                    return true
                }
            }

        }else {
            // With auto-update off, both coordinates are always compared, longitude first.
            val assetLongitudeMCU = SessionManager.longitudeMCU.toString()
            val assetLongEdtValue = binding.longedit?.edtValue?.text?.toString().check().toString()

            if(assetLongitudeMCU!=assetLongEdtValue) {
                return true
            }

            val assetLatitudeMCU_ = SessionManager.latitudeMCU.toString()
            val assetLatEdtValue_ = binding.latedit?.edtValue?.text?.toString().check().toString()

            if (assetLatitudeMCU_!=assetLatEdtValue_) {
                return true
            }
        }
        // This is reached only when every check above found the screen equal to the stored values.
        return false
    }
}
