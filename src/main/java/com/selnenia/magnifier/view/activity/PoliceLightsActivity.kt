/*
 * Shows a flashing police light: flashHandler swaps the lamp image and background between blue for
 * message 0 and red for message 1, recording the choice in flashState. initView schedules a
 * PoliceLightsTimerTask on a java.util.Timer, and onDestroy stops the timer and task and drops any
 * handler messages still queued.
 */
package com.selnenia.magnifier.view.activity

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.ywdazhi.android.R.id
import com.selnenia.magnifier.base.BaseActivity
import com.ywdazhi.android.R

import app.ui.task.PoliceLightsTimerTask

import java.util.Timer
import java.util.TimerTask

@SuppressLint("NonConstantResourceId")
class PoliceLightsActivity : BaseActivity() {

    // Switches the light between blue (0) and red (1)
    var flashHandler: Handler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            // Any what other than 0 or 1 is ignored. Timer tasks run on a background thread, so
            // view changes belong here, in the handler bound to the main looper.
            when (msg.what) {
                0 -> {
                    flashState = 0
                    findViewById<ImageView>(id.iv_jindeng)
                        .setImageResource(R.mipmap.img_multifunction_police_lights_blue)
                    findViewById<RelativeLayout>(id.rl_bg)
                        .setBackground(ContextCompat.getDrawable(this@PoliceLightsActivity, R.color.blue))
                }

                1 -> {

                    flashState = 1
                    findViewById<ImageView>(id.iv_jindeng)
                        .setImageResource(R.mipmap.img_multifunction_police_lights_red)
                    findViewById<RelativeLayout>(id.rl_bg)
                        .setBackground(ContextCompat.getDrawable(this@PoliceLightsActivity, R.color.bdlynxapi_m_red))
                }
            }
        }
    }
    var flashState = 0//当前闪动状态
    var flashTask: TimerTask? = null
    var flashTimer: Timer? = null

    override fun getLayoutId(): Int = R.layout.activity_police_lights

    @SuppressLint("ResourceAsColor")
    override fun initView() {
        findViewById<ImageView>(id.iv_finsh).setOnClickListener { closeActivity(it) }
        flashTask = PoliceLightsTimerTask(this)
        flashTimer = Timer()
        // This is a fixed-delay schedule: the first run is immediate, then one run follows about
        // every 200 ms.
        flashTimer!!.schedule(flashTask, 0, 200)
    }

    private fun closeActivity(view: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        flashTimer?.cancel()
        flashTask?.cancel()
        // Dropping queued messages keeps handleMessage from touching views after the activity is
        // destroyed.
        flashHandler.removeCallbacksAndMessages(null)
    }

}
