/*
 * Counts how many sensor type and fuse rating codes are read from the connected unit, using the
 * MCU 106 lists when that device is connected and the full lists otherwise.
 */
package com.veltania.connect3.model

import com.veltania.connect3.GridKeyApp

/**
 * The sensor type codes together with the fuse rating codes of the connected device.
 */
object SensorTypeAndFuseRatingCode {
    fun getSensorTypeAndFuseRatingCodeSize(): Int {
        return SensorTypeCode.getSensorTypeCodeSize() +
                if (GridKeyApp.connectedDevice == DeviceType.MCU_106) fuseRatingCode.getFuseRatingCommandsFor106().size else fuseRatingCode.entries.size
    }
}
