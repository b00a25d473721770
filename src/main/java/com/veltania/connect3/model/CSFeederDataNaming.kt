/*
 * Lists eighteen feeder name slots, each 14 wide and starting where the previous one ends. For
 * example, F1_1 at 330 is followed by F1_2 at 344, and F6_3 at 568 runs up to 581.
 */
package com.veltania.connect3.model

enum class CSFeederDataNaming(val key: String, val index: Int, val offset: Int) {
    F1_1("00028", 330, 14),
    F1_2("00029", 344, 14),
    F1_3("00030", 358, 14),
    F2_1("00031", 372, 14),
    F2_2("00032", 386, 14),
    F2_3("00033", 400, 14),
    F3_1("00034", 414, 14),
    F3_2("00035", 428, 14),
    F3_3("00036", 442, 14),
    F4_1("00037", 456, 14),
    F4_2("00038", 470, 14),
    F4_3("00039", 484, 14),
    F5_1("00040", 498, 14),
    F5_2("00041", 512, 14),
    F5_3("00042", 526, 14),
    F6_1("00043", 540, 14),
    F6_2("00044", 554, 14),
    F6_3("00045", 568, 14);
    companion object {
        /**
         * Returns a new array holding F1_1 through F6_1, the first slot of each of the six
         * feeders.
         */
        fun getMainFeeders() = arrayOf(F1_1, F2_1, F3_1, F4_1, F5_1, F6_1)
    }
}
