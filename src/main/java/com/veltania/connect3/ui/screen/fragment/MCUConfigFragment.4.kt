package com.veltania.connect3.ui.screen.fragment

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.veltania.connect3.R
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.FragmentMcuConfigBinding
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.applyText
import com.veltania.connect3.helper.isSSENRN
import com.veltania.connect3.model.IpAddress
import com.veltania.connect3.model.PendingAction
import com.veltania.connect3.ui.screen.activity.HomeActivity

// This file shows part 4 of 25 of the MCUConfigFragment class. It covers the alert and restart
// dialogs, the NRN validation dialog, the send step and the input checks.
// Used here, declared in other parts:
//   private fun sendMCUConfigData()
class MCUConfigFragment : Fragment(), ActionListener {

    private lateinit var binding: FragmentMcuConfigBinding

    private var isResetRequested = false

    private fun setFocusChangedListener() {
        binding.root.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val currentFocus: View? = this.activity?.currentFocus
                if (currentFocus is EditText) {
                    val editText = currentFocus as EditText
                    if (editText.isEnabled) {
                        val outRect = Rect()
                        editText.getGlobalVisibleRect(outRect)
                        // A tap outside the focused field's visible bounds clears its focus and
                        // hides the keyboard. A tap inside it keeps both.
                        if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                            editText.clearFocus()
                            val imm = editText.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(editText.windowToken, 0)
                        }
                    }
                }
            }
            // Returning false leaves the touch unconsumed, so other views still receive it after
            // focus is cleared.
            false
        }
    }

    private fun showAlertDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.alert_dialog_layout)
        // The dialog cannot be dismissed by back or an outside tap, so only Yes or No closes it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val displayMetrics = DisplayMetrics()
        (context as Activity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
        // The dialog is 100 px narrower than the display. Its height follows its content.
        dialog.window!!.setLayout(displayMetrics.widthPixels - 100, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val ivInfo = dialog.findViewById<ImageView>(R.id.ivInfo)
        val ivClose = dialog.findViewById<ImageView>(R.id.ivClose)
        val clAlert = dialog.findViewById<ConstraintLayout>(R.id.clAlert)
        val tvInfoText = dialog.findViewById<TextView>(R.id.tvInfoText)
        val btnNo = dialog.findViewById<Button>(R.id.btnNo)
        val btnYes = dialog.findViewById<Button>(R.id.btnYes)

        ivInfo.setOnClickListener {
            ivClose.visibility = View.VISIBLE
            tvInfoText.visibility = View.VISIBLE
            clAlert.visibility = View.GONE
            ivInfo.visibility = View.GONE
        }

        ivClose.setOnClickListener {
            ivInfo.visibility = View.VISIBLE
            tvInfoText.visibility = View.GONE
            clAlert.visibility = View.VISIBLE
            ivClose.visibility = View.GONE
        }

        // Yes leads to the restart dialog, which sends with a reset. No sends without one.
        btnYes.setOnClickListener {
            dialog.dismiss()
            showAlertForRestartDialog()
        }

        btnNo.setOnClickListener {
            dialog.dismiss()
            sendMCUData()
        }

        dialog.show()
    }

    private fun showAlertForRestartDialog() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.alert_dialog_restart_layout)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val displayMetrics = DisplayMetrics()
        (context as Activity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
        dialog.window!!.setLayout(displayMetrics.widthPixels - 100, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val ivClose = dialog.findViewById<ImageView>(R.id.ivClose)
        val clAlert = dialog.findViewById<ConstraintLayout>(R.id.clAlert)
        val btnOk = dialog.findViewById<Button>(R.id.btnOk)

        ivClose.setOnClickListener {
            clAlert.visibility = View.VISIBLE
            ivClose.visibility = View.GONE
        }

        // This is the only way out of the restart dialog, and it always sends with
        // isResetRequested set to true.
        btnOk.setOnClickListener {
            dialog.dismiss()
            sendMCUData(true)
        }

        dialog.show()
    }

    private fun showNRNValidationDialog(message: String, listener: () -> Unit) {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.alert_dialog_common)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val displayMetrics = DisplayMetrics()
        (context as Activity).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
        dialog.window!!.setLayout(displayMetrics.widthPixels - 100, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val tvMessage = dialog.findViewById<TextView>(R.id.tvMessage)
        val tvConfirm = dialog.findViewById<TextView>(R.id.tvConfirm)
        val tvCancel = dialog.findViewById<TextView>(R.id.tvCancel)

        tvMessage.text = message
        tvConfirm.text = getString(R.string.okay)
        tvCancel.visibility = View.GONE

        // The listener runs before the dialog is dismissed.
        tvConfirm.setOnClickListener {
            listener.invoke()
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun sendMCUData(isResetRequested: Boolean = false) {
        // The flag is stored before the call check, so it is still set when a deferred send runs
        // later.
        this.isResetRequested = isResetRequested
        // While a call is in progress, the send is queued as a pending action instead of running
        // now.
        if ((activity as? HomeActivity)?.isAnyCallOngoing() == true) {
            (activity as? HomeActivity)?.setPendingAction(PendingAction.SEND_MCU_CONFIG_DATA)
            return
        }

        sendMCUConfigData()
    }

    // Returns 1 when the NRN is valid, 0 when invalid, 2 when a corrected value is offered in a dialog
    private fun validateNRN(subNumber: String): Int {
        return if (isSSENRN()) {
            if (SessionManager.ipAddress == IpAddress.SSE_SOUTH.key) {
                if (subNumber.length == 10) {
                    1
                } else {
                    0
                }
            } else if (SessionManager.ipAddress == IpAddress.SSE_NORTH.key) {
                if (subNumber.length == 10) {
                    1
                } else if (subNumber.length == 9) {
                    // For SSE North, a 9-digit number gets a leading zero, so "123456789" becomes
                    // "0123456789". The user is asked to accept it before it is used.
                    val nrn = "0$subNumber"
                    val message = getString(R.string.alert_NRN_SSENorth, nrn)
                    showNRNValidationDialog(message) {
                        binding.subName?.edtValue?.applyText(nrn)
                        // On confirm, the corrected text is written back first. Then the same call
                        // check as sendMCUData decides between queuing the send and asking about a
                        // restart.
                        if ((activity as? HomeActivity)?.isAnyCallOngoing() == true) {
                            (activity as? HomeActivity)?.setPendingAction(PendingAction.SEND_MCU_CONFIG_DATA)
                        } else {
                            showAlertDialog()
                        }
                    }
                    // A result of 2 means the dialog now owns the rest of the flow, so the caller
                    // must not send on its own.
                    2
                } else {
                    0
                }
            } else {
                // Any other SSE address, and any non-SSE NRN, is accepted at any length.
                1
            }
        } else {
            1
        }
    }

    private fun validateGps(latitude: String, longitude: String): Boolean {
        // An empty latitude or longitude fails validation.
        return if (longitude.isNotEmpty() && latitude.isNotEmpty()) {
            // Both bounds are inclusive, from -90 to 90 for latitude and -180 to 180 for
            // longitude. The text must parse as a number, or toFloat throws.
            if (!(latitude.toFloat() <= 90 && latitude.toFloat() >= -90)) {
                false
            } else longitude.toFloat() <= 180 && longitude.toFloat() >= -180
        } else {
            false
        }

    }

}
