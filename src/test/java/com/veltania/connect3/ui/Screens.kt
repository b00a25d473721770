/*
 * Shared helpers for the UI tests. Two waits pump Robolectric's paused main looper: waitUntil
 * idles without moving the clock, and waitFor advances the clock by 100 ms per pass. texts and
 * snackbar read what is visible, and tap clicks and then runs the posted work. open records each
 * screen's controller in openScreens, so controllerOf can find it again and closeScreens can
 * pause, stop and destroy every screen from a test's @After.
 */
package com.veltania.connect3.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper until [done] holds; the app's UDP calls answer on background threads. */
fun waitUntil(seconds: Int = 20, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        // idle() runs only tasks already due and never moves the clock, so delayed posts stay
        // queued; waitFor exists for those.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) fail("timed out")
        // The 20 ms sleep lets replies arrive before the next pass; the timeout is measured in
        // wall-clock time.
        Thread.sleep(20)
    }
}

/** Like waitUntil, but lets the main looper's clock run, so a screen's delayed work (field colours, queued sends) happens. */
fun waitFor(seconds: Int = 90, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        // Each pass moves the looper clock by 100 ms while real time moves by about 20 ms, so
        // delayed work comes due faster than on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (System.currentTimeMillis() > end) fail("timed out")
        Thread.sleep(20)
    }
}

/** The texts a view tree shows. */
fun texts(view: View): List<String> = when {
    // A hidden view contributes nothing, and neither do its children.
    !view.isShown -> emptyList()
    view is TextView -> listOf(view.text.toString())
    // Children are visited depth-first in layout order.
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The text of the snackbar the screen shows, if any. */
fun Activity.snackbar(): String? =
    window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

fun View.tap() {
    // Fails the test if no click listener handled the tap.
    assertTrue(performClick())
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * The list is shared by every test in the process, so closeScreens must clear it.
 */
private val openScreens = ArrayList<ActivityController<out Activity>>()

/** Creates and resumes a screen; [closeScreens] closes it again. */
fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(type, intent).setup().also { openScreens += it }.get()

/** The controller of a screen [open] opened, to pause and resume it. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> controllerOf(screen: T) = openScreens.first { it.get() === screen } as ActivityController<T>

/** Closes the screens a test opened (a test's @After), so their polling sends nothing into the next test. */
fun closeScreens() {
    // runCatching keeps a failure closing one screen from skipping the others or the clear that
    // follows.
    openScreens.forEach { runCatching { it.pause().stop().destroy() } }
    openScreens.clear()
}
