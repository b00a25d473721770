package com.veltania.connect3.ui.screen.fragment

import android.text.InputFilter.LengthFilter
import android.text.InputType
import android.view.View
import androidx.fragment.app.Fragment
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.R
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.applyText
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.getAreaNameIndex
import com.veltania.connect3.helper.getRegionName
import com.veltania.connect3.helper.isSSENRN
import com.veltania.connect3.model.DeviceType
import com.veltania.connect3.model.Feeder
import com.veltania.connect3.model.FeederData
import com.veltania.connect3.model.InstallationType
import com.veltania.connect3.model.InstallationType.Companion.getInstallationType
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.NGEDAreaIpAddress
import com.veltania.connect3.model.SSENArea
import com.veltania.connect3.model.Setting
import com.veltania.connect3.ui.screen.activity.HomeActivity

class MCUConfigFragment : Fragment(), ActionListener {

    private lateinit var binding: FragmentMcuConfigBinding
    private var parentActivity: HomeActivity? = null
    private var master = MasterModel()
    private val substationNameLength: Int
    private val substationAssetNumberLength: Int
    private val substationAssetNumberLengthSSE: Int
    private val projectNameLength: Int
    private val transformerRatingLength: Int
    private var feederNameLength: Int
    private var timeSourceValue: String? = null
    private lateinit var selectedInstallationType: InstallationType

