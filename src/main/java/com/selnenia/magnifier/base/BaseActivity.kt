package com.selnenia.magnifier.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.calendar.core.util.ActivityStackManager

/**
 * Subclasses supply the layout and view setup. Each activity is tracked in ActivityStackManager
 * from creation until destruction.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        ActivityStackManager.getInstance().addActivity(this)
        // Runs after setContentView, so views from getLayoutId() can be looked up here.
        initView()
    }

    override fun onDestroy() {
        ActivityStackManager.getInstance().removeActivity(this)
        super.onDestroy()
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

}
