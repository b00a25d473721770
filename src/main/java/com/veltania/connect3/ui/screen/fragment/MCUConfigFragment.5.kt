package com.veltania.connect3.ui.screen.fragment

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.veltania.connect3.R
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.afterTextChangedDelayed
import com.veltania.connect3.helper.check
import com.veltania.connect3.helper.sensorFuseRatingValue
import com.veltania.connect3.helper.setCheckFuseRating
import com.veltania.connect3.model.InstallationType
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.ui.screen.activity.HomeActivity

class MCUConfigFragment : Fragment(), ActionListener {
    private lateinit var binding: FragmentMcuConfigBinding
    private var parentActivity: HomeActivity? = null
    private var master = MasterModel()
    private var feederNameLength = 0

    private var timeSourceValue: String? = null

    // Marks the field yellow when its text differs from the stored value, grey otherwise.
    private fun View?.setListenerMCUConfig(
        shouldShowDialog: Boolean,
        editText: EditText?,
        shouldShowFirstCharUpper: Boolean
    ) {
        // With a null receiver no listener is attached.
        if (this != null) {
            this.afterTextChangedDelayed(onChanged = { str: String ->
                parentActivity?.let {
                    parentActivity?.takeIf {
                        // The callback runs after a delay, so it returns early once the activity
                        // is finishing or the fragment is detached or hidden; getString below
                        // needs an attached fragment.
                        !parentActivity!!.isFinishing && isAdded && isMenuVisible
                    }?.let {
                        // Blank text, after the check, leaves the background as it was rather than
                        // resetting it to grey.
                        if (str.check(allowSpecialCharAndEmoji = true).isNotBlank()) {
                            // Views are matched by identity, so each branch must name the exact
                            // view this listener was attached to. Branches whose binding view is
                            // null never match, because the receiver is non-null here.
                            val oldValue = when (this) {
                                binding.subDesc?.edtValue -> master.subDesc.check(allowSpecialCharAndEmoji = true)
                                binding.subName?.edtValue -> master.subAssertName.check(allowSpecialCharAndEmoji = true)
                                binding.projectName?.edtValue -> master.projectName.check(allowSpecialCharAndEmoji = true)
                                // The project name field and its drop-down both compare against
                                // master.projectName.
                                binding.projectNameDrop?.tvTypeSelect -> master.projectName.check(allowSpecialCharAndEmoji = true)
                                binding.areaDrop?.tvTypeSelect -> master.areaName.check(allowSpecialCharAndEmoji = true)
                                // The installation type is compared with the title derived from
                                // the session value, not with a field of master.
                                binding.installationTypeDrop?.tvTypeSelect -> InstallationType.getInstallationType(
                                    SessionManager.installationType
                                ).installationTypeTitle
                                binding.transformerRating?.edtValue -> master.transformerRating.check(allowSpecialCharAndEmoji = true)
                                binding.timeSource?.tvTypeSelect -> timeSourceValue.check(allowSpecialCharAndEmoji = true)
                                binding.period?.tvTypeSelect -> master.period.check(allowSpecialCharAndEmoji = true)
                                // The typed text must match the toString form of the stored
                                // coordinate exactly; an equal number written another way still
                                // counts as changed.
                                binding.longedit?.edtValue -> SessionManager.longitudeMCU.toString()
                                binding.latedit?.edtValue -> SessionManager.latitudeMCU.toString()
                                binding.autocheck?.cbRem -> SessionManager.isAutoUpdate

                                binding.feeder1?.edtFeederValue -> {
                                    // The character counter updates on every non-blank change,
                                    // whichever colour the field ends up, and shows the typed
                                    // length against feederNameLength.
                                    binding.feeder1?.tvEdtValueCounter?.text =
                                        (getString(R.string.char_max_only, str.length, feederNameLength))
                                    // Feeder n maps to feederList[n - 1]. If that entry is
                                    // missing, the old value is empty, so any non-blank text marks
                                    // the field yellow.
                                    if (master.feederList.isNotEmpty()) master.feederList[0].feederValue.check(allowSpecialCharAndEmoji = true) else ""
                                }

                                binding.feeder2?.edtFeederValue -> {
                                    binding.feeder2?.tvEdtValueCounter?.text =
                                        (getString(R.string.char_max_only, str.length, feederNameLength))
                                    if (master.feederList.size > 1) master.feederList[1].feederValue.check(allowSpecialCharAndEmoji = true) else ""
                                }
                                binding.feeder3?.edtFeederValue -> {
                                    binding.feeder3?.tvEdtValueCounter?.text =
                                        (getString(R.string.char_max_only, str.length, feederNameLength))
                                    if (master.feederList.size > 2) master.feederList[2].feederValue.check(allowSpecialCharAndEmoji = true) else ""
                                }
                                binding.feeder4?.edtFeederValue -> {
                                    binding.feeder4?.tvEdtValueCounter?.text =
                                        (getString(R.string.char_max_only, str.length, feederNameLength))
                                    if (master.feederList.size > 3) master.feederList[3].feederValue.check(allowSpecialCharAndEmoji = true) else ""
                                }
                                binding.feeder5?.edtFeederValue -> {
                                    binding.feeder5?.tvEdtValueCounter?.text =
                                        (getString(R.string.char_max_only, str.length, feederNameLength))
                                    if (master.feederList.size > 4) master.feederList[4].feederValue.check(allowSpecialCharAndEmoji = true) else ""
                                }
                                binding.feeder6?.edtFeederValue -> {
                                    binding.feeder6?.tvEdtValueCounter?.text =
                                        (getString(R.string.char_max_only, str.length, feederNameLength))
                                    if (master.feederList.size > 5) master.feederList[5].feederValue.check(allowSpecialCharAndEmoji = true) else ""
                                }
                                // Channel type labels use the same feederList index as the feeder
                                // name field of the same row.
                                binding.feeder1?.tvChannelType -> {
                                    if (master.feederList.isNotEmpty()) master.feederList[0].channelType.check(allowSpecialCharAndEmoji = true) else ""
                                }
                                binding.feeder2?.tvChannelType -> {
                                    if (master.feederList.size > 1) master.feederList[1].channelType.check(allowSpecialCharAndEmoji = true) else ""
                                }
                                binding.feeder3?.tvChannelType -> {
                                    if (master.feederList.size > 2) master.feederList[2].channelType.check(allowSpecialCharAndEmoji = true) else ""
                                }
                                binding.feeder4?.tvChannelType -> {
                                    if (master.feederList.size > 3) master.feederList[3].channelType.check(allowSpecialCharAndEmoji = true) else ""
                                }
                                binding.feeder5?.tvChannelType -> {
                                    if (master.feederList.size > 4) master.feederList[4].channelType.check(allowSpecialCharAndEmoji = true) else ""
                                }
                                binding.feeder6?.tvChannelType -> {
                                    if (master.feederList.size > 5) master.feederList[5].channelType.check(allowSpecialCharAndEmoji = true) else ""
                                }
                                // Fuse ratings are stored three entries per feeder, so feeder n
                                // reads index 3 * (n - 1): 0, 3, 6, 9, 12, 15. Each branch needs a
                                // size above its index; feeder 4, for example, needs at least 10
                                // entries.
                                binding.feeder1?.tvFuseRating -> {
                                    if (sensorFuseRatingValue.isNotEmpty()) {
                                        setCheckFuseRating(0).toString().check(allowSpecialCharAndEmoji = true)
                                    } else ""
                                }
                                // The value field reads the raw entry at the same index that the
                                // rating label passes to setCheckFuseRating.
                                binding.feeder1?.edtFuseRatingValue -> {
                                    if (sensorFuseRatingValue.isNotEmpty()) {
                                        sensorFuseRatingValue[0].toString().check(allowSpecialCharAndEmoji = true)
                                    } else ""
                                }
                                binding.feeder2?.tvFuseRating -> {
                                    if (sensorFuseRatingValue.size > 3) {
                                        setCheckFuseRating(3).toString().check(allowSpecialCharAndEmoji = true)
                                    } else ""
                                }
                                binding.feeder2?.edtFuseRatingValue -> {
                                    if (sensorFuseRatingValue.size > 3) {
                                        sensorFuseRatingValue[3].toString().check(allowSpecialCharAndEmoji = true)
                                    } else ""
                                }
                                binding.feeder3?.tvFuseRating -> {
                                    if (sensorFuseRatingValue.size > 6) {
                                        setCheckFuseRating(6).toString().check(allowSpecialCharAndEmoji = true)
                                    } else ""
                                }
                                binding.feeder3?.edtFuseRatingValue -> {
                                    if (sensorFuseRatingValue.size > 6) {
                                        sensorFuseRatingValue[6].toString().check(allowSpecialCharAndEmoji = true)
                                    } else ""
                                }
                                binding.feeder4?.tvFuseRating -> {
                                    if (sensorFuseRatingValue.size > 9) {
                                        setCheckFuseRating(9).toString().check(allowSpecialCharAndEmoji = true)
                                    } else ""
                                }
                                binding.feeder4?.edtFuseRatingValue -> {
                                    if (sensorFuseRatingValue.size > 9) {
                                        sensorFuseRatingValue[9].toString().check(allowSpecialCharAndEmoji = true)
                                    } else ""
                                }

                                binding.feeder5?.tvFuseRating -> {
                                    if (sensorFuseRatingValue.size > 12) {
                                        setCheckFuseRating(12).toString().check(allowSpecialCharAndEmoji = true)
                                    } else ""
                                }
                                binding.feeder5?.edtFuseRatingValue -> {
                                    if (sensorFuseRatingValue.size > 12) {
                                        sensorFuseRatingValue[12].toString().check(allowSpecialCharAndEmoji = true)
                                    } else ""
                                }

                                binding.feeder6?.tvFuseRating -> {
                                    if (sensorFuseRatingValue.size > 15) {
                                        setCheckFuseRating(15).toString().check(allowSpecialCharAndEmoji = true)
                                    } else ""
                                }
                                binding.feeder6?.edtFuseRatingValue -> {
                                    if (sensorFuseRatingValue.size > 15) {
                                        sensorFuseRatingValue[15].toString().check(allowSpecialCharAndEmoji = true)
                                    } else ""
                                }
                                else -> ""
                            }
                            // The stored side is checked with special characters and emoji
                            // allowed, the typed side with the default check, so both must reduce
                            // to the same text to count as unchanged.
                            if (oldValue != str.check()) {
                                this.setBackgroundResource(R.drawable.back_edt_yellow)
                            } else {
                                this.setBackgroundResource(R.drawable.back_edt_grey)
                            }
                        }
                    }
                }

            }, isNeedToSendEvent = shouldShowDialog, isUpperCase = shouldShowFirstCharUpper, edtOkBtn = editText)
        }
    }
}
