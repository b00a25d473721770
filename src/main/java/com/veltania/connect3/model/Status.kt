package com.veltania.connect3.model

import com.veltania.connect3.R

/**
 * key holds the status characters (comma-separated) that map to tint.
 */
enum class Status(val key: String, val tint: Int) {
    Strong("1", R.color.flat_dark_green),
    Weak("0", R.color.flat_dark_red),
    Normal("2", R.color.flat_dark_yellow),
    Gray("", R.color.flat_dark_grey)
}
