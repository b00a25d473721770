package com.veltania.connect3.model

import com.veltania.connect3.R

/**
 * key holds the status characters (comma-separated) that map to tint: a GSM or DC status
 * character, or the two-character LED code (CommonData.LedCode, GSM then DC).
 */
enum class Status(val key: String, val tint: Int) {
    Strong("1,11", R.color.flat_dark_green),
    Weak("0,00", R.color.flat_dark_red),
    Normal("2,01,10", R.color.flat_dark_yellow),
    Gray("", R.color.flat_dark_grey)
}
