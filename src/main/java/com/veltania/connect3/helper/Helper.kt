package com.veltania.connect3.helper

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.R
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.model.MasterModel
import com.veltania.connect3.ui.screen.activity.LoginActivity
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import java.util.Objects

/**
 * Helpers for reading fields out of received byte buffers, for rounding, and for showing a shared
 * modal alert. The byte readers all copy from startIndex plus DATA_START_OFFSET and then convert
 * through a hex string. showAlertDialog keeps a single Dialog in the dialog field and replaces it
 * on each call. The two error helpers build on it: one logs out and returns to LoginActivity, the
 * other hands the message to a callback.
 */
object Helper {

    /**
     * The dialog that showAlertDialog showed last, so the next call can dismiss it before it
     * builds a new one.
     */
    var dialog: Dialog? = null

    fun byteArrayToString(data: ByteArray, startIndex: Int, offset: Int): String {
        // copyOfRange excludes its end index, so startIndex 2 with offset 4 copies bytes 36 to 39.
        // A range past the end of data throws.
        val bytes = data.copyOfRange(startIndex + Constant.DATA_START_OFFSET,
            startIndex + Constant.DATA_START_OFFSET + offset)
        return bytes.toHex()
    }

    fun byteArrayToInt(data: ByteArray, startIndex: Int, offset: Int): Int {
        val bytes = data.copyOfRange(startIndex + Constant.DATA_START_OFFSET, startIndex + Constant.DATA_START_OFFSET + offset)
        return bytes.toHex().hex2Int()
    }

    fun byteArrayToDouble(data: ByteArray, startIndex: Int, offset: Int, decimalPrecision: Int = 3): Double {
        val bytes = data.copyOfRange(startIndex + Constant.DATA_START_OFFSET, startIndex + Constant.DATA_START_OFFSET + offset)
        return roundOffDouble(bytes.toHex().hex2Double(), decimalPrecision)
    }

    fun byteArrayToASCII(data: ByteArray, startIndex: Int, offset: Int): String {
        val bytes = data.copyOfRange(startIndex + Constant.DATA_START_OFFSET, startIndex + Constant.DATA_START_OFFSET + offset)
        return hexToASCII(bytes.toHex())
    }

    /**
     * Reads two hex digits per character and drops "00" pairs, so "41004200" gives "AB". A string
     * of odd length throws in substring on its last pair.
     */
    fun hexToASCII(hexStr: String): String {
        val output = StringBuilder("")
        var i = 0
        while (i < hexStr.length) {
            val str = hexStr.substring(i, i + 2)
            if (str == "00") {
                output.append("")
            } else {
                output.append(str.toInt(16).toChar())
            }
            i += 2
        }
        return output.toString()
    }

    fun roundOffDouble(value: Double, decimalPrecision: Int): Double {
        // Builds "#" and then "." and one "#" per digit, for example "#.###" for 3; with 0 the
        // pattern stays "#" and the result is a whole number.
        var decimalFormat = "#"
        for (i in 1..decimalPrecision) {
            if (i == 1)
                decimalFormat += "."
            decimalFormat += "#"
        }

        val df = DecimalFormat(decimalFormat, DecimalFormatSymbols(Locale.US))
        df.roundingMode = RoundingMode.HALF_EVEN
        return df.format(value).toDouble()
    }

    fun getDisplayableVersion(context: Context): String {
        // Fills the version_name_rc resource with two literal arguments.
        return context.getString(R.string.version_name_rc, "2.14.0", "24")
    }

    /**
     * Any failure inside is caught and printed, so nothing is shown and the caller is not told.
     * The context must be an Activity, or the cast throws and the dialog is skipped. The dialog
     * cannot be dismissed by touching outside it or by Back; only the OK button closes it.
     */
    fun showAlertDialog(title: String = "", context: Context, message: String, listener: () -> Unit) {
        try {
            if (dialog != null && dialog!!.isShowing) {
                dialog!!.dismiss()
            }

            dialog = Dialog(context)
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog!!.setContentView(R.layout.alert_error_dialog_common)
            dialog!!.setCanceledOnTouchOutside(false)
            dialog!!.setCancelable(false)

            val displayMetrics = DisplayMetrics()
            (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
            val displayWidth = displayMetrics.widthPixels
            // The dialog spans the screen width less 100 pixels and is as tall as its content.
            Objects.requireNonNull(dialog!!.window)!!.setLayout(displayWidth - 100, LinearLayout.LayoutParams.WRAP_CONTENT)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val msg = dialog!!.findViewById<TextView>(R.id.tvMessage)
            val okBtn = dialog!!.findViewById<TextView>(R.id.tvConfirm)
            val titleText = dialog!!.findViewById<TextView>(R.id.tvTitle)

            // With an empty title, the title text set in the layout stays.
            if (title.isNotEmpty()) {
                titleText?.text = title
            }

            msg!!.text = message
            okBtn!!.text = context.getString(R.string.ok)

            // listener runs before the dismiss, while the dialog is still showing.
            okBtn.setOnClickListener {
                listener()
                dialog!!.dismiss()
            }

            dialog!!.show()
        } catch (ce: Exception) {
            ce.printStackTrace()
        }
    }


    /**
     * Does nothing for a null or finishing activity. Otherwise it sets the app-wide flag at once,
     * before the dialog is posted to the UI thread.
     */
    fun showErrorMessage(message: String, activity: Activity?) {
        if (activity != null && !activity.isFinishing) {
            GridKeyApp.isErrorDialogVisible = true
            activity.runOnUiThread {
                Helper.showAlertDialog(context = activity, message = message) {
                    // After OK the session ends and LoginActivity becomes the only screen.
                    activity.runOnUiThread {
                        SessionManager.logout()
                        activity.startActivity(Intent(activity, LoginActivity::class.java))
                        activity.finishAffinity() // clearing stack and sending user to login screen
                    }
                }
            }
        }
    }

    /**
     * Shows the same alert without logging out. The OK button passes the original message back
     * through callback.
     */
    fun showErrorMessageForAdmin(
        message: String,
        activity: Activity?,
        callback: (String) -> Unit,
    ) {
        if (activity != null && !activity.isFinishing) {
            activity.runOnUiThread {
                showAlertDialog(context = activity, message = message) {
                    callback.invoke(message)
                }
            }
        }
    }

    /**
     * The return value depends only on master.isAboveICD003().
     */
    fun delayMillies(master: MasterModel): Int {
        return if (master.isAboveICD003()) 200 else 400
    }
}
