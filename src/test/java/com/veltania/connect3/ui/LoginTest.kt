/*
 * Drives the login screen under Robolectric through the logIn extension, which types a password,
 * sets the remember box and taps the auth button on a freshly set-up LoginActivity. An accepted
 * password must swap the before-login view for the after-login view. A second activity, built
 * after the first is destroyed, must come up with the password and tick restored. Wrong or empty
 * passwords must only raise the error snackbar.
 */
package com.veltania.connect3.ui

import android.view.View
import com.veltania.connect3.BuildConfig
import com.veltania.connect3.R
import com.veltania.connect3.ui.screen.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * setup() takes the activity through create, start and resume, so its views can be typed into
     * as soon as the controller returns.
     */
    private fun start(): ActivityController<LoginActivity> = Robolectric.buildActivity(LoginActivity::class.java).setup()

    private fun LoginActivity.logIn(password: String, remember: Boolean) {
        findViewById<android.widget.EditText>(R.id.edtPassword).setText(password)
        findViewById<android.widget.CheckBox>(R.id.cbRem).isChecked = remember
        findViewById<View>(R.id.btnAuth).tap()
    }

    @Test
    fun anAcceptedPasswordOpensTheUnitSearchAndIsRememberedWhenTicked() {
        val first = start()
        first.get().logIn(BuildConfig.GridKey_TEAM_PSWD, remember = true)
        assertEquals(View.VISIBLE, first.get().findViewById<View>(R.id.loginAfter).visibility)
        assertEquals(View.GONE, first.get().findViewById<View>(R.id.loginBefore).visibility)
        // The first activity is destroyed before the next is built, so the restored values can
        // only come from what the first run stored.
        first.pause().stop().destroy()

        val next = start().get()
        assertEquals(BuildConfig.GridKey_TEAM_PSWD, next.findViewById<android.widget.EditText>(R.id.edtPassword).text.toString())
        assertTrue(next.findViewById<android.widget.CheckBox>(R.id.cbRem).isChecked)
    }

    @Test
    fun wrongAndEmptyPasswordsAreRefused() {
        // Each password gets a fresh activity, so one refusal leaves nothing behind for the next.
        for (password in listOf("not a password", "")) {
            val login = start().get()
            login.logIn(password, remember = false)
            assertEquals(login.getString(R.string.error_wrong, "Password"), login.snackbar())
            assertEquals(View.GONE, login.findViewById<View>(R.id.loginAfter).visibility)
        }
    }
}
