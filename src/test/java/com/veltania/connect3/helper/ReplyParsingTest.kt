/*
 * Checks that the reply readers turn each `<code>=<value>` reply into a number at the slot given
 * by its code, with or without a trailing newline. It also checks that the MCU reader and the
 * sensor-type reader increase the shared count once per reply.
 */
package com.veltania.connect3.helper

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/**
 * The unit answers a sensor type or fuse rating read with `<code>=<value>`; the readers in
 * helper/SocketHelper.kt store the value at the code's place.
 */
class ReplyParsingTest {

    @Before
    fun clearStoredValues() {
        sensorFuseRatingValue.fill(-1)
        feedersvalue.fill(0)
    }

    @Test
    fun sensorFuseRatingRepliesAreStoredPerChannel() {
        setSensorFuseRatingValue("00202=400\n")
        setSensorFuseRatingValue("00206=315\n")
        setSensorFuseRatingValue("00219=63")
        // Fuse rating slots start at code 00202, so 00206 lands in slot 4 and 00219 in slot 17.
        assertEquals(400, sensorFuseRatingValue[0])
        assertEquals(315, sensorFuseRatingValue[4])
        assertEquals(63, sensorFuseRatingValue[17])
    }

    @Test
    fun mcuFuseRatingRepliesAreStoredAndCounted() {
        val before = count
        setFuseRatingValueMCU("00205=200\n")
        setFuseRatingValueMCU("00217=100\n")
        assertEquals(200, sensorFuseRatingValue[3])
        assertEquals(100, sensorFuseRatingValue[15])
        assertEquals(before + 2, count)

        setFuseRatingValue("00214=160\n")
        assertEquals(160, sensorFuseRatingValue[12])
    }

    @Test
    fun sensorTypeFlagsAndFuseRatingsAreStoredAndCounted() {
        val before = count
        SetFeederValue("00221=1\n")
        SetFeederValue("00230=1\n")
        SetFeederValue("00208=400\n")
        // Flag codes 00220 to 00231 fill feedersvalue in order, so 00221 sets slot 1 and 00230
        // sets slot 10, while the fuse rating code 00208 goes to slot 6 of the other array.
        assertArrayEquals(arrayOf(0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0), feedersvalue)
        assertEquals(400, sensorFuseRatingValue[6])
        assertEquals(before + 3, count)
    }
}
