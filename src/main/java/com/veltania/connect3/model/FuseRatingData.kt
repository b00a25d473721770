/*
 * Names eighteen keys, three per feeder F1 to F6, suffixed _1 to _3, with key strings running
 * consecutively.
 */
package com.veltania.connect3.model

enum class FuseRatingData(val value: String) {
    F1_1("00202"),

    F1_2("00203"),

    F1_3("00204"),

    F2_1("00205"),

    F2_2("00206"),

    F2_3("00207"),

    F3_1("00208"),

    F3_2("00209"),

    F3_3("00210"),

    F4_1("00211"),

    F4_2("00212"),

    F4_3("00213"),

    F5_1("00214"),

    F5_2("00215"),

    F5_3("00216"),

    F6_1("00217"),

    F6_2("00218"),

    F6_3("00219");

    /**
     * getMainFeeders builds a new array holding only the first key of each feeder on every call.
     */
    companion object {
        // Fuse ratings of the main feeders 1 and 2
        fun getMainFeeders() = arrayOf(F1_1, F2_1)

    }
}
