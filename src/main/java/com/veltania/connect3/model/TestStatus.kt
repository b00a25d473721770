/*
 * Maps a test result key string to a colour tint resource.
 */
package com.veltania.connect3.model

import com.veltania.connect3.R

enum class TestStatus(val key: String, val tint: Int) {
    Strong("1", R.color.flat_dark_green),
    Weak("0", R.color.flat_dark_red),
    Default("0",R.color.flat_dark_dusty_blue);
    companion object {
        /**
         * Only "1" gives the green tint and "0" the red one. Default shares key "0", so it is
         * reached only through other strings.
         */
        fun getSDCardTestValue(sourceName: String): Int {
            return when (sourceName) {
                "1" -> Strong.tint
                "0" -> Weak.tint
                else -> Default.tint
            }
        }
    }
}
