/*
 * Lists eighteen feeder entries, F1_1 to F6_3, each with a five-character key, an index and a
 * width of 1. The indexes run consecutively from 274 to 291, just after CSFeederDataPhase ends.
 */
package com.veltania.connect3.model

enum class CSFeederDataMonitoring(val key: String, val index: Int, val offset: Int) {
    F1_1("00147", 274, 1),
    F1_2("00148", 275, 1),
    F1_3("00149", 276, 1),
    F2_1("00150", 277, 1),
    F2_2("00151", 278, 1),
    F2_3("00152", 279, 1),
    F3_1("00153", 280, 1),
    F3_2("00154", 281, 1),
    F3_3("00155", 282, 1),
    F4_1("00156", 283, 1),
    F4_2("00157", 284, 1),
    F4_3("00158", 285, 1),
    F5_1("00159", 286, 1),
    F5_2("00160", 287, 1),
    F5_3("00161", 288, 1),
    F6_1("00162", 289, 1),
    F6_2("00163", 290, 1),
    F6_3("00164", 291, 1);
    companion object {
        /**
         * Builds a new array on every call, holding the _1 entry of each of the six groups.
         */
        fun getMainFeeders() = arrayOf(F1_1, F2_1, F3_1, F4_1, F5_1, F6_1)
    }
}
