/*
 * Tests the jobs that read a unit once it is connected: MCU config fields and the status bar, the
 * info screen and its LEDs, both reloads, reads resuming after a pause, a reload tapped during
 * retries, disconnect, and the dialog shown when the unit stops answering. Each test starts its
 * own McuUnit through withUnit, passing 318 or 106. withUnit closes the screens before the unit's
 * port closes. Calls to waitFor inside the class use the private member, which Kotlin picks over
 * the top-level waitFor in Screens.kt. That member advances the looper clock with real time and
 * runs one task per pass, so the info screen's self-reposting poll cannot hold up the wait.
 */
package com.veltania.connect3.ui

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.veltania.connect3.R
import com.veltania.connect3.device.McuUnit
import com.veltania.connect3.model.Config
import com.veltania.connect3.model.ErrorCode
import com.veltania.connect3.model.IpAddress
import com.veltania.connect3.model.PendingAction
import com.veltania.connect3.model.SensorTypeCode
import com.veltania.connect3.ui.screen.activity.HomeActivity
import com.veltania.connect3.ui.screen.activity.InfoActivity
import com.veltania.connect3.ui.screen.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The jobs that read a unit once connected: MCU config load, unit info, disconnect, forced log-out. */
@RunWith(RobolectricTestRunner::class)
class ReadUnitTest {

    /**
     * With inner, the lookup is made inside the row id, because rows reuse the same inner ids
     * (edtValue, tvTypeSelect and so on).
     */
    private fun Activity.view(id: Int, inner: Int? = null): View = findViewById<View>(id).let { if (inner == null) it else it.findViewById(inner) }

    /**
     * The cast throws a ClassCastException, failing the test, if the id is not a TextView.
     */
    private fun Activity.text(id: Int, inner: Int? = null) = (view(id, inner) as TextView).text.toString()

    /**
     * Returns the icon's current colour filter. assertEquals can compare it with color(), because
     * PorterDuffColorFilter compares by colour and mode.
     */
    private fun Activity.tint(id: Int, inner: Int? = null) = (view(id, inner) as ImageView).colorFilter

    /**
     * Like waitUntil, but runs the main looper one task at a time and lets its clock follow real time:
     * the info screen's status poll re-posts itself to the main looper, so it never goes idle.
     */
    private fun waitFor(seconds: Int = 20, done: () -> Boolean) {
        // The loop checks done() first, so a condition that already holds returns without touching
        // the looper.
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + seconds * 1000L
        var last = System.currentTimeMillis()
        while (!done()) {
            val now = System.currentTimeMillis()
            // The timeout is checked against wall-clock time, not the looper's clock.
            if (now > end) fail("timed out")
            // The shadow clock moves by the real time since the previous pass, so delayed posts
            // fall due as they would on a device. For example, 50 ms between passes advances the
            // clock by 50 ms.
            ShadowSystemClock.advanceBy(Duration.ofMillis(now - last))
            last = now
            // When nothing is due, sleeping 20 ms gives the background UDP threads time to reply.
            // Otherwise exactly one task runs, so done() is checked again between tasks.
            if (looper.isIdle) Thread.sleep(20) else looper.runOneTask()
        }
    }

    /**
     * Asserts that a click listener handled the click. Unlike tap(), it does not idle the looper,
     * and leaves the posted work to waitFor.
     */
    private fun View.click() = assertTrue(performClick())

    /**
     * Builds the filter the screens are expected to put on status icons: the colour resource
     * resolved through the application, in MULTIPLY mode.
     */
    private fun color(color: Int) = PorterDuffColorFilter(ContextCompat.getColor(RuntimeEnvironment.getApplication(), color), PorterDuff.Mode.MULTIPLY)

