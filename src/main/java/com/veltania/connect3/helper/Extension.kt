/*
 * Top-level extensions and helpers shared across the app, grouped around null-safe defaults, type
 * coercion, hex and byte conversion of device values, time formatting, password derivation, enum
 * lookups and small UI tasks. The `check` and `make*` functions come first because nearly
 * everything else uses them to turn null, blank or mistyped input into a default instead of
 * failing. Device readings take the path `decodeValue` → `str2Hex` → `hex2Double` → `remove`. The
 * dialog builders return dialogs that are not yet shown, and callers open and close them with
 * `action`. Helpers that have no receiver context use `GridKeyApp.appContext`.
 */
package com.veltania.connect3.helper

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.wifi.WifiInfo
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.material.snackbar.Snackbar
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.R
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.databinding.AlertDialogCommonBinding
import com.veltania.connect3.databinding.PbDialogCommonBinding
import com.veltania.connect3.model.CellType
import com.veltania.connect3.model.GridKeyDataCentreRegionDepotValues
import com.veltania.connect3.model.IpAddress
import com.veltania.connect3.model.NGEDAreaIpAddress
import com.veltania.connect3.model.SSENArea
import com.veltania.connect3.model.SSENAreaIpAddressSEPD
import com.veltania.connect3.model.SSENAreaIpAddressSHEPD
import com.veltania.connect3.model.ScreenType
import com.veltania.connect3.model.Setting
import com.veltania.connect3.model.SnackBarType
import com.veltania.connect3.model.Status
import com.veltania.connect3.model.ThreadType
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.concurrent.thread

/**
 * Trims a string, or returns the trimmed default when it is null or blank. A `remove` argument
 * strips matches of a String or Regex. Any Boolean, true or false alike, strips
 * `Constant.SPECIAL_CHAR`. Any other type leaves the text only trimmed.
 */
@Deprecated(
    message = "This function creates issue while reading/sending device data. Kindly avoid to use this in such scenarios.",
    level = DeprecationLevel.WARNING
)
fun String?.check(default: String = "", remove: Any? = null): String {
    return if (this != null && !this.isBlank()) {
        val value = this.trim()
        if (remove != null) {
            when (remove) {
                is String -> value.replace(remove, "")
                is Regex -> value.replace(remove, "")
                is Boolean -> value.replace(Constant.SPECIAL_CHAR, "")
                else -> value
            }
        } else {
            value
        }
    } else {
        default.trim()
    }
}

/**
 * The numeric and Boolean `check` overloads below all swap null for a default, so callers can
 * treat the result as non-null.
 */
fun Int?.check(default: Int = 0): Int {
    return this ?: default
}

fun Long?.check(default: Long = 0): Long {
    return this ?: default
}

fun Float?.check(default: Float = 0f): Float {
    return this ?: default
}

fun Double?.check(default: Double = 0.0): Double {
    return this ?: default
}

/**
 * A null list becomes a new one-element list holding 0.0, not an empty list.
 */
fun ArrayList<Double>?.check(default: ArrayList<Double> = arrayListOf(0.0)): ArrayList<Double> {
    return this ?: default
}

fun Boolean?.check(): Boolean {
    return this ?: false
}

/**
 * A String comes back trimmed. A ByteArray is decoded as UTF-8 through `decode`. Any other object
 * is passed through `toString`.
 */
fun Any?.makeString(default: String = ""): String {
    return when {
        this == null -> default
        this is String -> this.trim()
        this is ByteArray -> decode()
        else -> this.toString()
    }
}

/**
 * Coerces loosely typed values, such as parsed device fields, to Int. Strings must match
 * `Constant.NUM`, otherwise the default is returned. Other types such as Short or Boolean also
 * fall to the default.
 */
fun Any?.makeInt(default: Int = 0): Int {
    return when {
        this == null -> default
        this is String -> {
            if (this.matches(Constant.NUM)) {
                // A decimal string goes through Double and is truncated toward zero, so "12.9"
                // gives 12 and "-3.7" gives -3.
                if (this.contains(".")) {
                    this.makeDouble().toInt()
                } else {
                    // A digit string that is outside the Int range makes `toInt` throw a
                    // NumberFormatException.
                    this.toInt()
                }
            } else {
                default
            }
        }

        this is Int -> {
            this
        }

        this is Char -> {
            // A single digit character is converted as a one-character string, so '7' gives 7,
            // while a non-digit such as 'x' gives 0.
            this.toString().makeInt()
        }

        this is Byte -> {
            this.toInt()
        }

        this is Long -> {
            this.toInt()
        }

        this is Float -> {
            this.toInt()
        }

        this is Double -> {
            this.toInt()
        }

        else -> default
    }
}

/**
 * Same rules as `makeInt`, widened to Long. Byte and Char values are not handled and fall to the
 * default.
 */
