/*
 * Supplies a shared base for activities, chiefly a helper that fits a root view inside the system
 * bars, display cutout and keyboard. On API 35 and above it turns on edge-to-edge drawing and
 * installs an insets listener that turns those insets into margins on the root view. Below API 35
 * the call does nothing.
 */
package com.veltania.connect3.ui.screen.activity

import android.app.Dialog
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import com.veltania.connect3.R

open class BaseActivity : AppCompatActivity() {

    var dialog: Dialog? = null

    fun applyInsetsTo(rootView : View, isSplashScreen : Boolean = false) {
        if (Build.VERSION.SDK_INT >= 35) {
            enableEdgeToEdge()
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = resources.getColor(R.color.colorPrimaryDark);
            // The combined request yields, per side, the largest of the three inset types. With a
            // 48 px navigation bar and an 800 px keyboard open, the bottom margin becomes 800. The
            // root's layout params must be MarginLayoutParams for updateLayoutParams to apply.
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
                val systemInsets = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.ime()
                )
                WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true
                // Reinstalled on every inset pass, this listener paints the window background and
                // passes the insets on unchanged.
                window.decorView.setOnApplyWindowInsetsListener { decorView, windowInsets ->
                    decorView.setBackgroundColor(getColor(R.color.colorPrimary))
                    windowInsets
                }
                if(isSplashScreen){
                    // The splash screen draws under the status bar, so no top margin
                    view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                        leftMargin = systemInsets.left
                        rightMargin = systemInsets.right
                        bottomMargin = systemInsets.bottom
                    }
                }else{
                    view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                        topMargin = systemInsets.top
                        leftMargin = systemInsets.left
                        rightMargin = systemInsets.right
                        bottomMargin = systemInsets.bottom
                    }
                }

                // Returning CONSUMED stops the insets from reaching child views, so they do not
                // pad themselves a second time.
                WindowInsetsCompat.CONSUMED
            }
        }
    }
}
