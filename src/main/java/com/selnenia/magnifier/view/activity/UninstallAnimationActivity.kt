package com.selnenia.magnifier.view.activity

import android.app.ActivityManager
import android.content.Context
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.pm.ShortcutManagerCompat
import com.ywdazhi.android.R
import com.selnenia.magnifier.base.BaseActivity
import java.util.Collections

/**
 * Plays a timed sequence of spinning icons for about eight seconds, removes the "shortcut_scan"
 * dynamic shortcut first, then finishes itself and runs finishTask on a background thread.
 */
class UninstallAnimationActivity: BaseActivity() {

    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    private val handler: Handler = Handler(Looper.getMainLooper())
    private var animations: ArrayList<Animation>? = ArrayList()
    private var timer: CountDownTimer? = null

    /**
     * Run after the sequence has closed the screen: finishes the app's tasks and takes them out of
     * the recent-apps list, so nothing of the app is left open behind the "uninstall".
     */
    private val finishTask = object {
        fun execute() {
            (applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
                .appTasks.forEach { it.finishAndRemoveTask() }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_uninstall_animation

    override fun initView() {
        ShortcutManagerCompat.removeDynamicShortcuts(this, Collections.singletonList("shortcut_scan"))
        // Four independent rotations are built because indices 0 to 3 are started on four
        // different views; sharing one Animation would tie their timing together.
        for (i in 0 until 4) {
            // Pivot at 0.5 of the view's own width and height, so each icon spins about its
            // centre.
            val animation: RotateAnimation = RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            animation.repeatCount = Animation.INFINITE
            // 时长
            animation.duration = 1000
            //旋转速度先慢后快
            animation.interpolator = AccelerateInterpolator()
            // 动画结束后保持最终状态
            animation.fillAfter = true
            animations?.add(animation)
        }
        // Only the first two animations start here; indices 2 and 3 are started by the countdown
        // at 6 and 4 seconds left.
        findCachedView<ImageView>(R.id.iv_main_scan)!!.startAnimation(animations?.get(0))
        findCachedView<ImageView>(R.id.iv_renew_one)!!.startAnimation(animations?.get(1))
        timer = ScanCountDownTimer(
            8000,
            this
        ).start()
    }

    override fun onDestroy() {
        // Backed out before the sequence ended: the timer stops and the exit task does not run.
        timer?.cancel()
        super.onDestroy()
    }

    /**
     * Counts down millisInFuture in countDownInterval steps and switches the visible stage by the
     * whole seconds left; it holds the activity strongly until it finishes or is cancelled.
     */
    private class ScanCountDownTimer(
        millisInFuture: Long,
        private val activity: UninstallAnimationActivity,
        countDownInterval: Long = 1000
    ): CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so with 8000 ms the ticks read roughly 7, 6, 5, ... and
            // each when branch runs once per tick whose quotient matches.
            val time = (millisUntilFinished / 1000).toInt()    // 剩余秒数
            //动画开始
            when(time) {
                // Stage two: reveal rl_two, move the spinner from iv_renew_one to iv_renew_two,
                // and show iv_xinxi.
                6-> {
                    activity.findCachedView<RelativeLayout>(R.id.rl_two)!!.visibility = View.VISIBLE
                    activity.findCachedView<ImageView>(R.id.iv_renew_two)!!.startAnimation(activity.animations?.get(2))
                    activity.findCachedView<ImageView>(R.id.iv_renew_one)!!.clearAnimation()
                    activity.findCachedView<ImageView>(R.id.iv_renew_one)!!.visibility = View.GONE
                    activity.findCachedView<ImageView>(R.id.iv_xinxi)!!.visibility = View.VISIBLE
                }
                // Stage three follows the same pattern, handing the spinner from iv_renew_two to
                // iv_renew_three.
                4-> {
                    activity.findCachedView<RelativeLayout>(R.id.rl_three)!!.visibility = View.VISIBLE
                    activity.findCachedView<ImageView>(R.id.iv_renew_three)!!.startAnimation(activity.animations?.get(3))
                    activity.findCachedView<ImageView>(R.id.iv_renew_two)!!.clearAnimation()
                    activity.findCachedView<ImageView>(R.id.iv_renew_two)!!.visibility = View.GONE
                    activity.findCachedView<ImageView>(R.id.iv_xiezai)!!.visibility = View.VISIBLE
                }
            }
        }
        override fun onFinish() {
            activity.findCachedView<ImageView>(R.id.iv_renew_three)!!.clearAnimation()
            activity.findCachedView<ImageView>(R.id.iv_renew_three)!!.visibility = View.GONE
            activity.findCachedView<ImageView>(R.id.iv_canliu)!!.visibility = View.VISIBLE
            // The activity is finished before ExitThread starts, so finishTask runs off the main
            // thread after the screen is closing; any exception it throws is swallowed.
            activity.finish()
            ExitThread(activity).start()
        }

        private class ExitThread(private val activity: UninstallAnimationActivity): Thread() {
            override fun run() {
                try {
                    activity.finishTask.execute()
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Looks up a view once and caches it by id; a missing id returns null and is not cached, so it
     * is looked up again next time.
     */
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

}
