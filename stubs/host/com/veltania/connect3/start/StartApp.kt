// The host's start: Robolectric stands in for the phone. It starts the MCU unit stand-in
// (device/McuUnit, `-Dstart.unit=318|106`), puts the phone's Wi-Fi on its network and the phone
// at a fixed position, creates the app (GridKeyApp, from the manifest) and launches the manifest's
// launcher activity, writes a screenshot PNG of its screen and prints the texts it shows. With
// `-Dstart.password=<password>` it then logs in and connects, and shows the screen the app opens
// once it has loaded the unit;
// `-Dstart.tap=<view id>,...` then taps those views in turn (e.g. llSensorConfig, llBasic, llAdvance,
// llAdvanceconfig, ivInfo), showing each screen. `-Dstart.sensors=2,4` gives the unit sensor
// channels. Run it with the README's start command (Maven profile `start`).
package com.veltania.connect3.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.veltania.connect3.R
import com.veltania.connect3.device.McuUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val sensors = System.getProperty("start.sensors", "").split(',').filter { it.isNotBlank() }.map { it.trim().toInt() }
        val unit = McuUnit(System.getProperty("start.unit", "318").toInt(), sensors = sensors).apply { start() }
        try {
            Phone.joinNetwork(unit.ssid)
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.4545; longitude = -2.5879 })
            println("MCU unit stand-in: ${unit.ssid}")
            val context = RuntimeEnvironment.getApplication()
            println("Application: ${context.javaClass.name}")
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
            val launcher = context.packageManager.queryIntentActivities(launch, 0).first().activityInfo.name
            @Suppress("UNCHECKED_CAST")
            var activity = Robolectric.buildActivity(Class.forName(launcher) as Class<Activity>, launch).setup().get()
            idle(2)
            show(activity, "screen")
            val password = System.getProperty("start.password") ?: return
            activity.findViewById<EditText>(R.id.edtPassword).setText(password)
            activity.findViewById<View>(R.id.btnAuth).performClick()
            idle(3)
            activity.findViewById<View>(R.id.btnConnect).performClick()
            activity = follow(activity, 45)
            show(activity, "connected")
            System.getProperty("start.tap", "").split(',').filter { it.isNotBlank() }.forEach { name ->
                activity.findViewById<View>(activity.resources.getIdentifier(name.trim(), "id", activity.packageName)).performClick()
                activity = follow(activity, 10)
                show(activity, name.trim())
            }
        } finally {
            unit.stop()
        }
    }

    /** The screen [from] opened, if any, once it has had [seconds] to read the unit. */
    private fun follow(from: Activity, seconds: Int): Activity {
        idle(3)
        val next = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val activity = if (next == null) from else
            Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        idle(seconds)
        return activity
    }

    /** Lets the app's background calls answer for [seconds], running the main looper. */
    private fun idle(seconds: Int) {
        repeat(seconds * 20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start/$name.png")
        png.parentFile?.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${activity.javaClass.simpleName}, screenshot ${png.absolutePath}")
        texts(root).forEach { println("  | $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString().ifEmpty { view.hint?.let { "[$it]" } ?: "" }).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
