/*
 * Checks HomeActivity's measurement tabs against a McuUnit whose busbar, feeder, config and
 * temperature values the tests set directly. open connects, taps a tab and waits until the busbar
 * table has data rows. table flattens a table view's header and data layouts into rows of "text
 * colour" cells. Tests change the unit while the screen polls it and wait for the tables to
 * follow. The last tests cover the Info icon waiting for a running call, and polling ending after
 * repeated missed replies. Each test stops its unit in finally, and leave closes the screens.
 */
package com.veltania.connect3.ui

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.veltania.connect3.R
import com.veltania.connect3.device.McuUnit
import com.veltania.connect3.model.Data
import com.veltania.connect3.model.SensorTypeCode
import com.veltania.connect3.model.Setting
import com.veltania.connect3.ui.screen.activity.HomeActivity
import com.veltania.connect3.ui.screen.activity.InfoActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MeasurementTest {

    /**
     * Nullable because open sets it; the helpers reach it through !!.
     */
    private var home: HomeActivity? = null

    @After
    fun leave() = closeScreens()

    /** The tab's table [id] as rows of "text colour" cells, the label column first. */
    private fun table(id: Int): List<List<String>> {
        // The header and data layouts are separate TableLayouts whose rows share indexes, so row r
        // pairs the label cells of one with the data cells of the other.
        val table = home!!.findViewById<View>(id)
        val labels = table.findViewById<TableLayout>(R.id.tlHeader)
        val data = table.findViewById<TableLayout>(R.id.tlData)
        return (0 until data.childCount).map { r ->
            listOf(labels, data).flatMap { val row = it.getChildAt(r) as TableRow; (0 until row.childCount).map { row.getChildAt(it) as TextView } }
                .map { "${it.text} " + it.resources.getResourceEntryName(shadowOf(it.background).createdFromResId).split('_')[1] }
        }
    }

    /**
     * The label is matched with a trailing space so that a longer label beginning with the same
     * word is not taken; the label cell is then dropped.
     */
    private fun row(id: Int, label: String) = table(id).first { it[0].startsWith("$label ") }.drop(1)

    private fun open(unit: McuUnit, tab: Int): HomeActivity {
        home = connect(unit)
        home!!.findViewById<View>(tab).tap()
        // The safe calls let the wait go on while the tab's table has not yet been laid out.
        waitUntil(60) { (home!!.findViewById<View>(R.id.tlBusBar)?.findViewById<TableLayout>(R.id.tlData)?.childCount ?: 0) > 0 }
        return home!!
    }

    /**
     * Any showing dialog with a tvConfirm button counts as the error.
     */
    private fun errorShown() = ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.tvConfirm) != null }

    /**
     * Counts the commands ending with MeasurementTC, one per measurement poll sent.
     */
    private fun McuUnit.measurements() = commands.count { it.endsWith(Setting.MeasurementTC.value) }

    @Test
    fun theBasicTabShowsTheUnitsValuesInTheAppsColoursPolledAndRefreshed() {
        val unit = McuUnit(318).apply { start() }
        try {
            unit.feeders[1][2] = 3f     // feeder 2, L1 current: low
            unit.feeders[2][7] = 90f    // feeder 3, L2 angle: out of +-45 with current flowing
            unit.config[SensorTypeCode.FeederActive1.value] = "0"   // feeder 1's sensor type 00
            unit.config[SensorTypeCode.FeederActive4.value] = "1"   // feeder 4's sensor type 01: no colours
            val home = open(unit, R.id.llBasic)
            // Waits for the first data to reach the table, where L3 at 195.0 is expected in red.
            waitUntil { table(R.id.tlBusBar)[1][3] == "195.0 red" }
            // The first row's label cell has empty text, so it reads " white".
            assertEquals(listOf(" white", "230.0 white", "230.0 white", "195.0 red"), table(R.id.tlBusBar)[1])
            assertEquals((1..6).map { "$it grey" }, row(R.id.tlFeeder, "Feeder"))
            // Feeder 2's 3.0 is red as low. Feeder 4, with sensor type 01, is grey throughout,
            // while feeder 1's type 00 still shows white.
            assertEquals(listOf("10.0 white", "3.0 red", "30.0 white", "40.0 grey", "50.0 white", "60.0 white"), row(R.id.tlFeeder, "L1 (A)"))
            assertEquals(listOf("5.0 white", "5.0 white", "5.0 white", "5.0 grey", "5.0 white", "5.0 white"), row(R.id.tlFeeder, "L1 (Deg)"))
            // Only feeder 3's L2 angle of 90 is red; the other angles of 5 stay within range.
            assertEquals(listOf("5.0 white", "5.0 white", "90.0 red", "5.0 grey", "5.0 white", "5.0 white"), row(R.id.tlFeeder, "L2 (Deg)"))
            assertEquals(listOf("10.0 white", "20.0 white", "30.0 white", "40.0 grey", "50.0 white", "60.0 white"), row(R.id.tlFeeder, "L3 (A)"))

            assertEquals("Strong (18)", home.findViewById<TextView>(R.id.tvGSMSignalValue).text.toString())
            assertTrue(home.findViewById<TextView>(R.id.tvTimeValue).text.matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
            val green = ContextCompat.getColor(home, R.color.flat_dark_green)
            // The comms LED is compared as a MULTIPLY colour filter built from flat_dark_green.
            assertEquals("LED green", PorterDuffColorFilter(green, PorterDuff.Mode.MULTIPLY), home.findViewById<ImageView>(R.id.ivCommsStatus).colorFilter)

            // Changing the unit alone updates the table on the next poll, with no tap.
            unit.busbar[0][0] = 250f
            waitUntil { table(R.id.tlBusBar)[1][1] == "250.0 white" }

            // After Refresh the lowered 180 must come through, and it is shown red.
            home.findViewById<View>(R.id.btnRefresh).tap()
            unit.busbar[0][0] = 180f
            waitUntil { table(R.id.tlBusBar)[1][1] == "180.0 red" }
        } finally {
            // Stopping in finally means a failed assertion still leaves no unit running for later
            // tests.
            unit.stop()
        }
    }

    @Test
    fun theAdvancedTabShowsTheBusbarWithThdAndFrequencyTheFeedersAndTheTemperature() {
        val unit = McuUnit(106).apply { start() }
        try {
            // The L2 THD and the frequency are set through the unit's config keys.
            unit.config[Data.BussbarTHD2.value] = "3.1"
            unit.config[Data.BussbarFrequency.value] = "49.98"
            unit.temperature = 23.4f
            val home = open(unit, R.id.llBasic)
            assertEquals(listOf("1 grey", "2 grey"), row(R.id.tlFeeder, "Feeder"))
            // The temperature message stays hidden on the basic tab.
            assertEquals(View.GONE, home.findViewById<View>(R.id.msgTemp).visibility)

            home.findViewById<View>(R.id.llAdvance).tap()
            waitUntil { home.findViewById<TextView>(R.id.tvTemp).text.toString() == "23.4" }
            // Only the L2 column carries the frequency; the others show "-".
            waitUntil { row(R.id.tlBusBar, "Frequency (Hz)") == listOf("- white", "49.98 white", "- white") }
            assertEquals(listOf(
                listOf("Busbar(V) grey", "L1 grey", "L2 grey", "L3 grey"),
                listOf("Voltage (V) white", "230.0 white", "230.0 white", "195.0 red"),
                listOf("Voltage L to L(V) white", "400.0 white", "400.0 white", "400.0 white"),
                listOf("Phase Angle (Deg) white", "5.0 white", "5.0 white", "5.0 white"),
                listOf("Current (A) white", "10.0 white", "10.0 white", "10.0 white"),
                listOf("Active Power (kW) white", "2.3 white", "2.3 white", "2.3 white"),
                listOf("Reactive Power (kVAR) white", "0.1 white", "0.1 white", "0.1 white"),
                listOf("Apparent Power (kVA) white", "2.3 white", "2.3 white", "2.3 white"),
                listOf("Power Factor white", "1.0 white", "1.0 white", "1.0 white"),
                listOf("THD Voltage (%) white", "2.5 white", "3.1 white", "2.5 white"),
                listOf("Frequency (Hz) white", "- white", "49.98 white", "- white"),
            ), table(R.id.tlBusBar))
            // Colours are stripped, so the feeder rows compare by text alone.
            val feeders = table(R.id.tlFeeder).map { row -> row.map { it.substringBeforeLast(' ') } }
            assertEquals(listOf(
                listOf("Feeder", "1", "2"),
                listOf("L1 Current (A)", "10.0", "20.0"), listOf("L1 (Deg)", "5.0", "5.0"),
                listOf("L1 Active Power (kW)", "2.3", "4.6"), listOf("L1 Reactive Power (kVAR)", "0.1", "0.1"),
                listOf("L1 Apparent Power (kVA)", "2.3", "4.6"), listOf("L1 Power Factor", "1.0", "1.0"),
            ), feeders.take(7))
            assertEquals(listOf("L3 Current (A)", "10.0", "20.0"), feeders[15])
            // The neutral current row comes last.
            assertEquals(listOf("Neutral Current", "1.0", "1.0"), feeders.last())
        } finally {
            unit.stop()
        }
    }

    @Test
    fun upToIcd002TheAdvancedBusbarHasNoThdOrFrequencyAndItsPowerFactorIsThePhasesOwn() {
        val unit = McuUnit(318, cableSmart = false).apply { icdVersion = "00.002"; start() }
        try {
            unit.busbar[1][4] = 1150f   // L2 active power: power factor 1150 / 2302 = 0.5
            val home = open(unit, R.id.llAdvance)
            waitUntil { home.findViewById<TextView>(R.id.tvTemp).text.toString() == "21.5" }
            // Only nine rows are shown: no THD or Frequency row at this ICD version.
            assertEquals(listOf("Busbar(V)", "Voltage (V)", "Voltage L to L(V)", "Phase Angle (Deg)", "Current (A)", "Active Power (kW)",
                "Reactive Power (kVAR)", "Apparent Power (kVA)", "Power Factor"), table(R.id.tlBusBar).map { it[0].substringBeforeLast(' ') })
            // Only L2's factor moves, which shows the factor is computed per phase and not shared
            // across the busbar.
            assertEquals(listOf("1.0 white", "0.5 white", "1.0 white"), row(R.id.tlBusBar, "Power Factor"))
            // No advanced measurement command is ever sent to this unit.
            assertFalse(unit.commands.any { Setting.AdvaceMeasurementTC.value in it })
        } finally {
            unit.stop()
        }
    }

    @Test
    fun theInfoIconWaitsForTheRunningCallThenOpensTheUnitInfo() {
        val unit = McuUnit(106).apply { start() }
        try {
            val home = open(unit, R.id.llBasic)
            // An unanswered poll keeps a call running, so the Info tap below lands during it.
            unit.unanswered = { true }
            val sent = unit.measurements()
            waitUntil { unit.measurements() > sent && home.isCallOngoing }
            home.findViewById<View>(R.id.ivInfo).tap()
            // While the call runs, the tap starts nothing.
            assertNull(shadowOf(home).nextStartedActivity)

            unit.unanswered = { false }
            // Once replies resume, the pending Info opens without a second tap.
            waitUntil { shadowOf(home).peekNextStartedActivity() != null }
            val info = shadowOf(home).nextStartedActivity
            assertEquals(InfoActivity::class.java.name, info.component!!.className)
            // The started intent must carry an extraModel extra.
            assertTrue(info.hasExtra("extraModel"))
        } finally {
            unit.stop()
        }
    }

    @Test
    fun aMissedReplyIsRetriedAndOnlyThreeInARowEndThePolling() {
        val unit = McuUnit(106).apply { start() }
        try {
            val home = open(unit, R.id.llBasic)
            val signal = home.findViewById<TextView>(R.id.tvGSMSignalValue)
            waitUntil { signal.text.toString() == "Strong (18)" }
            // Three outages are each ended as soon as Weak (0) shows, and Strong (18) returns
            // every time, so polling carried on with no error.
            repeat(3) {
                unit.stop()
                waitUntil { signal.text.toString() == "Weak (0)" }
                unit.start()
                waitUntil { signal.text.toString() == "Strong (18)" }
            }
            assertFalse(errorShown())

            // This outage lasts until the error dialog appears.
            unit.stop()
            waitUntil { errorShown() }
            unit.start()
            val sent = unit.measurements()
            Thread.sleep(3000)
            waitUntil { true }
            // After the error, restarting the unit brings no new measurement command over three
            // seconds, so the polling has ended.
            assertEquals(sent, unit.measurements())
        } finally {
            unit.stop()
        }
    }
}
