package com.selnenia.magnifier.view.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selnenia.magnifier.base.BaseActivity
import com.ywdazhi.android.R
import h.v.AppUtils

/** The multifunction tools page; its entry opens the police lights. */
class MultifunctionActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_multifunction

    override fun initView() {
        // The close icon only finishes this page, returning to whatever opened it.
        findViewById<ImageView>(R.id.toolbar_close_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_close_title).text = "多功能"
        findViewById<View>(R.id.ll_police_lights).setOnClickListener {
            AppUtils.startActivity(this, PoliceLightsActivity::class.java, false, null)
        }
    }
}
