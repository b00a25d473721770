package com.veltania.connect3.helper

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assume.assumeNotNull
import org.junit.Before
import org.junit.Test

/**
 * The unit answers a sensor type or fuse rating read with `<code>=<value>`; the readers in
 * helper/SocketHelper.kt store the value at the code's place. That file joins the build with the
 * screens (build.excludes), so it is reached by name and the test is skipped while it is out.
 */
class ReplyParsingTest {

    private val socketHelper: Class<*>? =
        try { Class.forName("com.veltania.connect3.helper.SocketHelperKt") } catch (e: ClassNotFoundException) { null }

    private fun call(name: String, vararg args: Any): Any? =
        socketHelper!!.methods.first { it.name == name && it.parameterCount == args.size }.invoke(null, *args)

    @Suppress("UNCHECKED_CAST")
    private val fuseRatings get() = call("getSensorFuseRatingValue") as Array<Int>

    @Suppress("UNCHECKED_CAST")
    private val sensorFlags get() = call("getFeedersvalue") as Array<Int>

    private val count get() = call("getCount") as Int

    @Before
    fun clearStoredValues() {
        assumeNotNull(socketHelper)
        fuseRatings.fill(-1)
        sensorFlags.fill(0)
    }

    @Test
    fun sensorFuseRatingRepliesAreStoredPerChannel() {
        call("setSensorFuseRatingValue", "00202=400\n")
        call("setSensorFuseRatingValue", "00206=315\n")
        call("setSensorFuseRatingValue", "00219=63")
        assertEquals(400, fuseRatings[0])
        assertEquals(315, fuseRatings[4])
        assertEquals(63, fuseRatings[17])
    }

    @Test
    fun mcuFuseRatingRepliesAreStoredAndCounted() {
        val before = count
        call("setFuseRatingValueMCU", "00205=200\n")
        call("setFuseRatingValueMCU", "00217=100\n")
        assertEquals(200, fuseRatings[3])
        assertEquals(100, fuseRatings[15])
        assertEquals(before + 2, count)

        call("setFuseRatingValue", "00214=160\n")
        assertEquals(160, fuseRatings[12])
    }

    @Test
    fun sensorTypeFlagsAndFuseRatingsAreStoredAndCounted() {
        val before = count
        call("SetFeederValue", "00221=1\n")
        call("SetFeederValue", "00230=1\n")
        call("SetFeederValue", "00208=400\n")
        assertArrayEquals(arrayOf(0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0), sensorFlags)
        assertEquals(400, fuseRatings[6])
        assertEquals(before + 3, count)
    }
}
