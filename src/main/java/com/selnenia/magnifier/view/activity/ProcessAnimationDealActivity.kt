/*
 * Shows the icons of the apps being cleared, one per second, then opens ResultActivity. initView
 * subscribes to SubjectHolder.subject and keeps the checked AppBeans from any list it emits. It
 * then sizes a CountDownTimer from selectedApps, so only items received during subscription count
 * toward the timer's length. Each tick swaps the ImageSwitcher icon and updates the page and freed
 * counters. onDestroy stops the animation, the timer and the subscription.
 */
package com.selnenia.magnifier.view.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.TextView
import com.ywdazhi.android.R
import com.selnenia.magnifier.base.BaseActivity
import com.selnenia.magnifier.bean.AppBean
import h.v.AppUtils
import app.calendar.SubjectHolder
import io.reactivex.observers.DisposableObserver

class ProcessAnimationDealActivity : BaseActivity() {
    val tag = "ProcessAnimationDealActivity"


    /**
     * Kept so onDestroy can cancel it before onFinish fires on a destroyed activity.
     */
    var countDownTimer: CountDownTimer? = null
    var slideAnimation: Animation? = null

    override fun getLayoutId() = R.layout.activity_process_animation_deal
    var subscription: DisposableObserver<Any>? = null
    val selectedApps = mutableListOf<AppBean>()
    /**
     * Counter shown in tv_freed_num; it starts at 1 and rises by one per tick.
     */
    var freedCount:Int = 1
    override fun onDestroy() {
        super.onDestroy()
        findViewById<ImageSwitcher>(R.id.imageSwitcher).clearAnimation()
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }

        subscription?.dispose()
    }

    @SuppressLint("LongLogTag")
    override fun initView() {
        Log.d(tag, "initView  开启一次！")
        subscription =
                SubjectHolder.subject.subscribeWith(object : DisposableObserver<Any>() {
                    override fun onNext(t: Any) {

                        // Non-list emissions are skipped; list items are cast to AppBean, so any
                        // other element type throws.
                        if (t is MutableList<*>)
                            t.forEach {
                                if ((it as AppBean).isCheck) {
                                    selectedApps.add(it)
                                }
                            }
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })

        // Slides the view up 300 pixels over one second, repeating forever and holding the end
        // position.
        slideAnimation = TranslateAnimation(0f, 0f, 0f, -300f)
        slideAnimation?.duration = 1000
        slideAnimation?.fillAfter = true
        slideAnimation?.repeatCount = Animation.INFINITE


        findViewById<ImageSwitcher>(R.id.imageSwitcher).setFactory {
            ImageView(this)
        }
        Log.d(tag, "userApps: " + selectedApps.size)
        countDownTimer =
                object : CountDownTimer(selectedApps.size * 1000L, 1000) {
                    override fun onFinish() {
                        Log.d(tag, "开启一次！")

                        val bundle = Bundle()
                        // Extras handed to ResultActivity through AppUtils.startActivity.
                        bundle.putInt("result_type", 1)
                        bundle.putString("result_title", "")
                        bundle.putBoolean("is_history", true)
                        AppUtils.startActivity(this@ProcessAnimationDealActivity, ResultActivity::class.java, false, bundle)


                        finish()
                    }

                    override fun onTick(millisUntilFinished: Long) {

                        Log.d(tag, "millisUntilFinished: " + millisUntilFinished / 1000)

                        // The seconds remaining pick the icon, counting down through the list:
                        // with 4 apps and 2900 ms left, index 2 is shown and the page reads 3/4.
                        findViewById<ImageSwitcher>(R.id.imageSwitcher)
                                .setImageDrawable(
                                        selectedApps.get(
                                                (millisUntilFinished / 1000).toInt()
                                        )
                                                .icon
                                )

                        findViewById<TextView>(R.id.tv_page_num).text = ((millisUntilFinished / 1000).toInt()+1).toString() + "/" + selectedApps.size

                        findViewById<TextView>(R.id.tv_freed_num).text = freedCount.toString()
                        freedCount++
                    }
                }
        countDownTimer?.start()
        // The slide animation is attached to the switcher after the timer has started.
        findViewById<ImageSwitcher>(R.id.imageSwitcher).setAnimation(slideAnimation)
    }

}
