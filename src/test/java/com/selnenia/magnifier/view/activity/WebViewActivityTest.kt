package com.selnenia.magnifier.view.activity

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.ywdazhi.android.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    private val page = "https://docs.example/protocol/agreement.html"

    private fun open(url: String?, title: String?): WebViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
        url?.let { intent.putExtra("key_url", it) }
        title?.let { intent.putExtra("key_title", it) }
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    @Test
    fun loadsTheUrlWithTheTitleInTheBar() {
        val a = open(page, "用户服务协议")
        assertEquals(page, shadowOf(a.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals("用户服务协议", a.findViewById<TextView>(R.id.toolbar_close_title).text)
    }

    @Test
    fun closeAndBackGoBackInThePageBeforeClosing() {
        val a = open(page, "用户服务协议")
        val web = shadowOf(a.findViewById<WebView>(R.id.web_view))
        // Two entries let the close button go back one page instead of finishing.
        web.pushEntryToHistory(page)
        web.pushEntryToHistory("https://docs.example/protocol/privacy.html")
        a.findViewById<View>(R.id.toolbar_close_iv).performClick()
        assertEquals(1, web.goBackInvocations)
        assertFalse(a.isFinishing)
        // One step back leaves the page at its first entry, so back now closes.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun noUrlLeavesThePageBlank() {
        val a = open(null, null)
        // Without a URL nothing is ever loaded.
        assertNull(shadowOf(a.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
