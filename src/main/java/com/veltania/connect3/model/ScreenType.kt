/*
 * Maps each screen the app can navigate to onto the activity class that is launched for it.
 */
package com.veltania.connect3.model

import com.veltania.connect3.ui.screen.activity.HomeActivity
import com.veltania.connect3.ui.screen.activity.SelectionActivity

/**
 * to is the activity the screen opens. Selection is started for result (request 100).
 */
enum class ScreenType(val to: Class<*>) {
    Home(HomeActivity::class.java),
    Selection(SelectionActivity::class.java)
}
