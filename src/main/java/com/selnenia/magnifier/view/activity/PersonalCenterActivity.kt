/*
 * Builds the personal-center screen: a toolbar, a two-item agreement and privacy list whose clicks
 * open WebViewActivity, version and djid labels, and six switches, each backed by a PrefsManager
 * boolean key. initView wires every listener and reads each switch's stored state, so nothing on
 * the screen responds until it has run. Each toggle flips its button, writes its key and then
 * calls WhiteListRefresher.refresh(). Tapping the app icon more than five times before
 * tapResetTimer finishes sends a white-list request. tapCount is the state that the tap handler
 * and the timer share.
 */
package com.selnenia.magnifier.view.activity

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ywdazhi.android.R.id
import com.selnenia.magnifier.base.BaseActivity
import com.selnenia.magnifier.bean.PersonalCenterBean
import com.squareup.picasso.Picasso
import com.ywdazhi.android.R

import h.v.AppUtils

import com.app.core.adapter.PersonalCenterAdapter
import app.ui.adapter.OnItemClickListener
import app.net.RetrofitClient
import com.app.core.util.DjidUtils
import com.app.core.util.ImageLoader
import app.calendar.PrefsManager
import app.calendar.PrefUtils
import app.calendar.WhiteListObserver
import com.app.core.util.WhiteListRefresher
import kit.toast.util.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.Locale

/**
 * 个人中心
 */
@SuppressLint("NonConstantResourceId")
class PersonalCenterActivity : BaseActivity(), OnItemClickListener<PersonalCenterBean> {

    /**
     * The adapter is built on this list, and onItemClick matches on each item's string resource,
     * so a new item here needs a matching branch there or its clicks do nothing.
     */
    private val menuItems = listOf(
            PersonalCenterBean(R.mipmap.ic_setting_agreement_qlj, R.string.user_agreement),
            PersonalCenterBean(R.mipmap.ic_setting_privacy_qlj, R.string.privacy_policy)
    )

    override fun getLayoutId(): Int = R.layout.activity_personal_center

    @SuppressLint("SetTextI18n")
    override fun initView() {
        findViewById<ImageView>(id.toolbar_close_iv).setOnClickListener { closeActivity(it) }
        findViewById<TextView>(id.toolbar_close_title).text = "个人中心"
        findViewById<TextView>(id.toolbar_close_title).setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
        findViewById<RecyclerView>(id.recycler_view).layoutManager = LinearLayoutManager(this)
        val adapter = PersonalCenterAdapter(this, R.layout.item_personal_center, menuItems)
        findViewById<RecyclerView>(id.recycler_view).adapter = adapter
        // The listener is assigned after the adapter is built, and it routes item clicks back to
        // onItemClick of this activity.
        adapter.listener = this
        findViewById<TextView>(id.tv_version_name).text = "v" + AppUtils.getVersionName(this)
        // The label is only filled and made visible here when DjidUtils returns a non-empty id;
        // for example, an id of "abc" shows as "djid:abc".
        if (!TextUtils.isEmpty(DjidUtils.getDjid())) {
            findViewById<TextView>(id.tv_app_channel).text = "djid:" + DjidUtils.getDjid()
            findViewById<TextView>(id.tv_app_channel).visibility = View.VISIBLE
        }
        // Copying the channel is disabled on OPPO devices
        if (!TextUtils.equals(Build.BRAND.lowercase(Locale.ROOT), "oppo")) {
            findViewById<TextView>(id.tv_app_channel).setOnClickListener { copyAppChannel(it) }
        }
        val imageLoader = ImageLoader.getInstance()
        val iconView = findViewById<ImageView>(id.iv_app_icon)
        Picasso.get().load(R.mipmap.icon_app_logo).transform(imageLoader.RoundTransformation(20f)).into(iconView)
        // Besides showing the rounded logo, the icon is the trigger for the multi-tap check in
        // enterWhiteListMode.
        findViewById<ImageView>(id.iv_app_icon).setOnClickListener { enterWhiteListMode(it) }

        // Each switch's selected state mirrors its stored flag, and the flag reads as true when
        // nothing has been stored yet, so a fresh install shows all six switches on.
        findViewById<ImageButton>(id.ib_switcher_one).isSelected = PrefsManager.getInstance().getBoolean("startup_management", true)
        findViewById<ImageButton>(id.ib_switcher_one).setOnClickListener { toggleStartupSwitch(it) }

        findViewById<ImageButton>(id.ib_switcher_two).isSelected = PrefsManager.getInstance().getBoolean("background_protection", true)
        findViewById<ImageButton>(id.ib_switcher_two).setOnClickListener { toggleBackgroundSwitch(it) }

        findViewById<ImageButton>(id.ib_switcher_three).isSelected = PrefsManager.getInstance().getBoolean("lock_screen_information", true)
        findViewById<ImageButton>(id.ib_switcher_three).setOnClickListener { toggleLockScreenSwitch(it) }

        findViewById<ImageButton>(id.ib_switcher_four).isSelected = PrefsManager.getInstance().getBoolean("personalized_push", true)
        findViewById<ImageButton>(id.ib_switcher_four).setOnClickListener { togglePersonalizedPushSwitch(it) }

        findViewById<ImageButton>(id.ib_switcher_five).isSelected = PrefsManager.getInstance().getBoolean("automatic_power_saving", true)
        findViewById<ImageButton>(id.ib_switcher_five).setOnClickListener { togglePowerSavingSwitch(it) }

        findViewById<ImageButton>(id.ib_switcher_six).isSelected = PrefsManager.getInstance().getBoolean("automatic_cooling", true)
        findViewById<ImageButton>(id.ib_switcher_six).setOnClickListener { toggleCoolingSwitch(it) }
    }

