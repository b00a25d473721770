/*
 * Logs in and picks a demo unit from the selection list instead of joining a network, then checks
 * the home screen's tabs, its back navigation and which passwords see Advanced Config.
 * connectToDemo runs the whole path: the password, the dropdown, handing the selection result back
 * to login, and connect.
 */
package com.veltania.connect3.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veltania.connect3.BuildConfig
import com.veltania.connect3.R
import com.veltania.connect3.ui.screen.activity.HomeActivity
import com.veltania.connect3.ui.screen.activity.LoginActivity
import com.veltania.connect3.ui.screen.activity.SelectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DemoTest {

    @After
    fun close() = closeScreens()

    private fun connectToDemo(unit: String, password: String = BuildConfig.GridKey_TEAM_PSWD): HomeActivity {
        val login = open(LoginActivity::class.java)
        login.findViewById<android.widget.EditText>(R.id.edtPassword).setText(password)
        login.findViewById<View>(R.id.btnAuth).tap()
        // No network is joined, so the unit is picked from the list the dropdown opens for a
        // result.
        login.findViewById<View>(R.id.ivDropDown).tap()

        val toSelection = shadowOf(login).nextStartedActivityForResult
        val selection = open(SelectionActivity::class.java, toSelection.intent)
        val list = selection.findViewById<RecyclerView>(R.id.rvWifiSelection)
        waitUntil { texts(list).contains(unit) }
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(unit) }
        row.tap()
        assertTrue(selection.isFinishing)
        // The selection screen's result is handed back to login by hand; only after that does the
        // hint show the picked name.
        shadowOf(login).receiveResult(toSelection.intent, shadowOf(selection).resultCode, shadowOf(selection).resultIntent)
        assertEquals(unit, login.findViewById<TextView>(R.id.tvWifiHint).text.toString())

        login.findViewById<View>(R.id.btnConnect).tap()
        // This is read without waiting, so the demo connection must already have started the home
        // screen when the tap returns.
        val toHome = shadowOf(login).nextStartedActivity
        return open(HomeActivity::class.java, toHome)
    }

    @Test
    fun aDemoUnitOpensTheHomeScreenOnMcuConfig() {
        val home = connectToDemo("Demo_MCU318")
        waitUntil { home.supportFragmentManager.findFragmentById(R.id.container) != null }
        assertTrue(texts(home.findViewById(R.id.toolbar)).any { it.contains("Demo_MCU318") })
        assertEquals("MCUConfigFragment", home.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass.simpleName)
    }

    /**
     * The simple class name of the fragment in the container, or null while none is attached.
     */
    private val HomeActivity.screen get() = supportFragmentManager.findFragmentById(R.id.container)?.javaClass?.simpleName

    @Test
    fun eachTabOpensItsScreenAndBackReturnsToMcuConfigThenLeaves() {
        val home = connectToDemo("Demo_MCU318")
        waitUntil { home.screen == "MCUConfigFragment" }
        // Basic and Advance both open MeasurementFragment, so this check cannot tell those two
        // apart.
        val tabs = mapOf(R.id.llSensorConfig to "SensorConfigFragment", R.id.llBasic to "MeasurementFragment",
            R.id.llAdvance to "MeasurementFragment", R.id.llAdvanceconfig to "AdvanceConfigFragment")
        for ((tab, screen) in tabs) {
            assertTrue(home.findViewById<View>(tab).isShown)
            home.findViewById<View>(tab).tap()
            waitUntil { home.screen == screen }
            // Back from any tab returns to MCU config; one more back from MCU config finishes the
            // home screen.
            home.onBackPressed()
            waitUntil { home.screen == "MCUConfigFragment" }
        }
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun theAdvanceConfigTabIsOnlyForTheAdministratorPasswords() {
        val home = connectToDemo("Demo_MCU106", BuildConfig.Region_Depot_PSWD)
        waitUntil { home.screen == "MCUConfigFragment" }
        assertTrue(texts(home.findViewById(R.id.toolbar)).any { it.contains("Demo_MCU106") })
        // With the region depot password, the tab is removed from the layout, not merely disabled.
        assertEquals(View.GONE, home.findViewById<View>(R.id.llAdvanceconfig).visibility)
    }
}
