/*
 * Lists a five-digit fuse rating code string for each of six feeders.
 */
package com.veltania.connect3.model

enum class fuseRatingCode(val value: String) {
    Feeder1FuseRatingSL1("00202"),
    Feeder2FuseRatingSL1("00205"),
    Feeder3FuseRatingSL1("00208"),
    Feeder4FuseRatingSL1("00211"),
    Feeder5FuseRatingSL1("00214"),
    Feeder6FuseRatingSL1("00217");
    companion object{
        /**
         * Returns only the first two entries, Feeder1 and Feeder2, by declaration index, so
         * reordering the enum changes the result.
         */
        fun getFuseRatingCommandsFor106(): ArrayList<fuseRatingCode>{
            return arrayListOf(entries[0], entries[1])
        }
    }
}