fun Any?.makeLong(default: Long = 0): Long {
    return when {
        this == null -> default
        this is String -> {
            if (this.matches(Constant.NUM)) {
                if (this.contains(".")) {
                    this.makeDouble().toLong()
                } else {
                    this.toLong()
                }
            } else {
                default
            }
        }

        this is Long -> {
            this
        }

        this is Float -> {
            this.toLong()
        }

        this is Double -> {
            this.toLong()
        }

        this is Int -> {
            this.toLong()
        }

        else -> default
    }
}

/**
 * Same rules as `makeInt`, converted to Float. Decimal strings are parsed through Double first.
 */
fun Any?.makeFloat(default: Float = 0f): Float {
    return when {
        this == null -> default
        this is String -> {
            if (this.matches(Constant.NUM)) {
                if (this.contains(".")) {
                    this.makeDouble().toFloat()
                } else {
                    this.toFloat()
                }
            } else {
                default
            }
        }

        this is Long -> {
            this.toFloat()
        }

        this is Float -> {
            this
        }

        this is Double -> {
            this.toFloat()
        }

        this is Int -> {
            this.toFloat()
        }

        else -> default
    }
}

/**
 * Unlike the other converters, an unknown type is not defaulted: its `toString` text is parsed as
 * a string, and fails to the default only if that text is not numeric.
 */
fun Any?.makeDouble(default: Double = 0.0): Double {
    return when {
        this == null -> default
        this is String -> {
            if (this.matches(Constant.NUM)) {
                this.toDouble()
            } else {
                default
            }
        }

        this is Long -> {
            this.toDouble()
        }

        this is Float -> {
            this.toDouble()
        }

        this is Double -> {
            // A NaN Double is turned into 0.0 regardless of the default, so it never reaches
            // callers.
            if (this.toString().equals("nan", ignoreCase = true)) 0.0 else this
        }

        this is Int -> {
            this.toDouble()
        }

        else -> this.toString().makeDouble()
    }
}

/**
 * Upper-case hex, two digits per byte. Masking with 0xff undoes the sign extension of negative
 * bytes, so byte -1 gives "FF".
 */
fun ByteArray.toHex(): String {
    val array= "0123456789ABCDEF".toCharArray()
    val result = CharArray(size * 2)
    for (i in indices) {
        val b = this[i].makeInt()
        result[i * 2] = array[b.and(0xff).ushr(4)]
        result[i * 2 + 1] = array[b.and(0x0f)]
    }
    return String(result)
}

/**
 * Reads pairs of hex digits into bytes, so "0AFF" gives [10, -1]. The input is expected to have
 * even length, because each step reads `data[i + 1]`. Null input gives an empty array.
 */
fun String?.hexToByte(): ByteArray {
    val data = check()
    val length = data.length
    val dataInBytes = ByteArray(length / 2)
    var i = 0
    while (i < length) {
        dataInBytes[i / 2] = ((Character.digit(data[i], 16) shl 4) + Character.digit(data[i + 1], 16)).toByte()
        i += 2
    }
    return dataInBytes
}

/**
 * Turns each two-digit hex pair into one character with that code. The input must have even
 * length, because `substring(i, i + 2)` runs past the end on an odd final digit.
 */
fun String.hex2Str(): String {
    val sb = StringBuilder()

    // 49204c6f7665204a617661 split into two characters 49, 20, 4c...
    for (i in this.indices step 2) {
        val output = substring(i, i + 2)
        val decimal: Int = Integer.parseInt(output, 16)

        // convert the decimal to character
        sb.append(decimal.toChar())
    }
    return sb.makeString()
}

/**
 * Writes each character code as hex padded to at least two digits, so "A1" gives "4131". Codes
 * above 0xFF produce more than two digits.
 */
fun String.str2Hex(): String {
    val ch: CharArray = this.toCharArray()

    val strHex = StringBuffer()
    for (char in ch) {
        strHex.append(Integer.toHexString(char.code).padStart(2, '0'))
    }
    return strHex.makeString()
}

/**
 * Interprets up to eight hex digits as the raw bits of a 32-bit float whose bytes are stored in
 * reverse order. Text that cannot be parsed as hex becomes 0 and yields 0.0.
 */
fun String.hex2Double(): Double {
    var hex = 0L
    try {
        hex = this.toLong(16)
    } catch (e: Exception) {
    }
    // `makeInt` on a Long keeps only the low 32 bits, which then become the float's bit pattern.
    val number = java.lang.Float.intBitsToFloat(hex.makeInt())
    val byteSize = 4 // one float
    // Written big-endian, read back little-endian
    val nioBuf = ByteBuffer.allocate(byteSize)
    // This float view uses the buffer's default big-endian order, so the 4 bytes are stored high
    // byte first.
    nioBuf.asFloatBuffer().put(number)
    // The order must be set before the second view is created, because a float view takes its byte
    // order at creation. Example: "0000803F" is stored as bytes 00 00 80 3F, read back as
    // 0x3F800000, and gives 1.0.
    nioBuf.order(ByteOrder.LITTLE_ENDIAN)
    val doubleFromByteBuf = nioBuf.asFloatBuffer().get()
    return doubleFromByteBuf.makeDouble()
}

