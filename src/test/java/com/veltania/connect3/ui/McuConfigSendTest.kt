/*
 * Tests the MCU config screen's Send against a McuUnit whose config, device and info maps the
 * tests read and seed, and whose commands list records everything the screen sent. Each test
 * starts with openConfig, which seeds the sensor types, starts the unit, logs in through connect
 * and waits for the first fetch to end. The test then edits fields, taps Send and answers the
 * changes dialog. Assertions read the snackbar text, the fields' background drawables and the
 * writes made after a remembered command count. The screen and the unit both keep running, so
 * tearDown closes the screens before it stops the unit.
 */
package com.veltania.connect3.ui

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.veltania.connect3.BuildConfig
import com.veltania.connect3.R
import com.veltania.connect3.device.McuUnit
import com.veltania.connect3.model.Config
import com.veltania.connect3.model.CSFeederDataMonitoring
import com.veltania.connect3.model.CSFeederDataNaming
import com.veltania.connect3.model.FuseRatingData
import com.veltania.connect3.model.IpAddress
import com.veltania.connect3.model.MCUIdentification
import com.veltania.connect3.model.SensorTypeCode
import com.veltania.connect3.model.Setting
import com.veltania.connect3.ui.screen.activity.HomeActivity
import com.veltania.connect3.ui.screen.activity.LoginActivity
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
import org.robolectric.shadows.ShadowPopupMenu

/** The MCU config screen's Send: edit, check and send a unit's configuration; reset and restart (issue 9). */
@RunWith(RobolectricTestRunner::class)
class McuConfigSendTest {

    /**
     * A var because openConfig may replace it with a differently built unit; tearDown and writes
     * always act on the most recent one.
     */
    private var unit = McuUnit(318)
    private lateinit var home: HomeActivity

    /** The screen polls the unit on a timer until it is destroyed: end it, so it polls no later test's unit. */
    @After
    fun tearDown() {
        closeScreens()
        unit.stop()
    }

