/*
 * Tests how the app takes the phone's GPS position into the session, the home screen's position
 * fields, the info screen and a write to the unit. phoneAt puts a last known GPS fix into
 * Robolectric's LocationManager shadow, and the McuUnit rule starts a unit before each test and
 * stops it after. connect and openInfo drive the screens, and waitUntil runs the main looper until
 * replies from background threads have landed. The unit's stored position (51.5074, -0.1278)
 * differs from the phone's fix (52.2053, 0.1218), so each assertion shows which source filled a
 * field. @After closes every screen a test opened.
 */
package com.veltania.connect3.ui

import android.Manifest
import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.veltania.connect3.R
import com.veltania.connect3.data.location.LocationHelper
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.device.McuUnit
import com.veltania.connect3.model.Config
import com.veltania.connect3.ui.screen.activity.HomeActivity
import com.veltania.connect3.ui.screen.activity.InfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PhonePositionTest {

    /**
     * As a JUnit rule, the unit's before() starts it ahead of each test and after() stops it
     * afterwards, so every test gets a fresh unit with default values.
     */
    @get:Rule
    val unit = McuUnit(318)

    /**
     * Both getters are evaluated on every use, so each call reaches the application and the
     * LocationManager shadow of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val gps get() = shadowOf(app.getSystemService(LocationManager::class.java))

    /**
     * Only latitude and longitude are set on the fix; every test that wants a position calls this
     * before the screen reads it.
     */
    private fun phoneAt(latitude: Double, longitude: Double) = gps.setLastKnownLocation(
        LocationManager.GPS_PROVIDER,
        Location(LocationManager.GPS_PROVIDER).also { it.latitude = latitude; it.longitude = longitude })

    /**
     * Each row on the screen holds an EditText with the id edtValue, so the outer id picks the row
     * and edtValue picks its input.
     */
    private fun HomeActivity.field(id: Int) = findViewById<View>(id).findViewById<EditText>(R.id.edtValue)
    /**
     * The box is the cbRem CheckBox inside the autocheck row.
     */
    private val HomeActivity.autoUpdate get() = findViewById<View>(R.id.autocheck).findViewById<CheckBox>(R.id.cbRem)
    /** The message the screen's own snackbar shows (helper/customSnackBar), if any. */
    private fun Activity.message() = findViewById<TextView>(R.id.snackBar).takeIf { it.isShown }?.text?.toString()

    /** A tap on the auto update box (it has no click listener of its own, so View.tap() won't do). */
    private fun HomeActivity.tapAutoUpdate() {
        // performClick toggles the box and runs its change listener.
        autoUpdate.performClick()
        // Idling runs the work the listener posted, so the fields are up to date before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Gives [latitude, longitude] as shown, to compare with two-item lists.
     */
    private fun HomeActivity.position() = listOf(field(R.id.latedit).text.toString(), field(R.id.longedit).text.toString())

    /** Waits until MCU config shows the unit's configuration (its transformer rating is the last it fills in). */
    private fun loaded(home: HomeActivity) = waitUntil(90) { home.field(R.id.transformerRating).text.isNotEmpty() }

    /** Taps the toolbar's info button: the unit info screen it opens once MCU config has loaded. */
    private fun openInfo(home: HomeActivity): InfoActivity {
        // Tapping fires the click listener and idles the looper once, but the screen may open only
        // after replies have arrived, so the next line waits.
        home.findViewById<View>(R.id.ivInfo).tap()
        // peekNextStartedActivity leaves the intent queued. The wait lasts up to 90 s, until that
        // intent targets InfoActivity.
        waitUntil(90) { shadowOf(home).peekNextStartedActivity()?.component?.className == InfoActivity::class.java.name }
        // nextStartedActivity takes the intent off the queue, and open builds the screen from it
        // and records it so that closeScreens destroys it.
        return open(InfoActivity::class.java, shadowOf(home).nextStartedActivity)
    }

    @After
    fun leave() = closeScreens()

    /** Whether [activity] asked to turn GPS on: the phone's location settings, opened for request 102 (taken off the queue). */
    private fun askedToTurnGpsOn(activity: Activity) = shadowOf(activity).lastIntentSenderRequest?.requestCode == 102 &&
        shadowOf(app).nextStartedActivity?.action == Settings.ACTION_LOCATION_SOURCE_SETTINGS

    @Test
    fun homeTakesThePhonesPositionAndTheInfoScreenShowsIt() {
        // The fix is set before connecting, so it is already there when the home screen first asks
        // for a position.
        phoneAt(52.2053, 0.1218)
        val home = connect(unit)
        // Exact Double equality holds because the session is expected to receive the same values
        // that phoneAt set.
        waitUntil { SessionManager.latitude == 52.2053 && SessionManager.longitude == 0.1218 }
        val info = openInfo(home)
        // The info screen is expected to show the stored number as it is, so 52.2053 stays
        // "52.2053".
        assertEquals("52.2053", info.findViewById<TextView>(R.id.tvLatitudeData).text.toString())
        assertEquals("0.1218", info.findViewById<TextView>(R.id.tvLongitudeData).text.toString())
    }

    @Test
    fun thePositionIsTakenOnceLocationIsAllowedInThePermissionDialog() {
        val location = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Both location permissions are denied, so the helper cannot read the fix when it is
        // created.
        shadowOf(app).denyPermissions(*location)
        // SessionManager keeps its values between tests in the same process, so a 52.2053 left by
        // an earlier test would let the final wait pass at once; resetting it to 0.0 prevents
        // that.
        SessionManager.latitude = 0.0
        phoneAt(52.2053, 0.1218)
        // A bare Activity is enough here; it is passed as both of LocationHelper's first two
        // arguments.
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The callback overrides nothing, which compiles only because every member of
        // LocationCallBack has a default body.
        val helper = LocationHelper(screen, screen, object : LocationHelper.LocationCallBack {})
        // A delta of 0.0 makes this an exact check that the denial kept the position from being
        // taken.
        assertEquals(0.0, SessionManager.latitude, 0.0)
        // The grant comes before the result so that a fresh permission check inside the helper
        // also passes.
        shadowOf(app).grantPermissions(*location)
        // Request code 101 is delivered with both results 0 (PackageManager.PERMISSION_GRANTED),
        // as the system would after the user allowed location.
        helper.onPermissionResult(101, location, intArrayOf(0, 0))
        waitUntil { SessionManager.latitude == 52.2053 && SessionManager.longitude == 0.1218 }
    }

    @Test
    fun withGpsOffHomeAsksToTurnItOnAndWithoutAPositionTheInfoScreenSaysSo() {
        val home = connect(unit)
        // GPS is switched off after the screen has connected, so the home screen sees the provider
        // go off while it is running.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        // The check reads and removes the Settings intent, so a later request has to start a new
        // one.
        waitUntil { askedToTurnGpsOn(home) }
        // RESULT_CANCELED for request 102 acts as the user leaving the location settings without
        // turning GPS on.
        shadowOf(home).callOnActivityResult(102, Activity.RESULT_CANCELED, null)
        // message() gives null when the snackbar is hidden, so this also checks that the message
        // is visible.
        assertEquals(app.getString(R.string.no_location_data_msg), home.message())
        // The info screen opened afterwards is expected to show the same no-position message.
        assertEquals(app.getString(R.string.no_location_data_msg), openInfo(home).message())

        // The user turns GPS on in the location settings and comes back.
        phoneAt(52.2053, 0.1218)
        // The fix and the enabled provider are both in place before RESULT_OK is delivered, so the
        // home screen finds a position when it handles the result.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // RESULT_OK for request 102 acts as the user coming back from the location settings with
        // GPS on.
        shadowOf(home).callOnActivityResult(102, Activity.RESULT_OK, null)
        // Reaching these values shows the home screen asked for a position again after the result.
        waitUntil { SessionManager.latitude == 52.2053 && SessionManager.longitude == 0.1218 }
    }

    @Test
    fun autoUpdateFillsInThePhonesPositionAndSendWritesItToTheUnit() {
        phoneAt(52.2053, 0.1218)
        val home = connect(unit)
        loaded(home)
        // After the load, the fields hold the unit's stored position, not the phone's, because
        // auto update starts unticked.
        assertEquals(listOf("51.5074", "-0.1278"), home.position())
        home.tapAutoUpdate()
        // Ticking the box replaces both fields with the phone's fix.
        assertEquals(listOf("52.2053", "0.1218"), home.position())
        // With auto update on, both fields are expected to be read-only.
        assertFalse(home.field(R.id.latedit).isEnabled || home.field(R.id.longedit).isEnabled)
        home.tapAutoUpdate()
        // Unticking brings back the unit's stored values rather than keeping the phone's.
        assertEquals(listOf("51.5074", "-0.1278"), home.position())
        assertTrue(home.field(R.id.latedit).isEnabled && home.field(R.id.longedit).isEnabled)

        // The box is ticked again so that the phone's position is what Send writes.
        home.tapAutoUpdate()
        home.findViewById<View>(R.id.btnSend).tap()
        // The test taps btnNo on the dialog Send opens and still expects the write, so that button
        // does not cancel this send.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnNo).tap()
        // The unit stores whatever a `<key>=<value>` write carries, so its config shows the values
        // the app sent; the wait lasts up to 90 s.
        waitUntil(90) { unit.config[Config.Latitude.key] == "52.2053" && unit.config[Config.Longitude.key] == "0.1218" }
    }

    @Test
    fun autoUpdateStaysOffWithoutAPositionAndAsksToTurnGpsOnWhenItIsOff() {
        // This test sets no fix, so the phone has no last known position.
        val home = connect(unit)
        loaded(home)
        home.tapAutoUpdate()
        // Without a position, the tick is expected to be undone at once.
        assertFalse(home.autoUpdate.isChecked)
        assertEquals(app.getString(R.string.no_location_data_msg), home.message())
        // The fields keep the unit's stored values.
        assertEquals(listOf("51.5074", "-0.1278"), home.position())

        // Home asks to turn GPS on as soon as it goes off; the box asks again when ticked.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        // The home screen is expected to ask on its own once GPS goes off, before the box is
        // touched.
        waitUntil { askedToTurnGpsOn(home) }
        // The request is kept so that the next check can compare by reference.
        val homeAsked = shadowOf(home).lastIntentSenderRequest
        home.tapAutoUpdate()
        assertFalse(home.autoUpdate.isChecked)
        // `!==` proves ticking the box made a new request rather than leaving the home screen's
        // request in place, and askedToTurnGpsOn needs a second Settings intent because the first
        // call already took the earlier one off the queue.
        assertTrue(shadowOf(home).lastIntentSenderRequest !== homeAsked && askedToTurnGpsOn(home))
    }
}
