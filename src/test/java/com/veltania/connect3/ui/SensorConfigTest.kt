/*
 * Tests the home screen's Sensor config tab against a unit whose channels 2 and 4 are sensor
 * channels. It covers which channel the tab opens on, the circuits it shows, which changes Send
 * writes, and that Reload reads a channel again. The rule's unit is given a name and a fuse rating
 * for each circuit. openSensorConfig waits for the home screen's first load to settle before
 * opening the tab. writesSince takes the unit's command log from a count saved earlier, which
 * isolates what one Send wrote.
 */
package com.veltania.connect3.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.veltania.connect3.R
import com.veltania.connect3.device.McuUnit
import com.veltania.connect3.model.CSFeederDataCircuitNumber
import com.veltania.connect3.model.CSFeederDataMonitoring
import com.veltania.connect3.model.CSFeederDataNaming
import com.veltania.connect3.model.CSFeederDataPhase
import com.veltania.connect3.model.ChannelType
import com.veltania.connect3.model.Config
import com.veltania.connect3.model.FuseRatingData
import com.veltania.connect3.model.Setting
import com.veltania.connect3.ui.screen.activity.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class SensorConfigTest {

    /** A cable-smart unit whose channels 2 and 4 are sensor channels, each circuit with its own name and fuse rating. */
    @get:Rule val unit = McuUnit(318, sensors = listOf(2, 4)).apply {
        // With three entries per channel, as the unit lays them out, names 0 to 2 go to entries 3
        // to 5 (channel 2) and names 3 to 5 to entries 9 to 11 (channel 4). For example, "Quay
        // Side" at index 3 lands at entry 9, the first circuit of channel 4.
        listOf("Oak Street", "Elm Road", "Mill Lane", "Quay Side", "Bank Row", "Hill Top").forEachIndexed { k, name ->
            config[CSFeederDataNaming.entries[if (k < 3) 3 + k else 6 + k].key] = name
        }
        // Channel 6's 100 produces the "100A" that openSensorConfig waits for. The test expects
        // 250 and 125 to show as Custom, with the number in the custom field.
        listOf(FuseRatingData.F2_1 to 315, FuseRatingData.F2_2 to 200, FuseRatingData.F2_3 to 250,
            FuseRatingData.F4_1 to 160, FuseRatingData.F4_2 to 63, FuseRatingData.F4_3 to 125, FuseRatingData.F6_1 to 100)
            .forEach { (code, amps) -> config[code.value] = "$amps" }
    }

    /**
     * openSensorConfig assigns it, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var home: HomeActivity

    /** Connects, waits until the MCU config screen shows the unit's last value it reads (channel 6's fuse rating), then opens the Sensor config tab. */
    private fun openSensorConfig() {
        home = connect(unit)
        // A null pbDialog makes `== false` fail, so the wait needs the dialog to exist and be
        // hidden, and no call to be in progress, as well as the text.
        waitUntil(90) { "100A" in texts(home.window.decorView) && home.pbDialog?.isShowing == false && !home.isCallOngoing }
        home.findViewById<View>(R.id.llSensorConfig).tap()
    }

    @After
    fun leave() = closeScreens()

    /** The home screen's message bar. */
    private fun message() = home.findViewById<TextView>(R.id.snackBar).text.toString()

    /**
     * n is 1-based, so 1 to 3 pick circuit1 to circuit3 and any other n throws
     * IndexOutOfBoundsException.
     */
    private fun <T : View> circuit(n: Int, id: Int): T =
        home.findViewById<View>(listOf(R.id.circuit1, R.id.circuit2, R.id.circuit3)[n - 1]).findViewById(id)

    /** Per circuit: number, phase, name, fuse rating and custom rating as shown. */
    private fun circuits() = (1..3).map { n ->
        listOf(R.id.tvCircuitNumber, R.id.tvPhase, R.id.edtCircuitName, R.id.tvFuseRating, R.id.edtFuseRatingValue)
            .map { circuit<TextView>(n, it).text.toString() }
    }

    private fun channel() = home.findViewById<TextView>(R.id.tvChannel).text.toString()

    /** Taps [anchor] and picks [title] from the popup menu it opens. */
    private fun pick(anchor: View, title: String) {
        // Tapping the anchor opens its popup menu.
        anchor.tap()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // first throws if no item has that title.
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
        // Calls the menu's listener directly, as a user's pick would. The looper is not idled
        // afterwards.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
    }

    /** Taps Send once the screen's poll is not running, so the send is not queued behind it. */
    private fun send() {
        waitUntil { !home.isCallOngoing }
        home.findViewById<View>(R.id.btnSend).tap()
    }

    /** The `<key>=<value>` writes the unit received after its first [n] commands. */
    private fun writesSince(n: Int) =
        unit.commands.drop(n).filter { "=" in it }.map { it.removePrefix(Setting.UnlockCode.value + " ").substringAfter(' ') }

    @Test
    fun openingShowsTheFirstSensorChannelAndPickingAnotherReadsItsCircuits() {
        openSensorConfig()
        // Channel 2 is the first sensor channel, so the tab is expected to open on it.
        waitUntil { channel() == "2" }
        assertEquals(listOf(
            listOf("2", "L1", "Oak Street", "315A", ""),
            listOf("2", "L2", "Elm Road", "200A", ""),
            listOf("2", "L3", "Mill Lane", "Custom", "250"),
        ), circuits())
        // Circuit numbers read "2" from the unit's defaults, and the stored phases 1 to 3 show as
        // L1 to L3.
        assertTrue(home.findViewById<View>(R.id.btnSend).isEnabled)

        pick(home.findViewById(R.id.tvChannel), "4")
        // The new channel's circuits arrive from the unit later, so the test waits for the first
        // name to change.
        waitUntil { circuits()[0][2] == "Quay Side" }
        assertEquals("4", channel())
        assertEquals(listOf(
            listOf("4", "L1", "Quay Side", "160A", ""),
            listOf("4", "L2", "Bank Row", "63A", ""),
            listOf("4", "L3", "Hill Top", "Custom", "125"),
        ), circuits())
    }

    @Test
    fun sendWritesOnlyTheChangedValuesAndReloadReadsTheChannelAgain() {
        openSensorConfig()
        waitUntil { channel() == "2" }
        val messages = mutableListOf<String>()
        // The watcher records every progress message, so a brief "sending" text can be checked
        // after the dialog has changed it.
        home.pbDialog!!.findViewById<TextView>(R.id.pbMessage).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { messages += s.toString() }
        })
        // Commands before this count are ignored by writesSince.
        val sent = unit.commands.size

        send()
        // With nothing changed, Send is expected to write nothing and say so.
        assertEquals(home.getString(R.string.no_data_changed_msg), message())

        // Picking 16 writes "10" because the number goes out as hex (0x10 is 16). Phase N goes out
        // as "04".
        pick(circuit(1, R.id.tvCircuitNumber), "16")
        pick(circuit(2, R.id.tvPhase), "N")
        circuit<EditText>(3, R.id.edtCircuitName).setText("Weir Lane")
        pick(circuit(1, R.id.tvFuseRating), "100A")
        // Custom is picked but its value is left empty on purpose.
        pick(circuit(2, R.id.tvFuseRating), "Custom")
        send()
        assertEquals(home.getString(R.string.err_sensor_fuze_rating_not_empty), message())
        // An empty custom rating blocks the whole send, so even the valid changes are not written.
        assertEquals(listOf<String>(), writesSince(sent))

        circuit<EditText>(2, R.id.edtFuseRatingValue).setText("125")
        send()
        waitUntil { message() == home.getString(R.string.data_sent_success_msg) }
        // The progress text is formatted with 0 as its argument.
        assertTrue(messages.contains(home.getString(R.string.sending_data_progress_msg, 0)))
        // Comparing sets ignores order and repeats. Only the five changed values and the Request
        // flag are written; circuit 3's unchanged rating is not.
        assertEquals(setOf(
            CSFeederDataCircuitNumber.F2_1.key + "=10", CSFeederDataPhase.F2_2.key + "=04",
            CSFeederDataNaming.F2_3.key + "=Weir Lane", FuseRatingData.F2_1.value + "=100",
            FuseRatingData.F2_2.value + "=125", Config.Request.key + "=1",
        ), writesSince(sent).toSet())

        // The unit's third fuse rating changes behind the app: Reload reads the channel again.
        unit.config[FuseRatingData.F2_3.value] = "400"
        home.findViewById<View>(R.id.loadSend).findViewById<View>(R.id.reload).tap()
        // The "10" stored by the write is parsed as hex when the unit replies, so circuit 1 shows
        // "16" again after the reload.
        waitUntil { circuits()[2][3] == "400A" }
        // Every value the app sent survives the reload alongside the new 400A.
        assertEquals(listOf(
            listOf("16", "L1", "Oak Street", "100A", ""),
            listOf("2", "N", "Elm Road", "Custom", "125"),
            listOf("2", "L3", "Weir Lane", "400A", ""),
        ), circuits())
    }

    @Test
    fun aUnitWithNoSensorChannelShowsNoSensorAndCannotSend() {
        // Every channel is set to Feeder, which undoes the rule's sensor channels. The unit reads
        // its config when it replies, so the change applies even though the unit is already
        // running.
        CSFeederDataMonitoring.entries.forEach { unit.config[it.key] = ChannelType.Feeder.value }
        openSensorConfig()
        val before = unit.commands.size
        // Two InformationTC reads after the tab opens show it has finished its reads, so the
        // checks do not run too early.
        waitUntil { unit.commands.drop(before).count { it.endsWith(" " + Setting.InformationTC.value) } >= 2 }
        // With no sensor channel, the picker is expected to show "-".
        assertEquals("-", channel())
        assertTrue(home.findViewById<View>(R.id.tvNoSensor).isShown)
        assertFalse(home.findViewById<View>(R.id.circuit1).isShown)
        assertFalse(home.findViewById<View>(R.id.btnSend).isEnabled)
    }
}
