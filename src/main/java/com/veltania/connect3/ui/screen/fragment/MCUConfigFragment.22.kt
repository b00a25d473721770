package com.veltania.connect3.ui.screen.fragment

import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import androidx.fragment.app.Fragment
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.R
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.interval
import com.veltania.connect3.helper.makeLong
import com.veltania.connect3.model.DeviceType
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.model.PendingAction
import com.veltania.connect3.ui.screen.activity.HomeActivity
import com.veltania.connect3.ui.screen.activity.InfoActivity
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.scheduleAtFixedRate

class MCUConfigFragment : Fragment(), ActionListener {
    private lateinit var binding: FragmentMcuConfigBinding
    private var isTimerRunning = false
    private var master = MasterModel()
    private var timer = Timer("MCUConfig", false)
    /**
     * Starts as a no-op, so starting the timer before an action is set only ticks without doing
     * anything.
     */
    private var action: TimerTask.() -> Unit = {}

    override fun onInfoClick() {
        // While a call is ongoing, the redirection is stored as a pending action instead of
        // opening the info screen now.
        if ((activity as? HomeActivity)?.isAnyCallOngoing() == true) {
            (activity as? HomeActivity)?.setPendingAction(PendingAction.INFO_SCREEN_REDIRECTION)
        } else {
            // Polling stops before leaving the screen so the timer does not keep firing behind
            // InfoActivity.
            stopTimer()
            val intent = Intent(context, InfoActivity::class.java)
            // Passes the current master snapshot to the info screen under "extraModel".
            intent.putExtra("extraModel", master)
            startActivity(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        // In demo mode the timer is left running while the fragment is paused.
        if (!SessionManager.isDemo()) {
            stopTimer()
        }
    }

    private fun showFuseRatingPopup(feeder: Int, view: View) {
        val contextThemeWrapper = ContextThemeWrapper(context, R.style.PopupMenu)
        val popup: PopupMenu = PopupMenu(contextThemeWrapper, view, Gravity.BOTTOM)
        val fuseRatings = FuseRating.values()
        // The menu group id carries the feeder number.
        for (i in fuseRatings.indices)
            // Menu order is i + 1, so items keep the enum order.
            popup.menu.add(feeder, fuseRatings[i].id, i + 1, fuseRatings[i].type)
        popup.setOnMenuItemClickListener { item ->

            if (item != null) {
                // If no rating's id matches, the label is set to an empty string and the custom
                // input stays hidden.
                var name = ""
                for (fuseRating in fuseRatings) {
                    if (item.itemId == fuseRating.id) {
                        name = fuseRating.type
                        break
                    }
                }
                // Only group ids 1 to 6 update a feeder. Any other id changes nothing.
                when (item.groupId) {
                    1 -> {
                        binding.feeder1?.tvFuseRating?.text = name
                        val isCustom = name == FuseRating.CUSTOM.type
                        binding.feeder1.edtFuseRatingValue.isEnabled = isCustom
                        binding.feeder1.edtFuseRatingValue.visibility =
                            if (isCustom) View.VISIBLE else View.GONE
                        binding.feeder1.tvFuseRatingAmpere.visibility =
                            if (isCustom) View.VISIBLE else View.GONE

                        // Any typed custom value is cleared on every selection, even when Custom
                        // is picked again.
                        if (binding.feeder1.edtFuseRatingValue.text.isNotEmpty()) {
                            binding.feeder1.edtFuseRatingValue.text.clear()
                        }
                        return@setOnMenuItemClickListener true
                    }

                    2 -> {
                        binding.feeder2?.tvFuseRating?.text = name
                        val isCustom = name == FuseRating.CUSTOM.type
                        binding.feeder2.edtFuseRatingValue.isEnabled = isCustom
                        binding.feeder2.edtFuseRatingValue.visibility =
                            if (isCustom) View.VISIBLE else View.GONE
                        binding.feeder2.tvFuseRatingAmpere.visibility =
                            if (isCustom) View.VISIBLE else View.GONE
                        if (binding.feeder2.edtFuseRatingValue.text.isNotEmpty()) {
                            binding.feeder2.edtFuseRatingValue.text.clear()
                        }
                        return@setOnMenuItemClickListener true
                    }

                    3 -> {
                        binding.feeder3?.tvFuseRating?.text = name
                        val isCustom = name == FuseRating.CUSTOM.type
                        binding.feeder3.edtFuseRatingValue.isEnabled = isCustom
                        binding.feeder3.edtFuseRatingValue.visibility =
                            if (isCustom) View.VISIBLE else View.GONE
                        binding.feeder3.tvFuseRatingAmpere.visibility =
                            if (isCustom) View.VISIBLE else View.GONE

                        if (binding.feeder3.edtFuseRatingValue.text.isNotEmpty()) {
                            binding.feeder3.edtFuseRatingValue.text.clear()
                        }
                        return@setOnMenuItemClickListener true
                    }

                    4 -> {
                        binding.feeder4?.tvFuseRating?.text = name
                        val isCustom = name == FuseRating.CUSTOM.type
                        binding.feeder4.edtFuseRatingValue.isEnabled = isCustom
                        binding.feeder4.edtFuseRatingValue.visibility =
                            if (isCustom) View.VISIBLE else View.GONE
                        binding.feeder4.tvFuseRatingAmpere.visibility =
                            if (isCustom) View.VISIBLE else View.GONE
                        if (binding.feeder4.edtFuseRatingValue.text.isNotEmpty()) {
                            binding.feeder4.edtFuseRatingValue.text.clear()
                        }
                        return@setOnMenuItemClickListener true
                    }

                    5 -> {
                        binding.feeder5?.tvFuseRating?.text = name
                        val isCustom = name == FuseRating.CUSTOM.type
                        binding.feeder5.edtFuseRatingValue.isEnabled = isCustom
                        binding.feeder5.edtFuseRatingValue.visibility =
                            if (isCustom) View.VISIBLE else View.GONE
                        binding.feeder5.tvFuseRatingAmpere.visibility =
                            if (isCustom) View.VISIBLE else View.GONE
                        if (binding.feeder5.edtFuseRatingValue.text.isNotEmpty()) {
                            binding.feeder5.edtFuseRatingValue.text.clear()
                        }
                        return@setOnMenuItemClickListener true
                    }

                    6 -> {
                        binding.feeder6?.tvFuseRating?.text = name
                        val isCustom = name == FuseRating.CUSTOM.type
                        binding.feeder6.edtFuseRatingValue.isEnabled = isCustom
                        binding.feeder6.edtFuseRatingValue.visibility =
                            if (isCustom) View.VISIBLE else View.GONE
                        binding.feeder6.tvFuseRatingAmpere.visibility =
                            if (isCustom) View.VISIBLE else View.GONE

                        if (binding.feeder6.edtFuseRatingValue.text.isNotEmpty()) {
                            binding.feeder6.edtFuseRatingValue.text.clear()
                        }
                        return@setOnMenuItemClickListener true
                    }
                }
            }
            // The click is reported as handled even when no feeder branch ran.
            return@setOnMenuItemClickListener true
        }
        popup.show()
    }

    private fun startTimer() {
        // A cancelled java.util.Timer cannot be scheduled again, so each start builds a fresh
        // Timer. The old one must already be cancelled, or both keep running.
        timer = Timer("MCUConfig", false)
        // The first run is immediate (0 ms delay), then it repeats every interval.makeLong() ms on
        // the timer's own non-daemon thread, not the UI thread.
        timer.scheduleAtFixedRate(
            0L,
            interval.makeLong(),
            action
        )
        isTimerRunning = true
    }

    /**
     * Safe to call repeatedly. Cancelling an already cancelled Timer has no effect.
     */
    private fun stopTimer() {
        isTimerRunning = false
        timer.cancel()
    }

    /**
     * The dropdown and the transformer rating row are kept mutually exclusive: exactly one is
     * visible.
     */
    private fun updateRegionNameVisibility(isDropdownVisible: Boolean) {
        binding.projectNameDrop?.clItemSelect?.visibility = if (isDropdownVisible) View.VISIBLE else View.GONE
        binding.projectName?.clTransformerRating?.visibility = if (isDropdownVisible) View.GONE else View.VISIBLE
    }

    /**
     * The installation type dropdown is shown only when the connected device is an MCU_106.
     */
    private fun updateInstallationTypeVisibility() {
        binding.installationTypeDrop?.clItemSelect?.visibility =
            if (GridKeyApp.connectedDevice == DeviceType.MCU_106) View.VISIBLE else View.GONE
    }

}