    /** Runs [job] against a started unit, then closes the screens it opened before the unit stops. */
    private fun withUnit(hardware: Int, job: (McuUnit) -> Unit) {
        // start() binds the unit's socket, so a unit left bound by an earlier test would make this
        // fail.
        val unit = McuUnit(hardware).start()
        try {
            job(unit)
        } finally {
            // Screens are closed first, so their polls stop before the port they send to closes;
            // finally makes this happen even when the job fails.
            closeScreens()
            unit.stop()
        }
    }

    /** The MCU config screen once its load has shown the unit's substation name. */
    private fun loaded(unit: McuUnit): HomeActivity {
        val home = connect(unit)
        // Waits for the unit's current SubDesc value (by default "Loopback test unit"), up to 90
        // s.
        waitFor(90) { home.text(R.id.subDesc, R.id.edtValue) == unit.config[Config.SubDesc.key] }
        return home
    }

    /** The info screen the toolbar's info icon opens. */
    private fun info(home: HomeActivity): InfoActivity {
        home.findViewById<View>(R.id.ivInfo).click()
        waitFor(90) { shadowOf(home).peekNextStartedActivity()?.component?.className == InfoActivity::class.java.name }
        // nextStartedActivity takes the intent that peekNextStartedActivity only looked at, and
        // open builds the screen from it and records it for closeScreens.
        return open(InfoActivity::class.java, shadowOf(home).nextStartedActivity)
    }

    @Test
    fun mcuConfigShowsTheUnitsConfigurationKeepsItsStatusCurrentAndReloadReadsItAgain() {
        withUnit(318) { unit ->
            val home = loaded(unit)
            // The subName row is expected to show the unit's SubAssertName value.
            assertEquals("Substation 1", home.text(R.id.subName, R.id.edtValue))
            assertEquals("PROJECT1", home.text(R.id.projectName, R.id.edtValue))
            // The stored codes are shown as labels: TimeSource 0 as "Data Center Time" and
            // ReportingPeriod 30 as "30 Minutes".
            assertEquals("Data Center Time", home.text(R.id.timeSource, R.id.tvTypeSelect))
            assertEquals("30 Minutes", home.text(R.id.period, R.id.tvTypeSelect))
            assertEquals("51.5074", home.text(R.id.latedit, R.id.edtValue))
            assertEquals("-0.1278", home.text(R.id.longedit, R.id.edtValue))
            // The leading zero of the stored "0500" is expected to survive.
            assertEquals("0500", home.text(R.id.transformerRating, R.id.edtValue))
            val feeders = listOf(R.id.feeder1, R.id.feeder2, R.id.feeder3, R.id.feeder4, R.id.feeder5, R.id.feeder6)
            assertEquals((1..6).map { "Feeder $it" }, feeders.map { home.text(it, R.id.edtFeederValue) })
            // Each feeder shows its Manifold and FeederActive flags as two digits. Feeder 1 has 0
            // and 1, which gives "01", and feeders 4 to 6 repeat the pattern of 1 to 3.
            assertEquals(listOf("01", "10", "00", "01", "10", "00"), feeders.map { home.text(it, R.id.tvSType) })
            assertEquals(List(6) { "400A" }, feeders.map { home.text(it, R.id.tvFuseRating) })
            // Signal 18 is expected to read "Strong (18)".
            assertEquals("Strong (18)", home.text(R.id.statusUnit, R.id.tvGSMSignalValue))
            // With the unit's gsm and dc at "1", the comms icon is green.
            assertEquals(color(R.color.flat_dark_green), home.tint(R.id.statusUnit, R.id.ivCommsStatus))

            // The poll keeps the status bar current.
            val time = home.text(R.id.statusUnit, R.id.tvTimeValue)
            // The unit stamps each status reply with the current time to the second, so the time
            // changing shows the poll read again.
            waitFor { home.text(R.id.statusUnit, R.id.tvTimeValue) != time }
            // Signal 7 and a dc status of "0" are changed on the unit only, and the poll has to
            // carry them to the screen.
            unit.signal = 7
            unit.dc = "0"
            waitFor { home.text(R.id.statusUnit, R.id.tvGSMSignalValue).endsWith("(7)") }
            // A dc status of "0" turns the comms icon yellow.
            waitFor { home.tint(R.id.statusUnit, R.id.ivCommsStatus) == color(R.color.flat_dark_yellow) }

            unit.config[Config.SubDesc.key] = "Reloaded unit"
            unit.config[Config.ProjectName.key] = "PROJECT2"
            unit.config[SensorTypeCode.Manifold1.value] = "1"
            unit.config[SensorTypeCode.FeederActive1.value] = "0"
            // The poll does not refresh configuration fields, so the old description stays until
            // Reload.
            assertEquals("Loopback test unit", home.text(R.id.subDesc, R.id.edtValue))
            // The Reload button is inside the loadSend row.
            home.findViewById<View>(R.id.loadSend).findViewById<View>(R.id.reload).click()
            waitFor(90) { home.text(R.id.subDesc, R.id.edtValue) == "Reloaded unit" }
            assertEquals("PROJECT2", home.text(R.id.projectName, R.id.edtValue))
            // Manifold1 "1" and FeederActive1 "0" now make feeder 1 read "10".
            assertEquals("10", home.text(R.id.feeder1, R.id.tvSType))
        }
    }