/**
 * Parses a little-endian hex string by reversing its byte pairs, so "3412" becomes "1234", which
 * is 4660. Odd lengths return 0. An empty string reaches `toInt(16)` with no digits and throws.
 */
fun String.hex2Int(): Int {
    return if (this.length % 2 != 0) {
       0
    } else {
        // Reverse the byte order before parsing
        var convertedString = ""
        // Walks two characters at a time from the end of the string, so the last pair is appended
        // first.
        for (i in 2..this.length step 2) {
            convertedString += this.substring(this.length - i, this.length - i + 2)
        }
        convertedString.toInt(16)
    }
}

/**
 * The receiver is epoch milliseconds as text. Text that is not numeric becomes 0 through
 * `makeLong`, so it formats the epoch instant rather than returning "". Times use the device time
 * zone.
 */
fun String?.formatTime(format: String = "HH:mm:ss"): String {
    if (this == null) {
        return ""
    }
    return try {
        val sdf = SimpleDateFormat(format, Locale.US)
        val cal = Calendar.getInstance()
        cal.timeInMillis = this.makeLong()
        sdf.format(cal.time)
    } catch (exception: Exception) {
        ""
    }
}

/**
 * Expects exactly 12 digits laid out as YYMMDDhhmmss. Any other length, or the all-ones value,
 * gives "-". With the default pattern, only the last six digits show: "093000" there gives
 * "09:30:00". Calendar is lenient, so out-of-range fields roll over instead of failing.
 */
fun String?.formatDateTime(format: String = "HH:mm:ss"): String {
    val raw = this.check()
    try {
        if (raw.length == 12 && raw != "111111111111") {
            val year = raw.substring(0, 2).makeInt()
            val month = raw.substring(2, 4).makeInt()
            val date = raw.substring(4, 6).makeInt()
            val hour = raw.substring(6, 8).makeInt()
            val min = raw.substring(8, 10).makeInt()
            val second = raw.substring(10, 12).makeInt()
            val cal = Calendar.getInstance()
            // YYMMDD: two-digit years are this century, and Calendar counts months from 0.
            cal.set(Calendar.YEAR, 2000 + year)
            cal.set(Calendar.MONTH, month - 1)
            cal.set(Calendar.DAY_OF_MONTH, date)
            cal.set(Calendar.HOUR_OF_DAY, hour)
            cal.set(Calendar.MINUTE, min)
            cal.set(Calendar.SECOND, second)
            val sdf = SimpleDateFormat(format, Locale.US)
            return sdf.format(cal.time)
        } else {
            return "-"
        }
    } catch (exception: Exception) {
        return "-"
    }
}

/**
 * Derives a password from a 12-character serial, optionally prefixed "MCU_". The prefix is
 * stripped only when the text contains "mcu" in any case. Any other length gives "".
 */
fun String.generatePassword(): String {
    val raw = check()
    var a = this.toCharArray()
    if (raw.contains("mcu", ignoreCase = true)) {
        a = raw.trim().substringAfter("MCU_").toCharArray()
    }
    if (a.size == 12) {
        // Position k of the reordered serial takes character `de_Scramble_Order[k]` of the input,
        // so the first output character comes from index 8.
        val de_Scramble_Order = arrayListOf(8, 4, 11, 1, 7, 5, 9, 0, 2, 6, 10, 3)
        val serialNo = de_Scramble_Order.map {
            a[it]
        }

        var temp = ""

        // Digits map to letters from 'a', capital letters map backwards from 'z'
        for (i in serialNo) {
            val c = i.toString()
            // Digit d maps to the letter d places after 'a', so '3' gives 'd'. Upper-case letters
            // map backwards from 'z', so 'A' gives 'z' and 'C' gives 'x'. Lower-case letters and
            // symbols are dropped, which makes the result shorter than 12.
            val cs = if (c in "0".."9") {
                val start = "a".single().toASCII()
                val end = "0".single().toASCII()
                val diff = start - end

                c.single().toASCII() + diff
            } else
                if (c in "A".."Z") {
                    val start = "z".single().toASCII()
                    val end = "A".single().toASCII()
                    start - (c.single().toASCII() - end)
                } else {
                    null
                }

            if (cs != null) {
                temp += cs.toChar()
            }
        }
        return temp
    } else {
        return ""
    }
}

/**
 * Returns the UTF-16 code of the character, which equals the ASCII code for ASCII characters.
 */
fun Char.toASCII() = this.code

/**
 * Returns a drawable resource id for a table cell, not a colour. Red flags a value out of range,
 * white is normal, and grey means the phase angle cannot be judged because no current was given.
 */
