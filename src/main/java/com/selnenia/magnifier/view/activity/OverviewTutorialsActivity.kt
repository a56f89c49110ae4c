package com.selnenia.magnifier.view.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.study.BannerAdapter
import com.selnenia.magnifier.base.BaseActivity
import com.selnenia.magnifier.bean.TutorialDetailedBean
import com.ywdazhi.android.R
import org.json.JSONArray

/**
 * One tutorial's pages in a ViewPager. "position" (a String) picks the tutorial in the data file
 * assets/tutorials.json (an array per tutorial of page image addresses); "title" is shown on top.
 */
class OverviewTutorialsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_overview_tutorials

    override fun initView() {
        findViewById<ImageView>(R.id.toolbar_close_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_close_title).text = intent.getStringExtra("title")
        // position arrives as a String. A missing one opens the first tutorial; a non-number
        // throws.
        val position = intent.getStringExtra("position")?.toInt() ?: 0
        // The whole file is read and parsed every time the page opens.
        val tutorials = JSONArray(assets.open("tutorials.json").bufferedReader().use { it.readText() })
        // position is an index into the array, and a value past the end makes getJSONArray throw.
        val addresses = tutorials.getJSONArray(position)
        val pages = (0 until addresses.length()).map { TutorialDetailedBean(addresses.getString(it)) }
        findViewById<ViewPager>(R.id.view_pager).adapter = BannerAdapter(this, pages)
    }
}
