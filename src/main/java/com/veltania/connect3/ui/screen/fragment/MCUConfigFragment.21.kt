package com.veltania.connect3.ui.screen.fragment

import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.veltania.connect3.R
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.model.ChannelType
import com.veltania.connect3.model.InstallationType
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.NGEDAreaIpAddress
import com.veltania.connect3.model.SSENArea
import com.veltania.connect3.model.SSENAreaIpAddressSEPD
import com.veltania.connect3.model.SSENAreaIpAddressSHEPD
import com.veltania.connect3.model.Setting

/**
 * Fragment for choosing installation type, area and per-feeder channel types. Popup choices are
 * kept in the fields below.
 */
class MCUConfigFragment : Fragment(), ActionListener {

    // ------------------------------------------------------------------ //
    //  Fields
    // ------------------------------------------------------------------ //

    private lateinit var binding: FragmentMcuConfigBinding

    private var master: MasterModel  = MasterModel()
    /**
     * Stays null until an area is picked. A pick that matches no branch in showAreaPopup leaves
     * the earlier value.
     */
    private var ipaddress: String?   = null
    /**
     * Only the NGED/NG branch sets this. SSEN picks never touch it.
     */
    private var isAreaSelection      = false
    /**
     * Stays null until a type is picked from the popup. NONE is never offered, so it can never be
     * set to NONE.
     */
    private var selectedInstallationType: InstallationType? = null

    // ------------------------------------------------------------------ //
    //  Popup menus
    // ------------------------------------------------------------------ //

    private fun showInstallationTypePopup() {
        val wrapper = ContextThemeWrapper(
            context,
            R.style.PopupMenu
        )

        val popup = PopupMenu(
            wrapper,
            binding.installationTypeDrop.tvTypeSelect,
            Gravity.BOTTOM
        )

        // Get all values except NONE
        val installationTypes = InstallationType.entries
            .filter { it != InstallationType.NONE }

        // Item id and group id are both type.value, so the click listener can map the id back to
        // its type. If two types share a value, the first one in entry order wins. Order index + 1
        // keeps the entry order, starting at 1.
        for ((index, type) in installationTypes.withIndex()) {
            popup.menu.add(
                type.value,
                type.value,
                index + 1,
                type.installationTypeTitle
            )
        }

        popup.show()

        popup.setOnMenuItemClickListener { item ->
            item?.let {
                for (type in installationTypes) {
                    if (item.itemId == type.value) {

                        binding.installationTypeDrop
                                ?.tvTypeSelect
                                ?.text = type.installationTypeTitle

                        selectedInstallationType = type
                        break
                    }
                }
            }
            // Returning true marks the click as handled, even when no type matched.
            true
        }
    }

    private fun showAreaPopup() {
        val wrapper = ContextThemeWrapper(
            context,
            R.style.PopupMenu
        )

        val popup = PopupMenu(
            wrapper,
            binding.areaDrop.tvTypeSelect,
            Gravity.BOTTOM
        )

        // The area list depends on the current session password. A password that matches no branch
        // shows no popup at all.
        when {
            // NGED / NG
            SessionManager.currentPassword == Setting.ReportingPeriodPSWD.value ||
            SessionManager.currentPassword == Setting.ReportingPeriodPSWD2.value -> {

                // Each area's ip is copied into ipaddress when it is chosen, so area.value must be
                // unique to find the right entry.
                val areas = NGEDAreaIpAddress.values()

                for ((index, area) in areas.withIndex()) {
                    popup.menu.add(
                        area.value,
                        area.value,
                        index + 1,
                        area.areaName
                    )
                }

                popup.setOnMenuItemClickListener { item ->
                    item?.let {
                        for (area in areas) {
                            if (item.itemId == area.value) {
                                binding.areaDrop?.tvTypeSelect?.text = area.areaName
                                isAreaSelection = true
                                ipaddress = area.ip
                                break
                            }
                        }
                    }
                    true
                }

                popup.show()
            }

            // SSEN
            SessionManager.currentPassword == Setting.RegionDepotPSWD.value -> {

                val areas = SSENArea.values()

                for ((index, area) in areas.withIndex()) {
                    popup.menu.add(
                        area.value,
                        area.value,
                        index + 1,
                        area.areaName
                    )
                }

                popup.setOnMenuItemClickListener { item ->

                    item?.let {
                        for (area in areas) {
                            if (item.itemId == area.value) {
                                binding.areaDrop?.tvTypeSelect?.text = area.areaName

                                // Matches on the text just shown, not on the enum, so two areas
                                // sharing an areaName would both take this path. Areas other than
                                // SHEPD and SEPD leave the project name and ipaddress unchanged.
                                if (binding.areaDrop?.tvTypeSelect?.text.toString() ==
                                    SSENArea.SHEPD.areaName) {
                                    // Always uses the first region of the table. first() throws if
                                    // that table has no entries.
                                    binding.projectNameDrop?.tvTypeSelect?.text = SSENAreaIpAddressSHEPD.values().first().regionName
                                    ipaddress = SSENAreaIpAddressSHEPD.values().first().ip

                                } else if (binding.areaDrop?.tvTypeSelect?.text.toString() ==
                                    SSENArea.SEPD.areaName) {
                                    binding.projectNameDrop?.tvTypeSelect?.text = SSENAreaIpAddressSEPD.values().first().regionName
                                    ipaddress = SSENAreaIpAddressSEPD.values().first().ip
                                }
                                break
                            }
                        }
                    }
                    true
                }

                popup.show()
            }
        }
    }


