/*
 * Lists the fuse ratings, each with an id, a display type string and a numeric value, and maps a
 * type string back to its value.
 */
package com.veltania.connect3.model

enum class FuseRating (val id : Int, val type : String, val value : Int){
    UNKNOWN(0,"Unknown", 0),

    // Custom: the value can be anything, so it has no fixed rating
    CUSTOM(1,"Custom", -1),

    A400(2,"400A", 400),

    A315(3,"315A", 315),

    A200(4,"200A", 200),

    A160(5,"160A", 160),

    A100(6,"100A", 100),

    A63(7,"63A", 63);

    companion object {
        /**
         * Matching is exact and case-sensitive. Any unlisted string falls back to UNKNOWN's 0; for
         * example, "315A" returns 315 and "250A" returns 0.
         */
        fun getFuseRatingValue(type: String): Int {
            return when (type) {
                "UNKNOWN" -> FuseRating.UNKNOWN.value
                "CUSTOM" -> FuseRating.CUSTOM.value
                "400A" -> FuseRating.A400.value
                "315A" -> FuseRating.A315.value
                "200A" -> FuseRating.A200.value
                "160A" -> FuseRating.A160.value
                "100A" -> FuseRating.A100.value
                "63A" -> FuseRating.A63.value
                else -> FuseRating.UNKNOWN.value
            }
        }
    }

}