fun Double?.getColor(type: CellType = CellType.Voltage, current: Double? = null): Int {
    return when (type) {
        CellType.Voltage -> {
            val value = this.check()
            // Voltage below 200 is red, but exactly 0 (or null, which `check` turns into 0) stays
            // white. For example, 180 is red and 230 is white.
            if (value < 200 && value != 0.0) R.drawable.back_red_with_border else R.drawable.back_white_with_border
        }

        CellType.Current -> {
            val value = this.check()
            // Current from -720 to 4 inclusive is red, except 0. For example, 3.5 is red and 10 is
            // white.
            if (value <= 4.0 && value >= -720.0 && value != 0.0) R.drawable.back_red_with_border else R.drawable.back_white_with_border
        }

        CellType.PhaseAngle -> {
            if (current != null) {
                // With positive current, the angle must lie within ±45. With zero or negative
                // current, it must lie within 45 of ±180. Example: current -2 with angle 150 is
                // white, while current 5 with angle 60 is red.
                if (current > 0) {
                    if (this.check() in -45.0..45.0 || this == 0.0) {
                        R.drawable.back_white_with_border
                    } else {
                        R.drawable.back_red_with_border
                    }
                } else {
                    if ((this.check() in -180.0..-135.0) || (this.check() in 135.0..180.0) || this.check() == 0.0) {
                        R.drawable.back_white_with_border
                    } else {
                        R.drawable.back_red_with_border
                    }
                }
            } else {
                R.drawable.back_grey_with_border
            }
        }

        else -> {
            R.drawable.back_white_with_border
        }
    }
}

/**
 * Converts the Wi-Fi IPv4 integer to dotted text, falling back to `Setting.DeviceIp.value` when
 * there is no WifiInfo or the conversion throws.
 */
@Suppress("DEPRECATION")
fun WifiInfo?.getDeviceIP(): String {
    if (this == null) {
        return Setting.DeviceIp.value
    } else {
        val ip = this.ipAddress
        var address = Setting.DeviceIp.value
        try {
            // `ipAddress` holds the first octet in its lowest byte, so writing it little-endian
            // puts the octets in dotted order.
            address = InetAddress.getByAddress(
                ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(ip).array()
            ).hostAddress.check()
        } catch (e: Exception) {
        }
        return address
    }
}

/**
 * Runs `block` off the calling thread. The default creates a new thread per call. `Async` uses the
 * platform AsyncTask executor, so the block shares that executor with other AsyncTasks.
 */
fun runBackground(type: ThreadType = ThreadType.Thread, block: () -> Unit) {
    when (type) {
        ThreadType.Thread -> {
            thread {
                block()
            }
        }

        ThreadType.Async -> {
            object : AsyncTask<String, String, String>() {
                override fun doInBackground(vararg params: String?): String {
                    block()
                    return ""
                }
            }.execute()
        }

        ThreadType.Runnable -> {
            val thread = Runnable {
                block()
            }
        }
    }
}

/**
 * Loads a URL into this view with Glide. A spinner shows while loading, and `placeHolder` shows on
 * failure. `roundRadius` is a dimension resource id, not pixels. `size` > 0 forces a square target
 * size. `listener` gets true on success and false on failure.
 */
fun ImageView?.loadImage(url: String, roundRadius: Int = R.dimen.app_normal_margin, placeHolder: Int = R.color.grey_text, size: Int = 0, listener: (Boolean) -> Unit = { _ -> }) {
    this?.run {
        // A zero `roundRadius` uses a 1-pixel radius instead, because RoundedCorners requires a
        // positive radius.
        val cornerRadius = if (roundRadius != 0) context.resources.getDimension(roundRadius).makeInt() else 1
        val placeholderRes = if (placeHolder == 0) R.color.grey_text else placeHolder

        val options = RequestOptions()
            .centerCrop()

        val sizedOptions = options
            .override(size)

        val circularProgressDrawable = CircularProgressDrawable(context)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.start()

        Glide.with(context)
            .load(url.check())
            .apply(if (size > 0) sizedOptions else options)
            .placeholder(circularProgressDrawable)
            .error(placeholderRes)
            .transform(RoundedCorners(cornerRadius))
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    listener.invoke(false)
                    // Returning false lets Glide go on to show the error drawable, or the image in
                    // the success callback below.
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    listener.invoke(true)
                    return false
                }
            })
            .into(this)
    }
}

/**
 * Same behaviour as the URL overload, but loads a local drawable resource.
 */
fun ImageView?.loadImage(drawableRes: Int, roundRadius: Int = R.dimen.app_normal_margin, placeHolder: Int = R.color.grey_text, size: Int = 0, listener: (Boolean) -> Unit = { _ -> }) {
    this?.run {
        val cornerRadius = if (roundRadius != 0) context.resources.getDimension(roundRadius).makeInt() else 1
        val placeholderRes = if (placeHolder == 0) R.color.grey_text else placeHolder

        val options = RequestOptions()
            .centerCrop()

        val sizedOptions = options
            .override(size)

        val circularProgressDrawable = CircularProgressDrawable(context)
        circularProgressDrawable.strokeWidth = 5f
        circularProgressDrawable.centerRadius = 30f
        circularProgressDrawable.start()

        Glide.with(context)
            .load(drawableRes)
            .apply(if (size > 0) sizedOptions else options)
            .placeholder(circularProgressDrawable)
            .error(placeholderRes)
            .transform(RoundedCorners(cornerRadius))
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    listener.invoke(false)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    listener.invoke(true)
                    return false
                }
            })
            .into(this)
    }
}

