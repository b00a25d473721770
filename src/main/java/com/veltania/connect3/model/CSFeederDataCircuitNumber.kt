/*
 * Lists eighteen feeder entries, F1_1 to F6_3, each with a five-character key, an index and a
 * width of 1. The indexes run consecutively from 310 to 327 in declaration order.
 */
package com.veltania.connect3.model

enum class CSFeederDataCircuitNumber(val key: String, val index: Int, val offset: Int) {
    F1_1("00183", 310, 1),
    F1_2("00184", 311, 1),
    F1_3("00185", 312, 1),
    F2_1("00186", 313, 1),
    F2_2("00187", 314, 1),
    F2_3("00188", 315, 1),
    F3_1("00189", 316, 1),
    F3_2("00190", 317, 1),
    F3_3("00191", 318, 1),
    F4_1("00192", 319, 1),
    F4_2("00193", 320, 1),
    F4_3("00194", 321, 1),
    F5_1("00195", 322, 1),
    F5_2("00196", 323, 1),
    F5_3("00197", 324, 1),
    F6_1("00198", 325, 1),
    F6_2("00199", 326, 1),
    F6_3("00200", 327, 1);
    companion object {
        /**
         * Returns a freshly built array holding the first entry of each of the six feeder groups.
         */
        fun getMainFeeders() = arrayOf(F1_1, F2_1, F3_1, F4_1, F5_1, F6_1)
    }
}
