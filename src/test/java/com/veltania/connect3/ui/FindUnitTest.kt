/*
 * Exercises the login screen's ways of finding a unit (Wi-Fi scan, selection list, QR label and
 * joining the unit's network) through Robolectric shadows of the Wi-Fi, location, permission and
 * connectivity services. Each test first sets the phone's state: scan results, GPS, the joined
 * network and granted permissions. It then taps through the screens and reads what they show or
 * start. Screens started for a result are built separately and their results are handed back by
 * hand. Helper extensions answer the permission dialog, pull the list to refresh and scan a
 * generated QR image.
 */
package com.veltania.connect3.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.veltania.connect3.BuildConfig
import com.veltania.connect3.R
import com.veltania.connect3.data.session.SessionManager
import com.veltania.connect3.helper.generatePassword
import com.veltania.connect3.start.Phone
import com.veltania.connect3.ui.screen.activity.HomeActivity
import com.veltania.connect3.ui.screen.activity.LoginActivity
import com.veltania.connect3.ui.screen.activity.ScannerActivity
import com.veltania.connect3.ui.screen.activity.SelectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** Finding a unit: the Wi-Fi scan, the selection list, the QR label, joining its network, the data centre. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FindUnitTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val wifi get() = app.getSystemService(WifiManager::class.java)

    /**
     * Each call replaces the whole scan result list with networks of exactly these names.
     */
    private fun scanFinds(vararg ssids: String) =
        shadowOf(wifi).setScanResults(ssids.map { ScanResult().apply { SSID = it } })

    private fun setGps(on: Boolean) =
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, on)

    /**
     * setup runs create, start and resume, so the screen's launch-time permission request has
     * already been made when this returns.
     */
    private fun launch() = Robolectric.buildActivity(LoginActivity::class.java).setup()

    private fun logIn(login: ActivityController<LoginActivity> = launch()): ActivityController<LoginActivity> {
        login.get().findViewById<EditText>(R.id.edtPassword).setText(BuildConfig.GridKey_TEAM_PSWD)
        login.get().findViewById<View>(R.id.btnAuth).tap()
        return login
    }

    private val LoginActivity.unitName get() = findViewById<TextView>(R.id.tvWifiHint).text.toString()

    /** The user answers the phone's permission dialog: [grant], or deny ([again]: may be asked again). */
    private fun ActivityController<LoginActivity>.answerPermissions(grant: Boolean, again: Boolean = true) {
        // Answers the last request the screen made, so this must be called after the action that
        // triggers that request.
        val asked = shadowOf(get()).lastRequestedPermission
        for (permission in asked.requestedPermissions) {
            if (grant) shadowOf(app).grantPermissions(permission) else shadowOf(app).denyPermissions(permission)
            // The rationale flag tells a plain denial (true) apart from a permanent one (false).
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permission, again)
        }
        // These extras and the "@android:requestPermissions:" key are the form the framework uses
        // to deliver a permission request's outcome to the activity; 0 and -1 are
        // PERMISSION_GRANTED and PERMISSION_DENIED.
        val answer = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.requestedPermissions.size) { if (grant) 0 else -1 })
        shadowOf(get()).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, answer)
        // Idling the main looper runs the callbacks that the result posts before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun afterLogInTheAppAsksForPermissionsAndGpsThenShowsTheFirstMcuNetworkAndRefreshScansAgain() {
        // Home is not an MCU network, so the first MCU name in scan order, the 318, is the one
        // shown.
        scanFinds("Home", "MCU_000000000318", "MCU_000000000106")
        val login = launch()
        // The launch-time request is denied, logging in asks again, and granting that second
        // request lets the scan run.
        login.answerPermissions(grant = false)
        logIn(login)
        login.answerPermissions(grant = true)
        waitUntil { login.get().unitName == "MCU_000000000318" }

        setGps(false)
        scanFinds("MCU_000000000777")
        login.get().findViewById<View>(R.id.ivRefresh).tap()
        // With GPS off, refresh asks for GPS to be turned on through an intent sender with request
        // code 102 instead of scanning.
        val askGps = shadowOf(login.get()).lastIntentSenderRequest
        assertEquals(102, askGps.requestCode)
        login.pause()
        setGps(true)
        shadowOf(login.get()).callOnActivityResult(askGps.requestCode, Activity.RESULT_OK, null)
        login.resume()
        waitUntil { login.get().unitName == "MCU_000000000777" }

        // After a refresh, the joined MCU network takes precedence over the scanned 777.
        Phone.joinNetwork("MCU_000000000106")
        login.get().findViewById<View>(R.id.ivRefresh).tap()
        waitUntil { login.get().unitName == "MCU_000000000106" }
    }

    @Test
    fun deniedPermissionsGiveTheMessageAndPermanentlyDeniedOnesTheSettingsDialog() {
        val login = launch()
        login.answerPermissions(grant = false)
        logIn(login)
        login.answerPermissions(grant = false)
        // A plain denial only shows this message.
        assertEquals(login.get().getString(R.string.permission_denied), login.get().snackbar())

        login.get().findViewById<View>(R.id.ivRefresh).tap()
        // Denying with the rationale flag false counts as a permanent denial and brings up the
        // settings dialog instead.
        login.answerPermissions(grant = false, again = false)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(texts(dialog.window!!.decorView).contains(login.get().getString(R.string.permission_permanently_denied)))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).tap()
        // Started intents are taken one at a time until the settings one appears; if none matches,
        // the sequence ends at null and first throws.
        val settings = generateSequence { shadowOf(login.get()).nextStartedActivity }
            .first { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        assertEquals(Uri.fromParts("package", app.packageName, null), settings.data)
    }

    /** Pulls the list down. Robolectric does not run the spinner's animation (its issue 5375), whose end starts the refresh. */
    private fun pullToRefresh(swipe: SwipeRefreshLayout) {
        // All the events share one down time, and their event times grow as the finger moves from
        // y 10 to y 600 in 20-pixel steps.
        val t = SystemClock.uptimeMillis()
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 10f, 0))
        for (y in 20..600 step 20) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100f, y.toFloat(), 0))
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100f, 600f, 0))
        // The listener is private and found by its field name, so a rename inside the library
        // breaks this helper.
        val spinnerEnd = SwipeRefreshLayout::class.java.getDeclaredField("mRefreshListener").apply { isAccessible = true }
        (spinnerEnd.get(swipe) as Animation.AnimationListener).onAnimationEnd(null)
    }

    @Test
    fun theSelectionListShowsRememberedScannedAndDemoUnitsAndTheTappedOneGoesToLogin() {
        Phone.joinNetwork("MCU_000000000318")
        // Home is dropped and the duplicate 106 appears once, so the list ends up with five rows:
        // one remembered, two scanned and two demos.
        scanFinds("Home", "MCU_000000000318", "MCU_000000000106", "MCU_000000000106")
        // A remembered network is listed even though the scan does not see it.
        SessionManager.connectedWifiList = setOf("MCU_000000000999")
        val login = logIn().get()
        login.findViewById<View>(R.id.ivDropDown).tap()
        val toSelection = shadowOf(login).nextStartedActivityForResult
        val selection = Robolectric.buildActivity(SelectionActivity::class.java, toSelection.intent).setup().get()
        val list = selection.findViewById<RecyclerView>(R.id.rvWifiSelection)
        waitUntil { texts(list).size == 5 }
        assertEquals(setOf("MCU_000000000999", "MCU_000000000318", "MCU_000000000106", "Demo_MCU106", "Demo_MCU318"), texts(list).toSet())
        val rows = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvWifiName) }
        // Index 2 of the relative drawables is the end drawable, and only the joined network's row
        // has one.
        assertEquals(listOf("MCU_000000000318"), rows.filter { it.compoundDrawablesRelative[2] != null }.map { it.text.toString() })

        scanFinds("MCU_000000000777")
        pullToRefresh(selection.findViewById(R.id.swipeRefresh))
        waitUntil { texts(list).contains("MCU_000000000777") }
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains("MCU_000000000777") }.tap()
        assertTrue(selection.isFinishing)
        // Tapping the row finishes the selection screen; its result is handed to login, which then
        // shows the name.
        shadowOf(login).receiveResult(toSelection.intent, shadowOf(selection).resultCode, shadowOf(selection).resultIntent)
        assertEquals("MCU_000000000777", login.unitName)
    }

    /** A temporary PNG of a QR code holding [text], for the camera stand-in. */
    private fun qrImage(text: String): String {
        // The 300 by 300 matrix is painted pixel by pixel, black where a bit is set and white
        // elsewhere.
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val image = BufferedImage(code.width, code.height, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until code.width) for (y in 0 until code.height) image.setRGB(x, y, if (code[x, y]) 0 else 0xFFFFFF)
        // The file is deleted when the JVM exits.
        return File.createTempFile("label", ".png").apply { deleteOnExit(); ImageIO.write(image, "png", this) }.path
    }

    private fun LoginActivity.scan(label: String): ScannerActivity {
        // The scanner screen takes the image path from this property.
        System.setProperty("scanner.qr.image", qrImage(label))
        findViewById<View>(R.id.ivCamera).tap()
        val toScanner = shadowOf(this).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, toScanner.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Only a scanner that has finished, by accepting the label, has a result to pass back; a
        // rejected label leaves it open.
        if (scanner.isFinishing) shadowOf(this).receiveResult(toScanner.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        return scanner
    }

    @Test
    fun aScannedLabelPutsTheSerialInTheNameFieldAndAFullLabelShowsItsData() {
        Phone.joinNetwork("Home")
        val login = logIn().get()
        try {
            // A bare serial goes into the name field unchanged.
            login.scan("GK0123456789")
            assertEquals("GK0123456789", login.unitName)
            // Dismissed so that the next getLatestDialog call finds the dialog the full label
            // opens.
            ShadowDialog.getLatestDialog()?.dismiss()

            login.scan("MCU Serial Number: GK0000000318, Customer Code: WPD, Project Code: P-7, Hardware Standard: WPD_PREM")
            assertEquals("GK0000000318", login.unitName)
            val data = ShadowDialog.getLatestDialog()
            assertTrue(data.isShowing)
            // Each field is shown with a leading space, and the customer code and hardware
            // standard appear as the app maps them, not as they are written on the label.
            assertEquals(listOf(" GK0000000318", " NGED", " P-7", " NGEDPREM"),
                listOf(R.id.tvSerialNumber, R.id.tvCustomerCode, R.id.tvProjectCode, R.id.tvHardwareStandard).map { data.findViewById<TextView>(it).text.toString() })

            val scanner = login.scan("not a unit label")
            // A label in any other form keeps the scanner open and shows its message there.
            assertTrue(!scanner.isFinishing)
            assertEquals(login.getString(R.string.invalid_qr_code), scanner.findViewById<TextView>(R.id.snackBar).text.toString())
        } finally {
            // Cleared so that later tests do not scan this image.
            System.clearProperty("scanner.qr.image")
        }
    }

    @Test
    fun allowingTheCameraInThePermissionDialogStartsOneScanner() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java).setup().get()
        // With the camera denied, no scanner view is added.
        assertEquals(0, scanner.findViewById<ViewGroup>(R.id.llQrCode).childCount)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The result arrives under request code 105; granting adds exactly one scanner view, not a
        // second.
        scanner.onRequestPermissionsResult(105, arrayOf(Manifest.permission.CAMERA), intArrayOf(0))
        assertEquals(1, scanner.findViewById<ViewGroup>(R.id.llQrCode).childCount)
    }

    private fun Dialog.password() = findViewById<TextView>(R.id.tvPassword).text.toString()

    @Test
    fun connectingToAUnitThePhoneIsNotOnJoinsItsNetworkWithItsPasswordAndRemembersIt() {
        Phone.joinNetwork("Home")
        val login = logIn().get()
        login.findViewById<TextView>(R.id.tvWifiHint).text = "MCU_0318"
        login.findViewById<View>(R.id.btnConnect).tap()
        // A name of the wrong form is refused before any network is requested.
        assertEquals(login.getString(R.string.invalid_mcu_device_err), login.snackbar())

        val unit = "MCU_000000000318"
        login.findViewById<TextView>(R.id.tvWifiHint).text = unit
        login.findViewById<View>(R.id.btnConnect).tap()
        // single() requires exactly one suggestion: the unit's SSID with the password that
        // generatePassword derives from that SSID.
        val asked = wifi.networkSuggestions.single()
        assertEquals(unit to unit.generatePassword(), asked.ssid to asked.passphrase)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(unit.generatePassword(), dialog.password())
        // Tapping the password opens the Wi-Fi settings, where the network can be joined by hand.
        dialog.findViewById<View>(R.id.tvPassword).tap()
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(login).nextStartedActivity.action)

        login.findViewById<View>(R.id.btnConnect).tap()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // Every registered network callback is told the active network is available, which reports
        // the unit's network as joined.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        ShadowDialog.getLatestDialog().dismiss()
        // The dialog is dismissed and the looper idled before the test checks that the home screen
        // was started.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(HomeActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        // A fresh login's selection list includes the unit, so a successful connection is
        // remembered.
        val next = logIn().get()
        next.findViewById<View>(R.id.ivDropDown).tap()
        val selection = Robolectric.buildActivity(SelectionActivity::class.java, shadowOf(next).nextStartedActivityForResult.intent).setup().get()
        waitUntil { texts(selection.findViewById(R.id.rvWifiSelection)).contains(unit) }
    }

    @Test
    fun theDataCentreButtonOpensTheDataCentreInTheBrowser() {
        Phone.joinNetwork("Home")
        val login = logIn().get()
        login.findViewById<View>(R.id.btnDataCenter).tap()
        // The data centre button starts a plain view intent for the configured address.
        val browser = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://datacenter.example/", browser.dataString)
    }
}
