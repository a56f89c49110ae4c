/*
 * Plays a Lottie scan animation while AppUsageLoader collects apps, then publishes the collected
 * apps and opens ProcessActivity. The loader reports progress through a callback shown in
 * tv_num_progress and delivers its result as a Message to AppsHandler, which fills loadedApps.
 * When the animation ends, loadedApps is pushed through SubjectHolder.subject. If the result
 * message has not arrived by then, the list published is empty.
 */
package com.selnenia.magnifier.view.activity

import android.animation.Animator
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.ywdazhi.android.R
import com.selnenia.magnifier.base.BaseActivity
import com.selnenia.magnifier.bean.AppBean
import h.v.AppUtils
import app.calendar.AppUsageLoader
import app.calendar.MemoryScanParams
import app.calendar.SubjectHolder

class ProcessAnimationActivity : BaseActivity() {
    val tag = "ProcessAnimationActivity"


    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the activity.
     */
    val handler: Handler = AppsHandler()
    var appsKey = "用户应用"
    var memSizeKey = "user_apps_mem"
    val loadedApps = mutableListOf<AppBean>()

    override fun getLayoutId() = R.layout.activity_process_animation

    override fun onDestroy() {
        super.onDestroy()

        // Dropping pending messages keeps AppsHandler from touching loadedApps after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun initView() {

        MemoryScanParams(this, handler).let {

            val callback = MemoryScanParams.ProgressCallback {
                showProgressCount(it)
            }

            AppUsageLoader(it, callback).start()
        }



        findViewById<LottieAnimationView>(R.id.animation_view).setAnimation("youxijiasu.json")
        findViewById<LottieAnimationView>(R.id.animation_view).setImageAssetsFolder("images_game_jiasu")
        findViewById<LottieAnimationView>(R.id.animation_view).playAnimation()
        findViewById<LottieAnimationView>(R.id.animation_view).addAnimatorListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animation: Animator?) {

            }

            @SuppressLint("LongLogTag")
            override fun onAnimationEnd(animation: Animator?) {

                Log.d(tag, "userApps22222: "+loadedApps.size)

                // The loadedApps instance itself is emitted, not a copy, before this activity
                // finishes.
                SubjectHolder.subject.onNext(loadedApps)
                AppUtils.startActivity(this@ProcessAnimationActivity, ProcessActivity::class.java, false, null)
                finish()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }
        })
    }

    private fun showProgressCount(progress: Int) {

        Log.d(tag, "userAppsSize: " + progress)

        findViewById<TextView>(R.id.tv_num_progress).text = progress.toString()
    }

    inner class AppsHandler : Handler() {
        @SuppressLint("LongLogTag")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {

                // Only what code 0 is handled; other message codes are ignored.
                0 -> {

                    msg.data.let {
                        loadedApps.clear()
                        // The list stored under appsKey is read from the message bundle; a missing
                        // entry makes the later it!! throw.
                        loadedApps.addAll(it.getSerializable(appsKey).let {
                            it as List<AppBean>?
                        }.let {

                            // Caps the list at 20 entries: 35 loaded apps keep the first 20, while
                            // 12 keep all 12.
                            if (it!!.size > 20) {

                                it.subList(0, 20)
                            } else {
                                it
                            }
                        })
                        Log.d(tag, "userApps1111: " + loadedApps.size)


                    }


                }

            }

        }
    }
}