/**
 * Treats the receiver as a CSQ signal value and sets the bar icon, the label and the status colour
 * together. Example: 12 shows two bars, the "normal" label formatted with 12, and green. A value
 * of 4 or less is red, and 5–9 is yellow.
 */
fun Int.setBar(icon: ImageView?, value: TextView?, view: View?){
    // Signal strength (CSQ) shown as icon, label and status colour
    if (this <= 4) {
        icon?.loadImage(R.drawable.ic_gsm_zero)
        value?.text = GridKeyApp.appContext.getString(R.string.weak, this)
        view?.setBackgroundColor(ContextCompat.getColor(GridKeyApp.appContext, R.color.led_red))
    } else if (5 <= this && this < 10) {
        icon?.loadImage(R.drawable.ic_gsm_one)
        value?.text = GridKeyApp.appContext.getString(R.string.weak, this)
        view?.setBackgroundColor(ContextCompat.getColor(GridKeyApp.appContext, R.color.led_yellow))
    } else if (10 <= this && this < 16) {
        icon?.loadImage(R.drawable.ic_gsm_two)
        value?.text = GridKeyApp.appContext.getString(R.string.normal, this)
        view?.setBackgroundColor(ContextCompat.getColor(GridKeyApp.appContext, R.color.led_green))
    } else if (16 <= this && this < 28) {
        icon?.loadImage(R.drawable.ic_gsm_three)
        value?.text = GridKeyApp.appContext.getString(R.string.strong, this)
        view?.setBackgroundColor(ContextCompat.getColor(GridKeyApp.appContext, R.color.led_green))
    } else if (this >= 28) {
        icon?.loadImage(R.drawable.ic_gsm_four)
        value?.text = GridKeyApp.appContext.getString(R.string.strong, this)
        view?.setBackgroundColor(ContextCompat.getColor(GridKeyApp.appContext, R.color.led_green))
    } else {
        icon?.loadImage(R.drawable.ic_gsm_zero)
        value?.text = GridKeyApp.appContext.getString(R.string.weak, this)
        view?.setBackgroundColor(ContextCompat.getColor(GridKeyApp.appContext, R.color.led_red))
    }
}

/**
 * Null or blank text copies an empty string, because `check` supplies the default.
 */
fun String?.copyToClipboard(label: String = "Password") {
    val clipboard =
        GridKeyApp.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText(label.check(), this.check())
    clipboard.setPrimaryClip(clip)
}

/**
 * Maps a data-centre key to its IpAddress value, returning `IpAddress.UNKNOWN.value` for null or
 * unknown keys. The key is trimmed first.
 */
fun String?.setDataCentre(): String {
    return when (this.check()) {
        IpAddress.GridKey_Data_Centre.key -> IpAddress.GridKey_Data_Centre.value
        IpAddress.NGED_EAST_MIDLANDS.key -> IpAddress.NGED_EAST_MIDLANDS.value
        IpAddress.NGED_WEST_MIDLANDS.key -> IpAddress.NGED_WEST_MIDLANDS.value
        IpAddress.NGED_SOUTH_WEST.key -> IpAddress.NGED_SOUTH_WEST.value
        IpAddress.NGED_SOUTH_WALES.key -> IpAddress.NGED_SOUTH_WALES.value
        IpAddress.SSE_NORTH.key -> IpAddress.SSE_NORTH.value
        IpAddress.SSE_SOUTH.key -> IpAddress.SSE_SOUTH.value
        IpAddress.NORTECH_TEST_IHOST.key -> IpAddress.NORTECH_TEST_IHOST.value
        IpAddress.WPD_TEST_IHOST.key -> IpAddress.WPD_TEST_IHOST.value
        else -> IpAddress.UNKNOWN.value
    }
}

/**
 * True only for the two SSE keys. Every other key hides the project name.
 */
fun String.setProjectNameVisibility(): Boolean {
    return when (this.check()) {
        IpAddress.SSE_NORTH.key -> true
        IpAddress.SSE_SOUTH.key -> true
        else -> false
    }
}

/**
 * Finds the area index for this IP. SSENArea is searched when the session password equals the
 * region depot password, and NGEDAreaIpAddress otherwise. The first enum entry with an exactly
 * equal `ip` wins, and no match returns -1.
 */
fun String.getAreaNameIndex(): Int {
    //Check current session for Password
    //If it is the region depot password then use SSENArea
    //else use NGEDAreaIpAddress
    val isSSENArea = SessionManager.currentPassword == Setting.RegionDepotPSWD.value

    if (isSSENArea) {
        SSENArea.values().let {
            for (area in it) {
                if (area.ip == this) {
                    return area.value
                }
            }
        }
    } else {
        NGEDAreaIpAddress.values().let {
            for (area in it) {
                if (area.ip == this) {
                    return area.value
                }
            }
        }
    }
    return -1
}

