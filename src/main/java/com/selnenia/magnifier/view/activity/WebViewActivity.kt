package com.selnenia.magnifier.view.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ywdazhi.android.R
import com.selnenia.magnifier.base.BaseActivity
import h.v.AppUtils

@SuppressLint("NonConstantResourceId")
class WebViewActivity: BaseActivity() {

    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getLayoutId(): Int = R.layout.activity_web_view

    /**
     * Left empty; all setup happens in onCreate after super.onCreate.
     */
    override fun initView() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.extras?.getString("key_title")
        val link = intent.extras?.getString("key_url")
        bindData(title,link)
        // The WebView is wiped of cache, history and form data and set to LOAD_NO_CACHE, so each
        // opening loads the page fresh.
        val settings = findCachedView<WebView>(R.id.web_view)!!.settings
        findCachedView<WebView>(R.id.web_view)!!.clearCache(true)
        findCachedView<WebView>(R.id.web_view)!!.clearHistory()
        findCachedView<WebView>(R.id.web_view)!!.clearFormData()
        settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        settings?.javaScriptEnabled = true
        // Wide viewport plus overview mode fits wide pages to the screen; zoom is enabled with
        // pinch only, since on-screen controls are hidden.
        settings?.useWideViewPort = true
        settings?.loadWithOverviewMode = true
        settings?.setSupportZoom(true)
        settings?.builtInZoomControls = true
        settings?.displayZoomControls = false
        findCachedView<WebView>(R.id.web_view)!!.webChromeClient = WebChromeClient()
        findCachedView<WebView>(R.id.web_view)!!.webViewClient = WebViewClient()
        // With no "key_url" extra the WebView stays blank.
        if (link != null) {
            findCachedView<WebView>(R.id.web_view)!!.loadUrl(link)
        }
    }

    /**
     * Back and close first step back through WebView history; the activity closes only when there
     * is no page to return to.
     */
    override fun finish() {
        if (findCachedView<WebView>(R.id.web_view)!!.canGoBack()) {
            findCachedView<WebView>(R.id.web_view)!!.goBack()
        } else {
            super.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // destroy and the pause and resume forwards swallow exceptions, including a missing
        // web_view that makes the !! throw.
        try {
            findCachedView<WebView>(R.id.web_view)!!.destroy()
        } catch (e: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            findCachedView<WebView>(R.id.web_view)!!.onPause()
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            findCachedView<WebView>(R.id.web_view)!!.onResume()
        } catch (e: Exception) {
        }
    }

    private fun bindData(title: String?, link: String?) {
        // Without a title, the close button gets no listener and the toolbar title stays at its
        // layout default.
        if (title != null) {
            findCachedView<ImageView>(R.id.toolbar_close_iv)!!.setOnClickListener { onCloseClick() }
            findCachedView<TextView>(R.id.toolbar_close_title)!!.text = title
            findCachedView<TextView>(R.id.toolbar_close_title)!!.setTextColor(ContextCompat.getColor(this,
                R.color.colorBlack))
        }
    }

    private fun onCloseClick() {
        this.finish()
    }

    private fun <T : View> findCachedView(id: Int): T? {
        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view == null) {
                return null
            } else {
                viewCache[id] = view
            }
        }
        return view as T?
    }

    companion object {
        /**
         * Extras are stored under "key_url" and "key_title", the same keys onCreate reads back.
         */
        @JvmStatic
        fun start(context: Context?, url: String, title: String) {
            val bundle = Bundle()
            bundle.putString("key_url", url)
            bundle.putString("key_title", title)
            AppUtils.startActivity(context,WebViewActivity::class.java, false, bundle)
        }
    }
}