    @Test
    fun theInfoScreenShowsTheUnitAndReloadReadsItAgain() {
        withUnit(106) { unit ->
            val info = info(loaded(unit))
            // Comms data is checked first because the screen fills its fields as the replies come
            // in.
            waitFor { info.text(R.id.tvCommsData).isNotEmpty() }
            assertEquals("SSEN", info.text(R.id.tvDNONameData))
            // The unit stores the enum's key, and the screen is expected to show its value.
            assertEquals(IpAddress.GridKey_Data_Centre.value, info.text(R.id.tvIpAddressData))
            assertEquals("Example Mobile", info.text(R.id.tvSIMOPData))
            assertEquals("NB-IoT", info.text(R.id.tvCommsData))
            assertEquals("GK-MCU106", info.text(R.id.tvSWIdentityData))
            assertEquals("R01.05", info.text(R.id.tvSwRevisionData))
            assertEquals("00.010", info.text(R.id.tvICDVersionData))
            // The unit's SSID is shown as the provider name, alongside the "connected" text.
            assertEquals(unit.ssid, info.text(R.id.tvProviderName))
            assertEquals(info.getString(R.string.connected), info.text(R.id.tvProviderNameData))
            val green = color(R.color.flat_dark_green)
            // The four LEDs are green with the unit's default statuses of "1".
            assertEquals(listOf(green, green, green, green), listOf(R.id.ledNw, R.id.ledDC, R.id.ledSDCard, R.id.ledCommsStatus).map { info.tint(it) })

            unit.operator = "Other Mobile"
            unit.device[Config.CommsTechnology.key] = "7"
            // SDCardTest "0" is expected to turn the SD card LED red after reload, and comms
            // technology "7" to read "LTE CAT-M1" instead of "8"'s "NB-IoT".
            unit.info[Config.SDCardTest.key] = "0"
            info.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.reload).click()
            // The operator and the SD card LED are waited for together, up to 60 s.
            waitFor(60) { info.text(R.id.tvSIMOPData) == "Other Mobile" && info.tint(R.id.ledSDCard) == color(R.color.flat_dark_red) }
            // The comms text gets its own wait because it can update after the other fields.
            waitFor { info.text(R.id.tvCommsData) == "LTE CAT-M1" }
        }
    }

    /**
     * Counts the commands that name the CommsStatus key, which are the status reads the screen's
     * poll sends.
     */
    private fun McuUnit.statusReads() = commands.count { Config.CommsStatus.key in it }

    @Test
    fun theInfoScreenReadsTheUnitAgainAfterThePasswordScreen() {
        withUnit(106) { unit ->
            val info = info(loaded(unit))
            // Waits until the poll has read the status at least once before the screen is paused.
            waitFor(60) { unit.statusReads() > 0 }
            // The pause comes through the controller that open recorded, as when another screen
            // covers this one.
            val away = controllerOf(info).pause()
            val stopped = System.currentTimeMillis() + 5000
            // The looper keeps running during these 5 s, so anything the paused screen still posts
            // can run.
            waitFor { System.currentTimeMillis() > stopped }
            // The count is taken only after the pause, so the next wait proves a read made after
            // resume.
            val reads = unit.statusReads()
            away.resume()
            waitFor(30) { unit.statusReads() > reads }
        }
    }

    @Test
    fun aReloadTappedWhileTheStatusReadIsRetriedWaitsForIt() {
        withUnit(106) { unit ->
            val info = info(loaded(unit))
            waitFor(60) { unit.statusReads() > 0 }
            // The unit misses the next two status reads; the app's third try is answered.
            var held = 2
            // `held-- > 0` is true for the next two status reads (held 2 and then 1) and false
            // from the third on. Each held read is logged but gets no reply.
            unit.unanswered = { Config.CommsStatus.key in it && held-- > 0 }
            // held reaches 0 once the second read has been held back, while the app's third try is
            // still to come.
            waitFor(60) { held == 0 }
            // IpAddress reads are the ones the reload is expected to send, so they show when it
            // has run.
            val ipReads = { unit.commands.count { Config.IpAddress.key in it } }
            val before = ipReads()
            info.findViewById<View>(R.id.toolbar).findViewById<View>(R.id.reload).click()
            // A reload tapped while a retry is in flight is expected to be recorded as pending,
            // not sent at once.
            assertEquals(PendingAction.REFRESH_MCU_DATA, info.pendingAction)
            // No IpAddress read has gone out yet.
            assertEquals(before, ipReads())
            // Once the retried status read is answered, the pending reload goes out.
            waitFor(60) { ipReads() > before }
        }
    }

    @Test
    fun disconnectOnTheInfoScreenReturnsToTheLoginScreen() {
        withUnit(106) { unit ->
            val info = info(loaded(unit))
            info.findViewById<View>(R.id.btnDisconnect).click()
            // nextStartedActivity throws a NullPointerException, failing the test, if disconnect
            // started nothing.
            assertEquals(LoginActivity::class.java.name, shadowOf(info).nextStartedActivity.component?.className)
            assertTrue(info.isFinishing)
            // Disconnecting is also expected to turn Wi-Fi off.
            assertFalse(info.getSystemService(WifiManager::class.java).isWifiEnabled)
        }
    }

    @Test
    fun whenTheUnitStopsAnsweringTheErrorDialogShowsAndOkLogsOut() {
        withUnit(106) { unit ->
            val home = loaded(unit)
            // From now on the unit logs every command and answers none, so the app's retries all
            // fail.
            unit.unanswered = { true }
            // Walks the dialog's context through each ContextWrapper's baseContext until the
            // context is not a wrapper. A dialog belongs to home when home appears on that chain,
            // which filters out dialogs shown by other screens.
            val onHome = { d: Dialog -> generateSequence(d.context) { (it as? ContextWrapper)?.baseContext }.contains(home) }
            // ShadowDialog keeps every dialog shown in the test, so the wait also checks that
            // home's dialog is still showing.
            waitFor(60) { ShadowDialog.getShownDialogs().any { onHome(it) && it.isShowing } }
            val dialog = ShadowDialog.getShownDialogs().last(onHome)
            // The message begins with the max-retries text and may carry more after it.
            assertTrue(dialog.findViewById<TextView>(R.id.tvMessage).text.startsWith(ErrorCode.MAX_RETRIES_REACHED.message))
            // Confirming is expected to finish home and start the login screen.
            dialog.findViewById<View>(R.id.tvConfirm).click()
            assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
            assertTrue(home.isFinishing)
        }
    }
}
