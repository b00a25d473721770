/*
 * Checks the lookups from the unit's numeric and named codes to the app's types, including what
 * unknown inputs return.
 */
package com.veltania.connect3.model

import org.junit.Assert.assertEquals
import org.junit.Test

/** The code tables the unit's commands and replies are read through. */
class DeviceCodesTest {

    @Test
    fun installationTypeFollowsTheUnitsRoleCode() {
        assertEquals(InstallationType.POLE_MOUNT_3_PHASE_WITHOUT_NEUTRAL, InstallationType.getInstallationType(4))
        assertEquals(InstallationType.POLE_MOUNT_3_SPLIT_PHASE, InstallationType.getInstallationType(7))
        // Role codes 8 and 0 both fall outside the known roles and fall back to NONE.
        assertEquals(InstallationType.NONE, InstallationType.getInstallationType(8))
        assertEquals(InstallationType.NONE, InstallationType.getInstallationType(0))
    }

    @Test
    fun channelAndTimeSourceNamesMapToTheUnitsCodes() {
        assertEquals("00", ChannelType.getChannelValue("Sensor"))
        assertEquals("02", ChannelType.getChannelValue("Busbar"))
        // Matching goes by exact spelling: lower-case "sensor" yields "01", not the "00" that
        // Sensor gives.
        assertEquals("01", ChannelType.getChannelValue("sensor"))
        assertEquals(1, TimeSource.getTimeSourceValue("GSM Time"))
        // Any name other than GSM Time gives 0.
        assertEquals(0, TimeSource.getTimeSourceValue("anything"))
    }
}
