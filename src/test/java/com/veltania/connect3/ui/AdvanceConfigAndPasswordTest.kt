/*
 * Drives the Advanced Config tab and the Wi-Fi password change against an McuUnit with hardware
 * 318. It checks both what the screens show and exactly which commands reach the unit. gate and
 * advanceConfig connect and store the home screen in home, and send then waits on that screen's
 * isCallOngoing flag. Because the tab polls the unit, each command is sent only once the previous
 * poll's INFORMATION read is back and no call is running, so each reply can be matched to its
 * command. Writes are picked out of the unit's command log by the unlock-code prefix.
 */
package com.veltania.connect3.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.veltania.connect3.BuildConfig
import com.veltania.connect3.R
import com.veltania.connect3.device.McuUnit
import com.veltania.connect3.helper.sensorFuseRatingValue
import com.veltania.connect3.model.Config
import com.veltania.connect3.model.Setting
import com.veltania.connect3.ui.screen.activity.AdminPasswordActivity
import com.veltania.connect3.ui.screen.activity.ChangeDevicePasswordActivity
import com.veltania.connect3.ui.screen.activity.HomeActivity
import com.veltania.connect3.ui.screen.activity.InfoActivity
import com.veltania.connect3.ui.screen.activity.LoginActivity
import com.veltania.connect3.ui.screen.fragment.AdvanceConfigFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdvanceConfigAndPasswordTest {

    /**
     * JUnit applies the rule around every test method.
     */
    @get:Rule val unit = McuUnit(318)

    /**
     * The prefix of a DEVCONFIG command and the exact restart command, built the same way the app
     * sends them: unlock code, one space, then the group.
     */
    private val devconfig = Setting.UnlockCode.value + " " + Setting.DeviceConfigTC.value
    private val restart = Setting.UnlockCode.value + " " + Setting.Restart.value
    /**
     * && binds tighter than ||, so this keeps DEVCONFIG commands that contain "=", which are
     * writes, plus the bare restart; a read such as "<unlock> DEVCONFIG <key>?" is dropped.
     */
    private fun writes() = unit.commands.filter { it.startsWith(devconfig) && "=" in it || it == restart }

    /**
     * Set by gate and advanceConfig; send dereferences it, so send works only after one of them
     * has run.
     */
    private var home: HomeActivity? = null

    @After fun leave() = closeScreens()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Follows the screen [from] started to the next one. */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        // Waits until the start is recorded, then consumes it, so a later call sees only newer
        // starts; a start of the wrong screen fails the class check.
        waitUntil { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return open(type, intent)
    }

    /** Connected, once the home screen has loaded the unit: the info screen's administrator gate. */
    private fun gate(): AdminPasswordActivity {
        val home = connect(unit).also { this.home = it }
        // Waits for the home screen's first load to finish before tapping anything.
        waitUntil(60) { !home.isCallOngoing }
        home.findViewById<View>(R.id.ivInfo).tap()
        val info = next(home, InfoActivity::class.java)
        info.findViewById<View>(R.id.btnChangePassword).tap()
        return next(info, AdminPasswordActivity::class.java)
    }

    private fun AdminPasswordActivity.submit(password: String) {
        findViewById<EditText>(R.id.edtAdminPassword).setText(password)
        findViewById<View>(R.id.btnSubmit).tap()
    }

    /** Connected, the Advanced Config tab once its first poll is back. */
    private fun advanceConfig(): View {
        val home = connect(unit).also { this.home = it }
        waitUntil(60) { !home.isCallOngoing }
        // Commands logged before the tab opens are skipped, so INFORMATION reads from the home
        // screen's own load do not count as the tab's first poll.
        val from = unit.commands.size
        home.findViewById<View>(R.id.llAdvanceconfig).tap()
        waitUntil { home.supportFragmentManager.findFragmentById(R.id.container) is AdvanceConfigFragment }
        // The screen reads the DNO name and IP address, then polls; a send runs alone once that first poll is back.
        waitUntil(30) { unit.commands.drop(from).any { Setting.InformationTC.value in it } }
        waitUntil { !home.isCallOngoing }
        return home.supportFragmentManager.findFragmentById(R.id.container)!!.requireView()
    }

    /** Sends [command] and waits for [reply], then for the poll the reply restarts, so the next send runs alone. */
    private fun View.send(command: String, reply: () -> Boolean) {
        findViewById<View>(R.id.cmd).findViewById<EditText>(R.id.edtValue).setText(command)
        findViewById<View>(R.id.btnSend).tap()
        waitFor(done = reply)
        // The last match is taken, so a command sent earlier in the same test cannot satisfy the
        // wait for the next poll.
        val sent = unit.commands.indexOfLast { command in it }
        waitUntil(30) { unit.commands.drop(sent + 1).any { Setting.InformationTC.value in it } }
        waitUntil { !home!!.isCallOngoing }
    }

    @Test
    fun anAdvanceCommandShowsTheUnitsReplyAndAFuseRatingWriteIsStored() {
        val screen = advanceConfig()
        val home = home!!
        val command = screen.findViewById<View>(R.id.cmd).findViewById<EditText>(R.id.edtValue)
        val response = screen.findViewById<TextView>(R.id.tv_resp_greybox)

        // With the command field still empty, tapping Send shows only the invalid-command message.
        screen.findViewById<View>(R.id.btnSend).tap()
        assertEquals(home.getString(R.string.invalid_command_request_err), home.text(R.id.snackBar))

        // A read is the group, a space, the key and "?"; the unit answers with key=value, here 0.
        screen.send("${Setting.DeviceConfigTC.value} ${Config.TimeSource.key}?") { response.text.trim() == "${Config.TimeSource.key}=0" }

        screen.send("${Setting.FuseRating.value} 00202=315") { response.text.trim() == "00202=315" }
        // The write reaches the unit's store and, through the reply reader, slot 0 of
        // sensorFuseRatingValue, since code 00202 maps to that slot.
        assertEquals("315", unit[Setting.FuseRating, "00202"])
        assertEquals(315, sensorFuseRatingValue[0])

        // An unknown group ends in the invalid-response text rather than a raw reply.
        screen.send("NOSUCHGROUP 00049?") { response.text.toString() == home.getString(R.string.invalid_response) }

        screen.send(Setting.Restart.value) { response.text.trim() == "OK" }

        screen.findViewById<View>(R.id.btnClear).tap()
        assertEquals("", command.text.toString())
        assertEquals("", response.text.toString())
    }

    /**
     * Poll timers show up as live threads named AdvanceConfig; other tests in the same JVM may
     * have left some, so callers compare against an earlier snapshot.
     */
    private fun pollTimers() = Thread.getAllStackTraces().keys.filter { it.name == "AdvanceConfig" && it.isAlive }.toSet()

    @Test
    fun aReplyThatArrivesWhileTheScreenIsAwayLeavesOnePollRunning() {
        val before = pollTimers()
        val screen = advanceConfig()
        val response = screen.findViewById<TextView>(R.id.tv_resp_greybox)
        // The unit misses the first read, so its reply comes on the retry, once the screen has gone.
        var held = 1
        // held goes from 1 to 0 on the first match, so only the first TimeSource read goes
        // unanswered and the retry gets its reply.
        unit.unanswered = { "${Config.TimeSource.key}?" in it && held-- > 0 }
        screen.findViewById<View>(R.id.cmd).findViewById<EditText>(R.id.edtValue).setText("${Setting.DeviceConfigTC.value} ${Config.TimeSource.key}?")
        screen.findViewById<View>(R.id.btnSend).tap()
        // pause() hands back the controller, so the same screen can be resumed below.
        val away = controllerOf(home!!).pause()
        waitFor { response.text.trim() == "${Config.TimeSource.key}=0" }

        // Back on the screen, its opening chain starts the poll again.
        away.resume()
        // Three seconds of wall time give any duplicate poll the chance to start before the
        // threads are counted.
        val settled = System.currentTimeMillis() + 3000
        waitFor { System.currentTimeMillis() > settled }
        // Exactly one new live timer: the reply that arrived while paused must not leave a second
        // poll running beside the one that resume starts.
        assertEquals(1, (pollTimers() - before).size)
    }

    @Test
    fun theWifiPasswordChangesBehindTheAdministratorGateAndTheAppReturnsToLogin() {
        val gate = gate()
        // Neither an empty entry nor the login team password opens the next screen; each attempt
        // only shows its message.
        for ((typed, message) in listOf("" to R.string.err_admin_password_req_msg,
            BuildConfig.GridKey_TEAM_PSWD to R.string.err_incorrect_admin_password_msg)) {
            gate.submit(typed)
            assertEquals(gate.getString(message), gate.text(R.id.snackBar))
            assertNull(shadowOf(gate).peekNextStartedActivity())
        }
        // The gate's own password opens the change screen.
        gate.submit("GKPWSET")
        val change = next(gate, ChangeDevicePasswordActivity::class.java)

        fun type(new: String, again: String) {
            change.findViewById<EditText>(R.id.edtNewPassword).setText(new)
            change.findViewById<EditText>(R.id.edtConfirmPassword).setText(again)
            change.findViewById<View>(R.id.btnChangePassword).tap()
        }
        // Lengths of 7 and 13 are rejected, while the 10-character NewPass123 passes the length
        // check and only then fails on a missing or different confirmation.
        for ((new, again, message) in listOf(
            Triple("", "", R.string.err_new_password_req_msg),
            Triple("Short12", "Short12", R.string.err_invalid_password_msg),
            Triple("FarTooLong123", "FarTooLong123", R.string.err_invalid_password_msg),
            Triple("NewPass123", "", R.string.err_reenter_password_msg),
            Triple("NewPass123", "NewPass124", R.string.err_password_mismatch_msg),
        )) {
            type(new, again)
            assertEquals(change.getString(message), change.text(R.id.snackBar))
        }
        // None of the rejected attempts may have written anything to the unit.
        assertEquals(emptyList<String>(), writes())

        type("NewPass123", "NewPass123")
        waitUntil { restart in unit.commands }
        val write = { key: Config, value: String -> "$devconfig ${key.key}=$value" }
        // The WiFiAP, SSID and new password writes are compared as a set, so their order is free,
        // but Request=1 and then the restart must come last, in that order.
        assertEquals(setOf(write(Config.WiFiAP, "1"), write(Config.SSID, unit.ssid), write(Config.NewPassword, "NewPass123")),
            writes().dropLast(2).toSet())
        assertEquals(listOf(write(Config.Request, "1"), restart), writes().takeLast(2))
        assertEquals("NewPass123", unit[Setting.DeviceConfigTC, Config.NewPassword.key])

        // The restart dialog appears asynchronously, so the test waits until its confirm button is
        // shown.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View?>(R.id.tvConfirm)?.isShown == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(change.getString(R.string.device_password_change_restart_device_msg), dialog.findViewById<TextView>(R.id.tvMessage).text.toString())
        dialog.findViewById<View>(R.id.tvConfirm).tap()
        // Confirming starts the login screen and finishes the change screen.
        assertEquals(LoginActivity::class.java.name, shadowOf(change).nextStartedActivity.component!!.className)
        assertTrue(change.isFinishing)
    }

    @Test
    fun setDefaultPasswordSendsTheDefaultPasswordCommand() {
        // The change screen is opened directly, with no connection and no gate.
        val change = open(ChangeDevicePasswordActivity::class.java)
        change.findViewById<View>(R.id.btnSetDefaultPassword).tap()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View?>(R.id.tvConfirm)?.isShown == true }
        // The default path turns the access point flag to 0 and writes no SSID or password, then
        // sends Request=1 and the restart, in this order.
        assertEquals(listOf("$devconfig ${Config.WiFiAP.key}=0", "$devconfig ${Config.Request.key}=1", restart), writes())
    }
}
