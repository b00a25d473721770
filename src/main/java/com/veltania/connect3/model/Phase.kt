/*
 * Phase lists L1, L2, L3 and N, each with a number, its own name as type, and a two-digit value
 * string.
 */
package com.veltania.connect3.model

enum class Phase(val id: Int, val type: String, val value: String) {
    L1(1, "L1", "01"),
    L2(2, "L2", "02"),
    L3(3, "L3", "03"),
    N(4, "N", "04");

    companion object {
        /**
         * Any other string gives "".
         */
        fun getPhaseValue(type: String): String {
            // The match is exact and case-sensitive; for example, "L2" yields L2.value, which is
            // "02".
            return when (type) {
                "L1" -> L1.value
                "L2" -> L2.value
                "L3" -> L3.value
                "N" -> N.value
                else -> ""
            }
        }
    }
}
