/*
 * Round-trips a model with one feeder through a Parcel to check that the area name and each
 * feeder's name and fuse rating survive.
 */
package com.veltania.connect3.model

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The unit's model travels between screens (MCU config to Info) as a parcel. */
@RunWith(RobolectricTestRunner::class)
class ModelParcelTest {

    @Test
    fun theModelKeepsItsAreaNameAndItsFeedersFuseRatings() {
        val model = MasterModel().apply {
            areaName = "North Scotland"
            feederList = arrayListOf(Feeder(feederKey = "00011", feederValue = "Feeder 1", fuseRating = "400"))
        }
        val parcel = Parcel.obtain()
        model.writeToParcel(parcel, 0)
        // Reading would otherwise start where writing stopped, at the end of the data.
        parcel.setDataPosition(0)
        val copy = MasterModel.createFromParcel(parcel)
        assertEquals("North Scotland", copy.areaName)
        assertEquals(listOf("Feeder 1" to "400"), copy.feederList.map { it.feederValue to it.fuseRating })
    }
}