/**
 * The receiver is a region name with special characters already stripped. It is compared with each
 * stored name stripped the same way, and the stored name with its original characters is returned.
 * The search runs only for the three SSEN IPs and checks SHEPD, then SEPD, then the data-centre
 * list, so the first list containing the name wins. Otherwise it returns "".
 */
fun String.getRegionName(ipAddress: String): String {
    if (ipAddress == SSENArea.SEPD.ip || ipAddress == SSENArea.SHEPD.ip || ipAddress == SSENArea.GridKey_Data_Centre.ip) {
        SSENAreaIpAddressSHEPD.values().let {
            for (area in it) {
                if (area.regionName.check(remove = true) == this) {
                    return area.regionName
                }
            }
        }
        SSENAreaIpAddressSEPD.values().let {
            for (area in it) {
                if (area.regionName.check(remove = true) == this) {
                    return area.regionName
                }
            }
        }
        GridKeyDataCentreRegionDepotValues.values().let {
            for (area in it) {
                if (area.regionName.check(remove = true) == this) {
                    return area.regionName
                }
            }
        }
    }
    return ""
}


/**
 * Each Status key is a comma-separated list of raw codes, and the first status listing the trimmed
 * value supplies its tint. For example, a key "A,B" matches "B" but not "A,B". No match, including
 * null, gives the gray tint.
 */
fun String?.setStatus(): Int {
    val default = Status.Gray.tint
    val value = this.check()
    for (i in Status.values()) {
        if (i.key.split(",").contains(value)) {
            return i.tint
        }
    }

    return default
}

/**
 * Blank text leaves the field untouched. Otherwise the cursor goes to `limit` when it lies within
 * the text, or to the end: for "12345", a limit of 3 puts it at 3, and -1 or 10 puts it at 5.
 * Errors from `setSelection` are ignored.
 */
fun EditText?.applyText(text: String, limit: Int = -1) {
    val cmd = text.check()
    if (this != null && cmd.isNotEmpty()) {
        this.setText(cmd)
        try {
            this.setSelection(if (limit == -1 || limit >= cmd.length) cmd.length else limit)
        } catch (e: Exception) {
        }
    }
}

/**
 * Encodes the trimmed `toString` text as UTF-8. Null gives an empty array, never a null.
 */
fun Any?.encode(): ByteArray {
    return if (this == null) {
        byteArrayOf()
    } else {
        this.toString().check().encodeToByteArray()
    }
}

/**
 * A single Byte is decoded with the platform default charset, while a ByteArray always uses UTF-8.
 */
fun Any?.decode(): String {
    return if (this == null) {
        ""
    } else if (this is Byte) {
        val array = byteArrayOf(this)
        String(array, Charset.defaultCharset())
    } else if (this is ByteArray) {
        this.decodeToString()
    } else {
        this.toString().check()
    }
}

/**
 * Treats each character of the raw field as one byte of a little-endian float, then truncates the
 * result to `till` decimals. For example, the four characters with codes 00 00 80 3F decode to
 * 1.0. Blank or null input gives 0.0.
 */
fun String?.decodeValue(till: Int = 3, debug: Boolean = false): Double {
    val value = this.check()
    return if (value.isNotEmpty()) {
        value.str2Hex().hex2Double().remove(till)
    } else {
        0.0
    }
}

/**
 * Truncates, never rounds: 1.23456 with `till` 3 gives 1.234, and 2.9999 gives 2.999. The result
 * is rebuilt from the Double's text, so only digits after the "." are cut.
 */
fun Double.remove(till: Int = 3): Double {
    val value = this.makeString()
    val result = StringBuilder()
    if (value.contains(".")) {
        val first = value.substringBefore(".")
        val end = value.substringAfter(".")

        result.append(first)

        result.append(".")

        if (end.length > till) {
            for (i in 0 until till) {
                result.append(end[i])
            }
        } else {
            result.append(end)
        }
    }
    return result.makeDouble()
}