    private fun copyAppChannel(view: View) {
        // The text copied is the label's whole content, so it includes the "djid:" prefix whenever
        // the id was set.
        val channel = findViewById<TextView>(id.tv_app_channel).text.toString()
        // Any exception from the clipboard service is swallowed here, so the method never throws.
        try {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Label", channel)
            clipboard.setPrimaryClip(clip)
        } catch (ignored: Exception) {
        }
        ToastUtils.show("复制成功")
    }

    /**
     * Holds the taps in the current window; enterWhiteListMode raises it and tapResetTimer sets it
     * back to zero.
     */
    var tapCount = 0
    /**
     * This timer runs for 3000 ms and ticks every 1000 ms, but only onFinish does any work: it
     * clears tapCount, so the taps must all land within that span.
     */
    private val tapResetTimer = object : CountDownTimer(3000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            tapCount = 0
            Log.i("countDownTimerstat", tapCount.toString())
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer keeps onFinish from running after the activity is gone.
        tapResetTimer.cancel()
    }

    @SuppressLint("CheckResult")
    private fun enterWhiteListMode(view: View) {
        tapCount++
        Log.i("countDownTimerstat", tapCount.toString())
        // Only the first tap of a window starts the timer, so the window is measured from that tap
        // and not from the latest one.
        if (tapCount == 1) {
            tapResetTimer.start()
        }
        // Taps one to five return here. For example, a sixth tap before the timer finishes gets
        // past, shows the toast and resets the count, while five taps followed by a pause are
        // cleared by onFinish.
        if (tapCount <= 5) return
        ToastUtils.show("正在切换白名单模式！")
        tapCount = 0
        // With no stored start response, the default app id is used so the request can still be
        // sent.
        val appId = PrefUtils.getAppId()
        // No request is made when PrefUtils returns no app id.
        if (appId != null) {
            val queryMap = HashMap<String, String>()
            queryMap["appId"] = appId
            queryMap["djId"] = DjidUtils.getDjid()
            // The request runs on the io scheduler and delivers to WhiteListObserver on the main
            // thread; retry(0) resubscribes zero times, so an error goes straight to the observer.
            RetrofitClient.InstanceHolder.instance.apiService.getWhiteList(queryMap).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).retry(0).subscribe(WhiteListObserver())
        }
    }

    /**
     * All six toggle methods share this shape and differ only in button id and key; each key must
     * match the one read in initView, or the switch will not show its stored value when the screen
     * opens again.
     */
    private fun toggleStartupSwitch(view: View) {
        // view is the same button the listener was set on, so this inverts its current state; for
        // example, a selected switch becomes unselected and false is stored.
        view.isSelected = !findViewById<ImageButton>(id.ib_switcher_one).isSelected
        val make = view.isSelected
        PrefsManager.getInstance().putBoolean("startup_management", make)
        WhiteListRefresher.refresh()
    }

    private fun toggleBackgroundSwitch(view: View) {
        view.isSelected = !findViewById<ImageButton>(id.ib_switcher_two).isSelected
        val make = view.isSelected
        PrefsManager.getInstance().putBoolean("background_protection", make)
        WhiteListRefresher.refresh()
    }

    private fun toggleLockScreenSwitch(view: View) {
        view.isSelected = !findViewById<ImageButton>(id.ib_switcher_three).isSelected
        val make = view.isSelected
        PrefsManager.getInstance().putBoolean("lock_screen_information", make)
        WhiteListRefresher.refresh()
    }

    private fun togglePersonalizedPushSwitch(view: View) {
        view.isSelected = !findViewById<ImageButton>(id.ib_switcher_four).isSelected
        val make = view.isSelected
        PrefsManager.getInstance().putBoolean("personalized_push", make)
        WhiteListRefresher.refresh()
    }

    private fun togglePowerSavingSwitch(view: View) {
        view.isSelected = !findViewById<ImageButton>(id.ib_switcher_five).isSelected
        val make = view.isSelected
        PrefsManager.getInstance().putBoolean("automatic_power_saving", make)
        WhiteListRefresher.refresh()
    }

    private fun toggleCoolingSwitch(view: View) {
        view.isSelected = !findViewById<ImageButton>(id.ib_switcher_six).isSelected
        val make = view.isSelected
        PrefsManager.getInstance().putBoolean("automatic_cooling", make)
        WhiteListRefresher.refresh()
    }

    private fun closeActivity(view: View) {
        finish()
    }

    override fun onItemClick(index: Int, data: PersonalCenterBean) {
        // The branches compare string resource ids, not text; the resolved string becomes the page
        // title, and any other id falls through and does nothing.
        when (data.name) {
            R.string.user_agreement -> {
                val wapJump = getString(data.name)
                AppUtils.startActivity(this, WebViewActivity::class.java, false, Bundle().apply {
                    putString("key_url", "https://docs.example/protocol/agreement.html")
                    putString("key_title", wapJump)
                })
                return
            }

            R.string.privacy_policy -> {
                val wapJump = getString(data.name)
                AppUtils.startActivity(this, WebViewActivity::class.java, false, Bundle().apply {
                    putString("key_url", "https://docs.example/protocol/privacy.html")
                    putString("key_title", wapJump)
                })
                return
            }
        }
    }

}
