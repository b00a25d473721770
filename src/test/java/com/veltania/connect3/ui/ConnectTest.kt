/*
 * Provides connect, the shared path tests use to log in on a unit's Wi-Fi and reach its home
 * screen, and checks that connecting to a 318 and to a 106 identifies each one correctly.
 */
package com.veltania.connect3.ui

import android.view.View
import android.widget.TextView
import com.veltania.connect3.BuildConfig
import com.veltania.connect3.GridKeyApp
import com.veltania.connect3.R
import com.veltania.connect3.device.McuUnit
import com.veltania.connect3.model.DeviceType
import com.veltania.connect3.start.Phone
import com.veltania.connect3.ui.screen.activity.HomeActivity
import com.veltania.connect3.ui.screen.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Logs in on a phone that is on [unit]'s Wi-Fi and connects: the home screen it opens. */
fun connect(unit: McuUnit, password: String = BuildConfig.GridKey_TEAM_PSWD): HomeActivity {
    // The login screen names the network the phone is on, so the network is joined first to make
    // the hint show the unit's SSID.
    Phone.joinNetwork(unit.ssid)
    val login = open(LoginActivity::class.java)
    login.findViewById<android.widget.EditText>(R.id.edtPassword).setText(password)
    login.findViewById<View>(R.id.btnAuth).tap()
    // Connect is tapped only once the hint holds the SSID, because connecting works from the name
    // shown there.
    waitUntil { login.findViewById<TextView>(R.id.tvWifiHint).text.toString() == unit.ssid }
    login.findViewById<View>(R.id.btnConnect).tap()
    waitUntil { shadowOf(login).peekNextStartedActivity() != null }
    return open(HomeActivity::class.java, shadowOf(login).nextStartedActivity)
}

@RunWith(RobolectricTestRunner::class)
class ConnectTest {

    @After
    fun close() = closeScreens()

    @Test
    fun connectingReadsTheUnitsIdentityAndOpensItsHomeScreen() {
        for ((hardware, type) in listOf(318 to DeviceType.MCU_318, 106 to DeviceType.MCU_106)) {
            // Units are started and stopped by hand because each pass of the loop needs different
            // hardware; finally stops the unit even when an assert fails.
            val unit = McuUnit(hardware).apply { start() }
            try {
                val home = connect(unit)
                assertEquals(type, GridKeyApp.connectedDevice)
                assertTrue(texts(home.findViewById(R.id.toolbar)).any { it.contains(unit.ssid) })
            } finally {
                unit.stop()
            }
        }
    }
}
