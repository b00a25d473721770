/*
 * Lists eighteen feeder entries, each with a key, an index and a width of 1. The indexes run from
 * 256 to 273, so the next index, 274, is where CSFeederDataMonitoring begins.
 */
package com.veltania.connect3.model

enum class CSFeederDataPhase(val key: String, val index: Int, val offset: Int) {
    F1_1("00129", 256, 1),
    F1_2("00130", 257, 1),
    F1_3("00131", 258, 1),
    F2_1("00132", 259, 1),
    F2_2("00133", 260, 1),
    F2_3("00134", 261, 1),
    F3_1("00135", 262, 1),
    F3_2("00136", 263, 1),
    F3_3("00137", 264, 1),
    F4_1("00138", 265, 1),
    F4_2("00139", 266, 1),
    F4_3("00140", 267, 1),
    F5_1("00141", 268, 1),
    F5_2("00142", 269, 1),
    F5_3("00143", 270, 1),
    F6_1("00144", 271, 1),
    F6_2("00145", 272, 1),
    F6_3("00146", 273, 1);
    companion object {
        /**
         * Each call returns a new array with the first entry of each of the six feeder groups.
         */
        fun getMainFeeders() = arrayOf(F1_1, F2_1, F3_1, F4_1, F5_1, F6_1)
    }
}
