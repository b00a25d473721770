/*
 * Shared keys, request codes and regular expressions. The String keys name extras or selection
 * values that screens pass to each other, and the Int codes tell apart permission and activity
 * results. The regex values validate or scan user text.
 */
package com.veltania.connect3.helper

import com.veltania.connect3.BuildConfig

object Constant {

    const val REGION_DEPOT = "regionDepot"

    const val INSTALLATION_TYPE = "installationType"

    const val DISABLE_VIEW_ALPHA = 0.5f

    const val GPS_PERMISSION = 102

    const val REQ_LOCATION_PERM = 101

    const val REQ_CAMERA_PERM = 105

    const val REQ_PENDING_INTENT = 102


    private const val TIME_SEP = ":"
    const val EXTRA_ID = "extraId"
    const val EXTRA_NAME = "extraName"
    const val EXTRA_URL = "extraUrl"
    const val EXTRA_LIST = "extraList"
    const val EXTRA_TITLE = "extraTitle"
    const val EXTRA_MODEL = "extraModel"
    const val APP_TIME_FORMAT = "HH:mm:ss"

    const val SCANNED_MCU_DEVICE = "scannedMcuDevice"
    const val SCANNED_PROJECT_CODE = "scannedProjectCode"
    const val SCANNED_CUSTOMER_CODE = "scannedCustomerCode"
    const val SCANNED_HARDWARE_STANDARD = "scannedHardwareStandard"

    const val DEMO_MCU318 = "Demo_MCU318"
    const val DEMO_MCU106 = "Demo_MCU106"

    const val REQ_SELECTION_MCU = 103
    const val REQ_SCANNED_MCU = 104
    const val REQ_SELECT = 100

    const val SELECTION_TYPE = "selectionType"
    const val SELECTED_MCU_DEVICE = "selectedMcuDevice"

    /**
     * Helper adds this to every start index before it reads bytes out of a received buffer.
     */
    const val DATA_START_OFFSET = 34

    private const val ALLOW_CHAR = ":_<>?/,.;'{}\\[\\]!@#$%^&\\*()\\-+="

    val ALPH_NUM = "^[a-zA-Z0-9]*$".toRegex()
    /**
     * Matches runs of characters that are not letters, digits, whitespace or the punctuation in
     * ALLOW_CHAR. Because of the trailing *, it also matches the empty string at every position.
     */
    val SPECIAL_CHAR = "[^a-zA-Z\\d\\s$ALLOW_CHAR]*".toRegex()
    val ALPH = "^[a-zA-Z]*$".toRegex()
    /**
     * Optional sign, digits, then any number of ".digits" groups: "-1.5" and "1.2.3" match, "1."
     * and ".5" do not.
     */
    val NUM = "^[-+]?[0-9]+([.][0-9]+)*$".toRegex()
    val DIGIT = "^\\d+$".toRegex()

    /**
     * A pattern for a literal backslash, a 'u' and four hex digits, with the digits captured as
     * group 1, and compiled as UNICODERX2.
     */
    val UNICODE = "\\\\u(\\p{XDigit}{4})"
    /**
     * Matches each run of characters outside the 7-bit ASCII range.
     */
    val UNICODERX = "[^\\u0000-\\u007F]+".toRegex()
    val UNICODERX2 = Regex(pattern = Constant.UNICODE)

    val MAX_TRIES: Int = BuildConfig.MAX_TRIES

}
