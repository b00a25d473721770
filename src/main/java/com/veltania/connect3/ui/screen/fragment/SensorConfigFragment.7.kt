package com.veltania.connect3.ui.screen.fragment

import androidx.fragment.app.Fragment
import com.veltania.connect3.helper.ActionListener
import com.veltania.connect3.helper.sensorFuseRatingValue
import com.veltania.connect3.model.Feeder
import com.veltania.connect3.model.FuseRating
import com.veltania.connect3.model.MasterModel

/**
 * Maps a sensor's fuse rating to its display text, builds the feeder and fuse rating
 * lists for a channel, and checks whether a channel's fuse ratings have been fetched.
 */
class SensorConfigFragment : Fragment(), ActionListener{
    private val master = MasterModel()

    // A rating of -1 means it has not been fetched yet; each channel covers three entries.
    private fun getFuseRatingFetched(channel: Int): Boolean {
        // Channels outside 1..6 always count as not fetched.
        return when (channel) {
            1 -> sensorFuseRatingValue[0] != -1 && sensorFuseRatingValue[1] != -1 && sensorFuseRatingValue[2] != -1
            2 -> sensorFuseRatingValue[3] != -1 && sensorFuseRatingValue[4] != -1 && sensorFuseRatingValue[5] != -1
            3 -> sensorFuseRatingValue[6] != -1 && sensorFuseRatingValue[7] != -1 && sensorFuseRatingValue[8] != -1
            4 -> sensorFuseRatingValue[9] != -1 && sensorFuseRatingValue[10] != -1 && sensorFuseRatingValue[11] != -1
            5 -> sensorFuseRatingValue[12] != -1 && sensorFuseRatingValue[13] != -1 && sensorFuseRatingValue[14] != -1
            6 -> sensorFuseRatingValue[15] != -1 && sensorFuseRatingValue[16] != -1 && sensorFuseRatingValue[17] != -1
            else -> false
        }
    }

    /**
     * Channel n reads indices 3(n-1) to 3(n-1)+2; for example, channel 2 reads 3, 4 and 5.
     * Channels outside 1..6 give an empty list.
     */
    private fun getFuseRating(channel: Int): ArrayList<Int> {
        return when (channel) {
            1 -> arrayListOf(
                sensorFuseRatingValue[0], sensorFuseRatingValue[1], sensorFuseRatingValue[2]
            )

            2 -> arrayListOf(sensorFuseRatingValue[3], sensorFuseRatingValue[4], sensorFuseRatingValue[5])
            3 -> arrayListOf(sensorFuseRatingValue[6], sensorFuseRatingValue[7], sensorFuseRatingValue[8])
            4 -> arrayListOf(sensorFuseRatingValue[9], sensorFuseRatingValue[10], sensorFuseRatingValue[11])
            5 -> arrayListOf(sensorFuseRatingValue[12], sensorFuseRatingValue[13], sensorFuseRatingValue[14])
            6 -> arrayListOf(sensorFuseRatingValue[15], sensorFuseRatingValue[16], sensorFuseRatingValue[17])
            else -> ArrayList()
        }
    }

    private fun getCircuits(channel: Int): ArrayList<Feeder> {
        return when (channel) {
            -1 -> arrayListOf(Feeder(), Feeder(), Feeder())
            // This needs feederList to hold at least 18 entries, since channel 6 reads index 17.
            1 -> arrayListOf(master.feederList[0], master.feederList[1], master.feederList[2])
            2 -> arrayListOf(master.feederList[3], master.feederList[4], master.feederList[5])
            3 -> arrayListOf(master.feederList[6], master.feederList[7], master.feederList[8])
            4 -> arrayListOf(master.feederList[9], master.feederList[10], master.feederList[11])
            5 -> arrayListOf(master.feederList[12], master.feederList[13], master.feederList[14])
            6 -> arrayListOf(master.feederList[15], master.feederList[16], master.feederList[17])
            else -> ArrayList()
        }
    }

    private fun setFuseRating(position: Int, fuseRating: ArrayList<Int>): CharSequence {
        // Values outside 1..998, including the -1 not-fetched marker and 0, show as UNKNOWN.
        // In-range values matching no listed rating show as CUSTOM. The position must be inside
        // the list, so an empty list from an unknown channel throws here.
        return if (fuseRating[position] in 1..998) {
            when (fuseRating[position]) {
                FuseRating.A400.value -> {
                    FuseRating.A400.type
                }
                FuseRating.A315.value -> {
                    FuseRating.A315.type
                }
                FuseRating.A200.value -> {
                    FuseRating.A200.type
                }
                FuseRating.A160.value -> {
                    FuseRating.A160.type
                }
                FuseRating.A100.value -> {
                    FuseRating.A100.type
                }
                FuseRating.A63.value -> {
                    FuseRating.A63.type
                }
                else -> {
                    FuseRating.CUSTOM.type
                }
            }
        } else {
            FuseRating.UNKNOWN.type
        }
    }
}