fun Activity.hideKeyboard() {
    // Uses the root view's window token, so the keyboard hides whichever view currently has focus.
    val view = this.window.decorView.rootView
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

fun Activity.showKeyBoard(view: View?) {
    if (view != null) {
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT is only a request, so the keyboard may stay hidden if the system declines.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        view.requestFocus()
    }
}

/**
 * The layout flags let content draw under the status bar. The translucent flag is cleared because
 * a translucent status bar would draw its own scrim over the transparent colour.
 */
fun Activity.setStatusBarTransparent() {
    this.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    this.setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
    this.window.statusBarColor = Color.TRANSPARENT
}

/**
 * On API 35 and later, this also sets the full-screen layout flags. The window must draw system
 * bar backgrounds with translucency cleared for `statusBarColor` to take effect.
 */
fun Activity.setStatusBarColor() {
    if (Build.VERSION.SDK_INT >= 35) {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
    }
    window.run {
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        statusBarColor = resources.getColor(R.color.colorPrimaryDark)
    }
}

/**
 * Sets or clears `bits` in the window flags. The attributes are assigned back because changing the
 * copy returned by `attributes` does not by itself apply the change.
 */
fun Activity.setWindowFlag(bits: Int, on: Boolean) {
    val win = window
    val winParams = win.attributes
    if (on) {
        winParams.flags = winParams.flags or bits
    } else {
        winParams.flags = winParams.flags and bits.inv()
    }
    win.attributes = winParams
}

/**
 * Opens the activity mapped by `type`. With SINGLE_TOP, an instance already on top is reused
 * instead of stacked. Selection screens start for a result under `Constant.REQ_SELECT`, so the
 * caller's `onActivityResult` receives the choice.
 */
fun Activity?.screenIntent(type: ScreenType = ScreenType.Home, data: Bundle? = null) {
    this?.run {
        val intent = Intent(this, type.to)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        data?.let { intent.putExtras(it) }
        if (type == ScreenType.Selection) {
            startActivityForResult(intent, Constant.REQ_SELECT)
        } else {
            startActivity(intent)
        }
    }
}

/**
 * Builds a dialog without showing it. The caller shows and hides it with `action`. By default,
 * neither the back button nor an outside touch dismisses it.
 */
fun Context.progressDialog(allowCancel: Boolean = false, message: String = getString(R.string.please_wait)): Dialog{
    val dialog = Dialog(this)
    val binding = DataBindingUtil.inflate<PbDialogCommonBinding>(LayoutInflater.from(this.applicationContext), R.layout.pb_dialog_common,null,false)
    dialog.setContentView(binding.root)
    dialog.setCancelable(allowCancel)
    dialog.setCanceledOnTouchOutside(allowCancel)
    binding.pbMessage.text = message
    return dialog
}

/**
 * Shows the dialog, or dismisses it when `hide` is true. The `isShowing` checks make repeated
 * calls harmless, and exceptions thrown by show or dismiss are ignored. A null dialog does
 * nothing.
 */
fun Dialog?.action(hide: Boolean = false, activity: Activity? = null) {
    when {
        hide -> {
            try {
                this?.run {
                    if (isShowing) dismiss()
                }
            } catch (e: Exception) {
            }
        }
        else -> {
            try {
                this?.run {
                    if (!isShowing) {
                        show()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}

/**
 * Returns an unshown confirm dialog, or null without a context. Each button reports its choice to
 * `clickListener` (confirm true, cancel false) and then dismisses the dialog. Dismissing by back
 * press or an outside touch calls no listener.
 */
fun Context?.alertDialog(message: String, showCancel: Boolean = true, cancelable: Boolean = true, confirmMessage: String = this?.getString(R.string.yes).check(), clickListener: (Boolean) -> Unit = { _ -> }): Dialog? {
    return if(this != null){
        val dialog = Dialog(this)
        val binding = DataBindingUtil.inflate<AlertDialogCommonBinding>(LayoutInflater.from(this.applicationContext),R.layout.alert_dialog_common,null,false)
        dialog.setContentView(binding.root)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        binding.tvMessage?.run {
            text = message
        }
        binding.tvConfirm?.run {
            text = confirmMessage
        }
        binding.tvCancel?.run {
            visibility = if (showCancel) View.VISIBLE else View.GONE
            setOnClickListener { v ->
                clickListener.invoke(false)
                dialog.action(hide = true)
            }
        }

        binding.tvConfirm?.run {
            setOnClickListener { v ->
                clickListener.invoke(true)
                dialog.action(hide = true)
            }
        }

        dialog
    } else {
        null
    }
}

fun Context?.customSnackBar(view: View, message: String, type: SnackBarType = SnackBarType.SB_NORMAL, complete: () -> Unit = {}) {
    // A TextView acts as an in-layout banner coloured by `type`, which hides itself after 3 s and
    // then runs `complete`. Any other view, or a null context, falls back to a short Material
    // Snackbar, and `complete` is never called on that path. An empty message shows nothing.
    if(this != null && view is TextView && message.isNotEmpty()){
        try {
            view.clearAnimation()
            view.visibility = View.VISIBLE
            view.text = message
            view.bringToFront()
            view.setTextColor(ContextCompat.getColor(this, R.color.white))
            view.setBackgroundColor(ContextCompat.getColor(this, when (type) {
                SnackBarType.SB_SUCCESS -> R.color.flat_dark_green
                SnackBarType.SB_ERROR -> R.color.flat_dark_red
                else -> R.color.flat_dark_indigo
            }))
            view.bringToFront()
            try {
                // The hide runs on the main looper so it can touch the view even when this is
                // called from another thread.
                Handler(Looper.getMainLooper()).postDelayed({
                    view.visibility = View.GONE
                    complete.invoke()
                }, 3000L)
            } catch (e: Exception) {
                e.printStackTrace()
                view.visibility = View.GONE
                complete.invoke()
            }
        } catch (e: Resources.NotFoundException) {
            e.printStackTrace()
        }
    } else {
        if(message.isNotEmpty()){
            Snackbar.make(view,message.makeString(), Snackbar.LENGTH_SHORT).show()
        }
    }
}

/**
 * Shows a red Snackbar on the activity's content view, allowing the text up to three lines instead
 * of Material's default clamp.
 */
fun AppCompatActivity.show(message: String, length: Int = Snackbar.LENGTH_LONG) {
    if (this.window.decorView.rootView != null) {
        val sb = Snackbar.make(findViewById(android.R.id.content), message, length)
        sb.setBackgroundTint(ContextCompat.getColor(this, R.color.flat_dark_red))
        val snackText: TextView = sb.getView().findViewById(com.google.android.material.R.id.snackbar_text)
        snackText.setTextColor(ContextCompat.getColor(this, android.R.color.white))
        snackText.maxLines = 3
        sb.show()
    }
}

//Current calendar year, e.g. 2022
val Context?.currentYear: Int
    get() {
        // The receiver is not used, so this also works on a null Context.
        val calendar = Calendar.getInstance()
        return calendar.get(Calendar.YEAR)
    }

/**
 * Debounces typing. Each change cancels the running timer and starts a new one lasting twice
 * `delay`. `onProcess` gets the text on ticks, and `afterTextChanged` gets it once about 2 ×
 * `delay` ms after the last change (2 s by default). EditText is tested first because it is also a
 * TextView.
 */
fun View?.afterTextChangedDelayed(afterTextChanged: (String) -> Unit = { _ -> }, onProcess: (String) -> Unit = { _ -> }, delay: Long = 1000, shouldShowDialog: Boolean = false, editText: EditText? = null, shouldShowFirstCharUpper: Boolean = false) {
    if (this != null) {
        if (this is EditText) {
            this.addTextChangedListener(object : TextWatcher {
                var timer: CountDownTimer? = null

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    //No implementation yet
                }

                override fun afterTextChanged(editable: Editable?) {
                    val str = editable.toString()
                    // When CheckCharacters reports the input must be rejected, the value from
                    // `originalInputValue` is written back into the `editText` argument, which may
                    // be a different object from this view, and no timer starts.
                    val shouldRemove = CheckCharacters.removeCharacterOnEditText(str, editText)
                    timer?.cancel()
                    if (shouldRemove) {
                        val s = CheckCharacters.originalInputValue()
                        editText?.setText(s)
                        editText?.setSelection(s.length)
                    } else {
                        try {
                            var input = editable.toString()
                            // Upper-cases the first letter only when it is requested and not
                            // already in place. The `setText` call re-enters this watcher, and the
                            // second pass sees the corrected text.
                            if (shouldShowFirstCharUpper && input.isNotEmpty() && input.first().isLetter() && !CheckCharacters.checkFirstCharUpper(input)) {
                                input = CheckCharacters.makeFirstCharUpper(input)
                                editText?.setText(input)
                                editText?.setSelection(input.length)
                            }
                            // The callbacks capture `input`, so later edits do not change the text
                            // that a pending timer delivers.
                            timer = object : CountDownTimer(delay.times(2), delay) {
                                override fun onTick(millisUntilFinished: Long) {
                                    onProcess.invoke(input)
                                }

                                override fun onFinish() {
                                    afterTextChanged.invoke(input)
                                }
                            }.start()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    CheckCharacters.showDialog(this@afterTextChangedDelayed.context,shouldShowDialog,s.toString())
                }
            })
        } else if (this is TextView) {
            this.addTextChangedListener(object : TextWatcher {
                var timer: CountDownTimer? = null

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    //No implement yet
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    //No implement yet
                }

                // A plain TextView gets the same timer without character checks or case changes.
                override fun afterTextChanged(editable: Editable?) {
                    timer?.cancel()
                    timer = object : CountDownTimer(delay.times(2), delay) {
                        override fun onTick(millisUntilFinished: Long) {
                            onProcess.invoke("$editable")
                        }

                        override fun onFinish() {
                            afterTextChanged.invoke("$editable")
                        }
                    }.start()
                }
            })
        }
    }
}

fun String.isWholeNumber(): Boolean {
    // An optional sign followed by digits only: "+12" and "-7" match, while "1.0", "" and "12a" do
    // not.
    return "^[-+]?\\d+\$".toRegex().matches(this)
}

fun String.isStartWithAlphabets(): Boolean {
    // Matches an empty string or one starting with an ASCII letter: "", "a1" and "Z" pass, while
    // "1a" and " a" fail. Text containing a line break fails, because "." does not match it.
    return "^(|[a-zA-Z].*)\$".toRegex().matches(this)
}

/**
 * Clears the field when it holds the "none" placeholder, so the placeholder is not treated as real
 * input.
 */
fun EditText.checkAndSetValueEmpty(){
    if (this.isValueNone()) {
        this.setText("")
    }
}

fun EditText.isValueNone(): Boolean {
    return this.text?.toString()!!.lowercase() == "<None>".lowercase() || this.text?.toString()!!.lowercase() == "none"
}

/**
 * Same test as the EditText version, applied to a String.
 */
fun String.isValueNone(): Boolean {
    return this.lowercase() == "<None>".lowercase() || this.lowercase() == "none"
}