    private fun showChannelTypePopup(fuse: Int, view: View) {
        val wrapper = ContextThemeWrapper(
            context,
            R.style.PopupMenu
        )

        val popup = PopupMenu(
            wrapper,
            view,
            Gravity.BOTTOM
        )

        val channelType = ChannelType.values()

        // Cable-smart masters may pick any channel type. Every other master is offered only
        // Feeder.
        if (master.isCableSmart()) {

            for ((index, type) in channelType.withIndex()) {
                // The group id carries the fuse number, so the listener can tell which feeder row
                // opened the popup.
                popup.menu.add(
                    fuse,           // groupId
                    type.id,           // itemId
                    index + 1,            // order
                    type.type.toString()  // title
                )
            }

        } else {

            popup.menu.add(
                fuse,
                ChannelType.Feeder.id,
                1,
                ChannelType.Feeder.type.toString()
            )
        }

        popup.show()

        popup.setOnMenuItemClickListener { item ->

            item?.let {

                // Find selected channel
                var selectType = ""

                // If no id matches, selectType stays empty, and the row's text is cleared to that
                // empty string.
                for (type in channelType) {
                    if (item.itemId == type.id) {
                        selectType = type.type.toString()
                        break
                    }
                }

                // Fuse numbers 1 to 6 map to rows feeder1 to feeder6. Any other group id changes
                // nothing.
                when (item.groupId) {

                    1 -> {
                        binding.feeder1?.tvChannelType?.text =
                            selectType

                        changeFuseRatingBackground(
                            binding.feeder1?.tvChannelType,
                            binding.feeder1?.tvFuseRating,
                            selectType
                        )
                    }

                    2 -> {
                        binding.feeder2?.tvChannelType?.text =
                            selectType

                        changeFuseRatingBackground(
                            binding.feeder2?.tvChannelType,
                            binding.feeder2?.tvFuseRating,
                            selectType
                        )
                    }

                    3 -> {
                        binding.feeder3?.tvChannelType?.text =
                            selectType

                        changeFuseRatingBackground(
                            binding.feeder3?.tvChannelType,
                            binding.feeder3?.tvFuseRating,
                            selectType
                        )
                    }

                    4 -> {
                        binding.feeder4?.tvChannelType?.text =
                            selectType

                        changeFuseRatingBackground(
                            binding.feeder4?.tvChannelType,
                            binding.feeder4?.tvFuseRating,
                            selectType
                        )
                    }

                    5 -> {
                        binding.feeder5?.tvChannelType?.text =
                            selectType

                        changeFuseRatingBackground(
                            binding.feeder5?.tvChannelType,
                            binding.feeder5?.tvFuseRating,
                            selectType
                        )
                    }

                    6 -> {
                        binding.feeder6?.tvChannelType?.text =
                            selectType

                        changeFuseRatingBackground(
                            binding.feeder6?.tvChannelType,
                            binding.feeder6?.tvFuseRating,
                            selectType
                        )
                    }
                }
            }
            true
        }
    }

    /**
     * Does nothing when the channel-type view is null or disabled. Busbar locks and greys the
     * fuse-rating picker, and every other type unlocks it. activity!! throws if the fragment is
     * not attached.
     */
    private fun changeFuseRatingBackground(tvChannelType: TextView?, tvFuseRating: TextView?, type: String) {
        if (tvChannelType != null && tvChannelType.isEnabled) {

            if (type == ChannelType.Busbar.type) {

                tvFuseRating?.isEnabled = false
                tvFuseRating?.setTextColor(ContextCompat.getColor(activity!!, R.color.flat_dark_grey))
                tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_grey_dropdown, 0)

            } else {

                tvFuseRating?.isEnabled = true
                tvFuseRating?.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
                tvFuseRating?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown, 0)

            }
        }
    }

}
