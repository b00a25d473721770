/*
 * Tests the web page screen. Given "extraUrl" and "extraTitle" extras, it shows the title and
 * loads the URL, which is read back through Robolectric's WebView shadow. Without an intent, its
 * WebView is GONE. @After destroys the screens through closeScreens.
 */
package com.veltania.connect3.ui

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.veltania.connect3.R
import com.veltania.connect3.ui.screen.activity.WebViewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPageTest {

    @After
    fun close() = closeScreens()

    @Test
    fun theScreenShowsItsTitleAndLoadsTheUrlItIsGiven() {
        // The extra names have to match the ones WebViewActivity reads.
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("extraUrl", "https://www.example.org/gridkey/help").putExtra("extraTitle", "Help")
        val screen = open(WebViewActivity::class.java, intent)
        val webView = screen.findViewById<WebView>(R.id.webView)
        assertEquals("Help", screen.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(View.VISIBLE, webView.visibility)
        // lastLoadedUrl holds the argument of the WebView's most recent loadUrl call.
        assertEquals("https://www.example.org/gridkey/help", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun withoutAUrlTheScreenOpensWithItsWebViewHidden() {
        // With no intent, the screen has no URL to load.
        val screen = open(WebViewActivity::class.java)
        assertEquals(View.GONE, screen.findViewById<WebView>(R.id.webView).visibility)
    }
}
