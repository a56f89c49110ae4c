/*
 * Shows a guide screen inflated from the layout that getLayoutId hands to BaseActivity; a tap on
 * its background view closes it. It records the caller's "type" extra in onCreate, but the static
 * starter never puts one in.
 */
package com.selnenia.magnifier.device

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.selnenia.magnifier.base.BaseActivity
import com.ywdazhi.android.R
import kotlinx.android.synthetic.main.activity_device_activate_guide.*

class DeviceActivateGuideActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            val intent = Intent(context, DeviceActivateGuideActivity::class.java)
            context.startActivity(intent)
        }
    }

    var type = 0
        private set

    override fun getLayoutId(): Int {
        return R.layout.activity_device_activate_guide
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // -1 when the extra is absent, as it is when opened through startActivity above; otherwise
        // the caller's value.
        type = intent.getIntExtra("type", -1)
        Log.d("TAG", "onCreate: $type")
    }

    override fun initView() {
        layout_guide_bg.setOnClickListener {
            finish()
        }
    }

}