    /**
     * Every status is read from the snackBar view's text, so message() only ever sees the latest
     * message.
     */
    private fun message() = home.findViewById<TextView>(R.id.snackBar).text.toString()
    /**
     * The row is found inside the container first and the field inside that row, because ids such
     * as edtValue and tvTypeSelect repeat in every row.
     */
    private fun field(row: Int, id: Int = R.id.edtValue): TextView = home.findViewById<View>(R.id.container).findViewById<View>(row).findViewById(id)
    private fun tap(id: Int) = home.findViewById<View>(R.id.container).findViewById<View>(id).tap()
    /**
     * A changed field is recognised by the drawable resource its background was created from, not
     * by a colour value.
     */
    private fun TextView.isYellow() = shadowOf(background).createdFromResId == R.drawable.back_edt_yellow
    /**
     * Takes the last dialog that is still showing and holds the button, so an earlier dismissed
     * dialog with the same button is skipped; null when there is none.
     */
    private fun dialog(button: Int): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(button) != null }
    /**
     * Only commands containing "=" count as writes, and those before index from are dropped, so
     * reads and earlier fetches are ignored.
     */
    private fun writes(from: Int) = unit.commands.drop(from).filter { "=" in it }

    /**
     * Tapping the field opens its popup, and the item titled title is clicked through the shadow's
     * listener; first throws when no item has that title.
     */
    private fun pick(row: Int, id: Int, title: String) {
        field(row, id).tap()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        val item = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
    }

    /** Taps Send, then a button of the changes dialog it opens. */
    private fun send(button: Int = R.id.btnNo) {
        tap(R.id.btnSend)
        // The !! fails the test at once if Send opened no dialog with that button.
        dialog(button)!!.findViewById<View>(button).tap()
    }

    /** Logs in on the unit's Wi-Fi and waits until the MCU config screen has read the unit. */
    private fun openConfig(unit: McuUnit = this.unit, password: String = BuildConfig.GridKey_TEAM_PSWD) {
        // Stored first, so tearDown and the helpers act on this unit and not on the default one.
        this.unit = unit
        // Feeder-active sensors, so the feeder rows can be edited.
        SensorTypeCode.entries.forEach { unit.config[it.value] = if (it.name.startsWith("FeederActive")) "1" else "0" }
        // The unit is started before connect so it can answer the login and the first fetch.
        unit.start()
        home = connect(unit, password)
        // Waiting for isCallOngoing to clear as well keeps the first Send from being queued behind
        // the fetch's last call.
        waitFor { message() == "Data fetched successfully" && !home.isCallOngoing }
    }

    @Test
    fun changedFieldsTurnYellowAndOnlyTheirValuesAreSentStoredAndShownOnReload() {
        openConfig()
        // With nothing edited, Send stops at this message and opens no dialog.
        tap(R.id.btnSend)
        assertEquals("No data changed", message())
        // The time source is display-only; a value other than the unit's counts as a change.
        field(R.id.timeSource, R.id.tvTypeSelect).text = "GSM Time"
        tap(R.id.btnSend)
        // The time source is set back while the changes dialog is still open. Answering No then
        // reports no change, which shows the changes are checked again when the dialog is
        // answered.
        field(R.id.timeSource, R.id.tvTypeSelect).text = "Data Center Time"
        dialog(R.id.btnNo)!!.findViewById<View>(R.id.btnNo).tap()
        assertEquals("No data changed", message())

        field(R.id.subDesc).text = "Substation 2"
        field(R.id.subName).text = "SUB42"
        field(R.id.projectName).text = "PROJECT2"
        field(R.id.transformerRating).text = "750"
        field(R.id.latedit).text = "52.1"
        field(R.id.longedit).text = "-1.25"
        // The "1 Hour" entry is expected to be written as ReportingPeriod=60.
        pick(R.id.period, R.id.tvTypeSelect, "1 Hour")
        field(R.id.feeder1, R.id.edtFeederValue).text = "Main St"
        pick(R.id.feeder2, R.id.tvChannelType, "Busbar")
        pick(R.id.feeder3, R.id.tvFuseRating, "200A")
        // Picking Custom lets the edtFuseRatingValue field be typed into, and its 250 is what gets
        // sent for feeder 4.
        pick(R.id.feeder4, R.id.tvFuseRating, "Custom")
        field(R.id.feeder4, R.id.edtFuseRatingValue).text = "250"
        val changed = listOf(field(R.id.subDesc), field(R.id.subName), field(R.id.projectName), field(R.id.transformerRating),
            field(R.id.latedit), field(R.id.longedit), field(R.id.period, R.id.tvTypeSelect), field(R.id.feeder1, R.id.edtFeederValue),
            field(R.id.feeder2, R.id.tvChannelType), field(R.id.feeder3, R.id.tvFuseRating), field(R.id.feeder4, R.id.edtFuseRatingValue))
        // The backgrounds may not change at once, so the test waits until every edited field has
        // turned yellow.
        waitFor(10) { changed.all { it.isYellow() } }
        // Feeder 5 was never touched, so it must stay unmarked.
        assertFalse(field(R.id.feeder5, R.id.edtFeederValue).isYellow())

        // The count before sending lets writes(from) see only this send's commands.
        val from = unit.commands.size
        send()
        val progress = mutableSetOf<String>()
        // The progress dialog's text is sampled on each poll, collecting every message it shows
        // until the success message appears.
        waitFor { progress += home.pbDialog!!.findViewById<TextView>(R.id.pbMessage).text.toString(); message() == "Data sent successfully" }
        // The regex takes 1 to 99 with no leading zero, so at least one sample must show progress
        // part way through.
        assertTrue(progress.toString(), progress.any { Regex("Sending data… [1-9]\\d?%").matches(it) })
        // Every TC write is prefixed with the unlock code and the SendInformationTC setting,
        // separated by spaces.
        val group = Setting.UnlockCode.value + " " + Setting.SendInformationTC.value + " "
        // The transformer rating is sent padded, 750 as 0750. Each feeder edit becomes three keys,
        // one per phase: the name, monitoring code 02 for Busbar, and the fuse rating without its
        // A.
        val expected = listOf(Config.SubDesc.key + "=Substation 2", Config.SubAssertName.key + "=SUB42", Config.TransformerRating.key + "=0750",
            Config.Latitude.key + "=52.1", Config.Longitude.key + "=-1.25", Config.ReportingPeriod.key + "=60") +
            listOf(CSFeederDataNaming.F1_1, CSFeederDataNaming.F1_2, CSFeederDataNaming.F1_3).map { it.key + "=Main St" } +
            listOf(CSFeederDataMonitoring.F2_1, CSFeederDataMonitoring.F2_2, CSFeederDataMonitoring.F2_3).map { it.key + "=02" } +
            listOf(FuseRatingData.F3_1, FuseRatingData.F3_2, FuseRatingData.F3_3).map { it.value + "=200" } +
            listOf(FuseRatingData.F4_1, FuseRatingData.F4_2, FuseRatingData.F4_3).map { it.value + "=250" }
        val sent = writes(from)
        assertTrue(sent.toString(), sent.containsAll(expected.map { group + it }))
        // The project name goes out under SendInformationProjectName, not in the TC group.
        assertTrue(sent.contains(Setting.UnlockCode.value + " " + Setting.SendInformationProjectName.value + " " + Config.ProjectName.key + "=PROJECT2"))
        // Nothing else but the changed channel's naming, circuit and phase and the groups' commits.
        assertEquals(sent.toString(), expected.size + 1 + 9 + 2, sent.size)
        // The unit's config holds the sent values, including 250 for the custom fuse, so the
        // writes were applied and not only sent.
        assertEquals("Substation 2", unit.config[Config.SubDesc.key])
        assertEquals("250", unit.config[FuseRatingData.F4_1.value])

        // Reload fetches from the unit again, so every shown value now comes from what the unit
        // stored.
        tap(R.id.reload)
        waitFor { message() == "Data fetched successfully" && !home.isCallOngoing }
        val shown = texts(home.findViewById(R.id.container))
        for (value in listOf("Substation 2", "SUB42", "PROJECT2", "0750", "52.1", "-1.25", "1 Hour", "Main St", "Busbar", "200A", "250"))
            assertTrue("$value in $shown", value in shown)
        // After the reload no field is yellow, since the screen's values match the unit's again.
        assertFalse(changed.any { it.isYellow() })
    }

    @Test
    fun sendRefusesBadInputWithTheScreensOwnMessagesAndSendsOnceItIsPutRight() {
        // A 106 unit with no installation type, reporting to the north SSE address, under the region depot password.
        val unit = McuUnit(106, role = 8)
        unit.device[Config.IpAddress.key] = IpAddress.SSE_NORTH.key
        openConfig(unit, BuildConfig.Region_Depot_PSWD)
        val from = unit.commands.size

        // 91 is outside the latitude range and "51,5" uses a comma. Both give the GPS message even
        // though region and installation type are also unset, so coordinates are checked first.
        for (latitude in listOf("91", "51,5")) {
            field(R.id.latedit).text = latitude
            tap(R.id.btnSend)
            assertEquals("Invalid GPS coordinates", message())
        }
        field(R.id.latedit).text = "51.5074"

        // Each refusal names only the first failing check. Fixing one check reveals the next:
        // region/depot, then installation type, then the custom fuse rating.
        tap(R.id.btnSend)
        assertEquals("Please select a region/depot", message())
        pick(R.id.projectNameDrop, R.id.tvTypeSelect, "H’land&Islds")

        tap(R.id.btnSend)
        assertEquals("Please select an installation type", message())
        pick(R.id.installationTypeDrop, R.id.tvTypeSelect, "Pole Mount - Single Phase")

        // Custom left with an empty value field is refused with the feeder's own message.
        pick(R.id.feeder1, R.id.tvFuseRating, "Custom")
        tap(R.id.btnSend)
        assertEquals("Feeder 1 custom fuse rating must not be empty", message())
        pick(R.id.feeder1, R.id.tvFuseRating, "400A")

        // NRN: ten digits, or nine that the north address completes with a leading zero.
        field(R.id.subName).text = "12345678"
        // An eight-digit NRN is refused in a confirm dialog, not in the snackbar.
        tap(R.id.btnSend)
        dialog(R.id.tvConfirm)!!.run {
            assertEquals("Invalid substation number (NRN). Please enter a valid number.", findViewById<TextView>(R.id.tvMessage).text.toString())
            findViewById<View>(R.id.tvConfirm).tap()
        }
        field(R.id.subName).text = "0123456789"
        // The empty substation name is only reached once the NRN is valid.
        field(R.id.subDesc).text = ""
        tap(R.id.btnSend)
        assertEquals("Please enter the substation name", message())
        field(R.id.subDesc).text = "Substation 5"

        // Nine digits bring a dialog offering the leading-zero form, and confirming it writes
        // 0123456789 into the field.
        field(R.id.subName).text = "123456789"
        tap(R.id.btnSend)
        dialog(R.id.tvConfirm)!!.run {
            assertEquals("The substation number must have 10 digits. Use 0123456789 instead?", findViewById<TextView>(R.id.tvMessage).text.toString())
            findViewById<View>(R.id.tvConfirm).tap()
        }
        assertEquals("0123456789", field(R.id.subName).text.toString())
        // No write has gone out yet: every refusal stopped before sending.
        assertEquals(listOf<String>(), writes(from))
        // Confirming the padded NRN leads on to the changes dialog, and answering No sends.
        dialog(R.id.btnNo)!!.findViewById<View>(R.id.btnNo).tap()
        waitFor { message() == "Data sent successfully" }
        // The unit was built with role 8 and must report "6" after the send.
        assertEquals("6", unit.info[MCUIdentification.FACTORY_MCU_ROLE.key])
        tap(R.id.reload)
        waitFor { message() == "Data fetched successfully" && !home.isCallOngoing }
        val shown = texts(home.findViewById(R.id.container))
        for (value in listOf("H’land&Islds", "0123456789", "Substation 5", "Pole Mount - Single Phase"))
            assertTrue("$value in $shown", value in shown)
    }

    @Test
    fun yesAndOkSendThenResetAndRestartTheUnitAndReturnToLogin() {
        openConfig(McuUnit(106))
        pick(R.id.installationTypeDrop, R.id.tvTypeSelect, "Pole Mount - Single Phase")
        val from = unit.commands.size
        // Answering Yes sends and then opens a further dialog whose OK button ends the session.
        send(R.id.btnYes)
        dialog(R.id.btnOk)!!.findViewById<View>(R.id.btnOk).tap()
        // The screen finishes itself after OK, and the next started activity must be the login
        // screen.
        waitFor { home.isFinishing }
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        assertEquals("6", unit.info[MCUIdentification.FACTORY_MCU_ROLE.key])
        // Commands containing INFORMATION are dropped and the unlock prefix is stripped, so only
        // the settings and keys are compared.
        val commands = unit.commands.drop(from).filter { "INFORMATION" !in it }.map { it.removePrefix(Setting.UnlockCode.value + " ") }
        // Order matters here. The installation type and its Request=1 commit come first, then the
        // TC commit, then Reset, with Restart last.
        assertEquals(listOf(
            Setting.SendInstallationType.value + " " + Config.InstallationType.key + "=6",
            Setting.SendInstallationType.value + " " + Config.Request.key + "=1",
            Setting.SendInformationTC.value + " " + Config.Request.key + "=1",
            Setting.Reset.value, Setting.Restart.value), commands)
    }

    @Test
    fun aSendStartedWhileAPollRunsIsQueuedAndRunsWhenThePollEnds() {
        openConfig()
        field(R.id.subDesc).text = "Substation 3"
        tap(R.id.btnSend)
        // The unit stops answering, so the screen's next poll hangs with its call still ongoing.
        unit.unanswered = { true }
        val from = unit.commands.size
        // Waits until a poll has actually been sent and is still running.
        waitFor { home.isCallOngoing && unit.commands.size > from }
        // Answering No during the poll must queue the send, which the next assertion checks by
        // finding no writes.
        dialog(R.id.btnNo)!!.findViewById<View>(R.id.btnNo).tap()
        assertEquals(listOf<String>(), writes(from))
        // Once the unit answers again the poll ends, and the queued send runs on its own.
        unit.unanswered = { false }
        waitFor { message() == "Data sent successfully" }
        assertEquals("Substation 3", unit.config[Config.SubDesc.key])
    }

    @Test
    fun aWriteWhoseReplyIsLostIsSentAgainOnceAndTheSendReportedSent() {
        openConfig()
        field(R.id.subDesc).text = "Substation 4"
        val write = Setting.UnlockCode.value + " " + Setting.SendInformationTC.value + " " + Config.SubDesc.key + "=Substation 4"
        // Only the first copy of this write goes unanswered, because the count is 1 only then; the
        // resend is answered.
        unit.unanswered = { it == write && unit.commands.count { c -> c == write } == 1 }
        send()
        // Waits for whichever final message appears first.
        waitFor { message() == "Data sent successfully" || message() == "Failed to send data" }
        // Four more seconds pass, so any further resend or late failure message would have had
        // time to appear.
        val end = System.currentTimeMillis() + 4000
        waitFor { System.currentTimeMillis() > end }
        // Exactly two copies are sent: the lost one and a single retry.
        assertEquals(2, unit.commands.count { it == write })
        assertEquals("Data sent successfully", message())
        // No dialog other than the progress dialog is left showing, so no error was raised.
        assertNull(ShadowDialog.getShownDialogs().firstOrNull { it.isShowing && it != home.pbDialog })
    }
}