    /*
     *  Function set MCU config data
     *  */
    private fun setMCUConfigData(isDataReceived: Boolean) {
        // The sensor config tab depends on master.isCableSmart, which only means something once
        // device data has arrived or in demo mode. Before that the tab is left as it is.
        if (isDataReceived || SessionManager.isDemo) {
            parentActivity?.updateSensorConfigTabVisibility(master.isCableSmart)
        }

        // This only ever shows the advance config tab. Other passwords leave its current
        // visibility unchanged.
        if (SessionManager.currentPassword == Setting.GridKeyAdminPswd.value || SessionManager.currentPassword == Setting.GridKeyAdminPswd2.value)
            parentActivity?.updateAdvanceConfigTabVisibility(true)

        if (SessionManager.currentPassword == Setting.ReportingPeriodPSWD.value || SessionManager.currentPassword == Setting.ReportingPeriodPSWD2.value)
            updateReportingPeriodVisibility(true)
        else
            updateReportingPeriodVisibility(false)

        // isSSENRN is set on every call and read below when the substation asset number field is
        // built, so it must be assigned before that step.
        if (SessionManager.currentPassword == Setting.RegionDepotPSWD.value) {
            updateRegionNameVisibility(true)
            isSSENRN = true
        } else {
            updateRegionNameVisibility(false)
            isSSENRN = false
        }

        updateInstallationTypeVisibility()

        updateFeedersVisibility()

        // The area row is only ever shown here, never hidden. It needs data (or demo mode) plus a
        // region or reporting-period password.
        if ((isDataReceived || SessionManager.isDemo) && (SessionManager.currentPassword == Setting.RegionDepotPSWD.value || SessionManager.currentPassword == Setting.ReportingPeriodPSWD.value || SessionManager.currentPassword == Setting.ReportingPeriodPSWD2.value))
            updateAreaVisibility(true)

        // getAreaNameIndex gives -1 when nothing matches, and that gives an empty area name. The
        // same index is looked up in SSENArea for the region password and in NGEDAreaIpAddress for
        // the reporting-period passwords.
        val index = getAreaNameIndex(SessionManager.ipAddress)
        master.areaName = if (SessionManager.currentPassword == Setting.RegionDepotPSWD.value && index != -1) {
            SSENArea.values()[index].areaName
        } else if ((SessionManager.currentPassword == Setting.ReportingPeriodPSWD.value || SessionManager.currentPassword == Setting.ReportingPeriodPSWD2.value) && index != -1) {
            NGEDAreaIpAddress.values()[index].areaName
        } else
            ""

        // This text is set again further down, where demo mode blanks it.
        binding.areaDrop?.tvTypeSelect?.text = master.areaName

        // Non-CableSmart devices outside demo mode lose the transformer rating and channel type
        // fields and get a feeder name limit of 12 instead of 14. feederNameLength is reassigned
        // on every call, so it follows the latest isCableSmart.
        if (!master.isCableSmart && !SessionManager.isDemo) {
            binding.transformerRating?.clTransformerRating?.visibility = View.GONE
            binding.feeder1?.tvChannelType?.visibility = View.GONE
            binding.feeder2?.tvChannelType?.visibility = View.GONE
            binding.feeder3?.tvChannelType?.visibility = View.GONE
            binding.feeder4?.tvChannelType?.visibility = View.GONE
            binding.feeder5?.tvChannelType?.visibility = View.GONE
            binding.feeder6?.tvChannelType?.visibility = View.GONE
            feederNameLength = 12
        } else {
            binding.transformerRating?.clTransformerRating?.visibility = View.VISIBLE
            binding.feeder1?.tvChannelType?.visibility = View.VISIBLE
            binding.feeder2?.tvChannelType?.visibility = View.VISIBLE
            binding.feeder3?.tvChannelType?.visibility = View.VISIBLE
            binding.feeder4?.tvChannelType?.visibility = View.VISIBLE
            binding.feeder5?.tvChannelType?.visibility = View.VISIBLE
            binding.feeder6?.tvChannelType?.visibility = View.VISIBLE
            feederNameLength = 14
        }

        setBarData()
        /**
         * Common Item
         * */
        binding.subDesc?.tvTitle?.text = getString(R.string.substation_name)
        binding.subDesc?.tvSubTitle?.text = getString(R.string.max_char24)
        binding.subDesc?.edtValue?.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        binding.subDesc?.edtValue?.applyText(master.subDesc.check(isAllowBlankValue = true))
        binding.subDesc?.edtValue?.filters = arrayOf(LengthFilter(substationNameLength))

        // The SSEN asset number is digits only with its own length limit. The other branch allows
        // free text.
        if (isSSENRN) {
            binding.subName?.tvTitle?.text = getString(R.string.substation_asset_number_sse)
            binding.subName?.tvSubTitle?.text = getString(R.string.max_digit_10)
            binding.subName?.edtValue?.applyText(master.subAssertName.check(isAllowBlankValue = true))
            binding.subName?.edtValue?.inputType = InputType.TYPE_CLASS_NUMBER
            binding.subName?.edtValue?.filters = arrayOf(LengthFilter(substationAssetNumberLengthSSE))
        } else {
            binding.subName?.tvTitle?.text = getString(R.string.substation_asset_number)
            binding.subName?.tvSubTitle?.text = getString(R.string.max_char12)
            binding.subName?.edtValue?.applyText(master.subAssertName.check(isAllowBlankValue = true))
            binding.subName?.edtValue?.filters = arrayOf(LengthFilter(substationAssetNumberLength))
        }
        binding.areaDrop.tvRPTitle.text = getString(R.string.area)
        binding.areaDrop?.tvTypeSelect?.text = if (SessionManager.isDemo) "" else master.areaName.check(isAllowBlankValue = true)

        binding.projectName?.tvTitle?.text = getString(R.string.projectName)
        binding.projectName?.tvSubTitle?.text = getString(R.string.max_char12)
        binding.projectName?.edtValue?.applyText(master.projectName.check())
        binding.projectName?.edtValue?.filters = arrayOf(LengthFilter(projectNameLength))

        binding.projectNameDrop?.tvRPTitle?.text = getString(R.string.projectName)
        binding.projectNameDrop?.tvTypeSelect?.text = if (SessionManager.isDemo) "" else
            getRegionName(master.projectName.check(isAllowBlankValue = true), SessionManager.ipAddress)

        // selectedInstallationType is lateinit and is assigned only for MCU_106. Reading it for
        // any other device throws UninitializedPropertyAccessException.
        if (GridKeyApp.connectedDevice == DeviceType.MCU_106) {
            // An installation type with an empty title is shown as the NONE title instead.
            binding.installationTypeDrop?.tvTypeSelect?.text = if (SessionManager.isDemo) "" else
                getInstallationType(SessionManager.installationType).installationTypeTitle.ifEmpty {
                    InstallationType.NONE.installationTypeTitle
                }
            selectedInstallationType = getInstallationType(SessionManager.installationType)
        }
        binding.latedit?.tvTitle?.text = getString(R.string.latitude)
        binding.latedit?.tvSubTitle?.visibility = View.GONE
        // A phone keypad is used because TYPE_CLASS_NUMBER without sign or decimal flags accepts
        // digits only.
        binding.latedit?.edtValue?.inputType = InputType.TYPE_CLASS_PHONE
        // With auto update, the phone's coordinates are shown and locked. Otherwise the MCU's
        // coordinates are editable. In demo mode without auto update, both fields keep whatever
        // they held before.
        if (SessionManager.isAutoUpdate) {
            binding.latedit?.edtValue?.applyText("${SessionManager.latitude}")
            binding.longedit?.edtValue?.applyText("${SessionManager.longitude}")
            binding.latedit?.edtValue?.isEnabled = false
            binding.longedit?.edtValue?.isEnabled = false
        } else if (!SessionManager.isDemo) {
            binding.latedit?.edtValue?.applyText("${SessionManager.latitudeMCU}")
            binding.longedit?.edtValue?.applyText("${SessionManager.longitudeMCU}")
            binding.latedit?.edtValue?.isEnabled = true
            binding.longedit?.edtValue?.isEnabled = true

        }
        binding.longedit?.tvTitle?.text = getString(R.string.longitude)
        binding.longedit?.tvSubTitle?.visibility = View.GONE
        binding.longedit?.edtValue?.inputType = InputType.TYPE_CLASS_PHONE

        binding.autocheck?.Title?.text = getString(R.string.auto_update_gps)
        binding.autocheck?.cbRem?.isChecked = SessionManager.isAutoUpdate

        binding.transformerRating?.tvTitle?.text = getString(R.string.transformer_rating_kva)
        binding.transformerRating?.tvSubTitle?.text = getString(R.string.max_char4_transformer_rating)
        binding.transformerRating?.edtValue?.applyText(master.transformerRating.check(isAllowBlankValue = true))
        binding.transformerRating?.edtValue?.inputType = InputType.TYPE_CLASS_NUMBER
        binding.transformerRating?.edtValue?.filters = arrayOf(LengthFilter(transformerRatingLength))

        binding.timeSource?.tvRPTitle?.text = getString(R.string.time_source)
        binding.timeSource?.tvTypeSelect?.text = if (SessionManager.isDemo) "" else timeSourceValue.check(isAllowBlankValue = true)
        // Removing the dropdown icon and disabling the field makes the time source display-only.
        binding.timeSource?.tvTypeSelect?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        binding.timeSource?.tvTypeSelect?.isEnabled = false

        binding.period?.tvRPTitle?.text = getString(R.string.reporting_period)

        binding.installationTypeDrop?.tvRPTitle?.text = getString(R.string.installation_type)

        binding.period?.tvTypeSelect?.text = if (SessionManager.isDemo) "" else master.period.check(isAllowBlankValue = true)

        // The feeder list is padded up to one entry per FeederData value, so each feeder section
        // has a slot. For example, with 6 FeederData values and 2 received feeders, 4 empty Feeder
        // objects are added. A longer list is never trimmed.
        val totalFeeder = FeederData.values().size

        if (master.feederList.size < totalFeeder) {
            val diff = totalFeeder - master.feederList.size
            for (j in 0 until diff) {
                master.feederList.add(Feeder())
            }
        }

        /**
         * Feeder 1 Configuration
         * */
        feeder1Configuration()

        /**
         * Feeder 2 Configuration
         * */

        feeder2Configuration()

        // Shown only when an MCU 106 has sent data but none of its feeders is visible
        binding.tvNoChannel.visibility =
            if (GridKeyApp.connectedDevice == DeviceType.MCU_106 && isDataReceived && (binding.feeder1.clFeederLayout.visibility != View.VISIBLE
                        && binding.feeder2.clFeederLayout.visibility != View.VISIBLE
                        && binding.feeder3.clFeederLayout.visibility != View.VISIBLE
                        && binding.feeder4.clFeederLayout.visibility != View.VISIBLE
                        && binding.feeder5.clFeederLayout.visibility != View.VISIBLE
                        && binding.feeder6.clFeederLayout.visibility != View.VISIBLE)
            ) View.VISIBLE else View.GONE

        // MCU_106 configures only feeders 1 and 2 here. The no-channel check above runs before
        // feeders 3 to 6 are configured, and it only applies to MCU_106.
        if (GridKeyApp.connectedDevice != DeviceType.MCU_106) {
            /**
             * Feeder 3 Configuration
             * */
            feeder3Configuration()

            /**
             * Feeder 4 Configuration
             * */
            feeder4Configuration()

            /**
             * Feeder 5 Configuration
             * */
            feeder5Configuration()

            /**
             * Feeder 6 Configuration
             * */
            feeder6Configuration()
        }

    }

}
