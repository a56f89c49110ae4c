/*
 * Shows the splash layout for 1.5 seconds, then opens MainActivity with a slow fade and finishes
 * itself.
 */
package com.selnenia.magnifier.view.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.calendar.AppConfig
import com.selnenia.magnifier.base.BaseActivity
import com.selnenia.magnifier.view.MainActivity
import com.ywdazhi.android.R

/**
 * Function: 闪屏页
 */
open class SplashActivity : BaseActivity() {

    val TAG = "SplashActivity"
    /**
     * Bound to the main looper, so the delayed navigation runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    override fun initView() {
        Log.e(TAG, "1111")
        handler.postDelayed({ navigateToMain() }, 1500)
    }

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun onDestroy() {
        // Left before the delay ran out: the main screen is not opened.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun navigateToMain() {
        val intent = Intent(this, MainActivity::class.java)
        // While AppConfig.isRefreshing is set, the launched main screen is kept out of the recents
        // list.
        if (AppConfig.isRefreshing) {
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        }
        startActivity(intent)
        // Called right after startActivity so the slow fade replaces the default transition.
        overridePendingTransition(R.anim.fading_in_slow, R.anim.fading_out_slow)
        // Finishing drops the splash from the back stack, so back from MainActivity does not
        // return here.
        finish()
    }
}
