/*
 * Shows the outcome screen for one scan type, chosen by the result_type extra, and records it in
 * preferences. With is_history true it builds fresh texts, some with randomly drawn numbers. It
 * stamps the type's time in result_activity_time, renders the screen, then saves the rendered
 * title, description and a recommendation list under the type in result_activity_data. Otherwise
 * it reads that saved ResultBean back and renders it. getRecommendList uses the same time map to
 * drop types seen within ten minutes and keeps at most two, and tapping a type-1 recommendation
 * checks usage access before moving on.
 */
package com.selnenia.magnifier.view.activity

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.common.adapter.ResultAdapter
import app.calendar.AppConfig
import app.calendar.PrefsManager
import com.selnenia.magnifier.base.BaseActivity
import com.selnenia.magnifier.device.DeviceActivateGuideActivity
import com.selnenia.magnifier.bean.ResultBean
import com.selnenia.magnifier.bean.ResultClickBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ywdazhi.android.R
import h.v.AppUtils
import java.text.ParseException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Random
import java.util.regex.Pattern
import kotlinx.android.synthetic.main.activity_result.*

/**
 * Function: 扫描结果页，展示各种扫描类型的结果
 */
class ResultActivity : BaseActivity() {

    private val TAG = "ResultActivity"
    // Read from the is_history extra; every test is written as == true, so a null from missing
    // extras behaves like false.
    private var isHistory: Boolean? = null
    // Loaded from the result_activity_data cache only outside history mode; in history mode it is
    // set to an empty ResultBean and the shown texts come from literals.
    private var resultBean: ResultBean? = null
    private var adapter: ResultAdapter? = null
    // Registered in onCreate because the Activity Result API requires registration before the
    // activity is started; it is launched only from the recommendation click handler.
    private lateinit var activityLauncher: ActivityResultLauncher<Intent>
    // Set only for result type 2: the title with Latin letters stripped, whose length sets how
    // many leading characters get enlarged and bolded.
    private var titleNumber: String = ""

    override fun getLayoutId(): Int = R.layout.activity_result

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs when the usage-access settings screen returns, whatever its result, and sets
        // isDebug back to true after the click handler cleared it before launching.
        activityLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            AppConfig.isDebug = true
        }
    }

    override fun initView() {
        val extras = intent.extras
        val resultType = extras?.getInt("result_type")
        var resultTitle = extras?.getString("result_title")
        isHistory = extras?.getBoolean("is_history")

        Log.d(TAG, "result_type: $resultType")

        // History mode composes the title itself; for example nextInt(20) + 20 yields 20 to 39, so
        // the type-1 title always carries a two-digit number.
        if (isHistory == true) {
            val random = Random()
            resultTitle = when (resultType) {
                1 -> "运行速度已提升${random.nextInt(20) + 20}%"
                2 -> resultTitle
                5 -> "成功降温${random.nextInt(1) + 15}℃"
                8 -> "${random.nextInt(30) + 20}%"
                else -> resultTitle
            }

            if (resultType != null) {
                // result_activity_time holds a JSON map from result type to the time it was last
                // stamped, as epoch milliseconds in a string.
                val jsonData = PrefsManager.getInstance().getString("result_activity_time")
                val currentTime = System.currentTimeMillis()
                if (!TextUtils.isEmpty(jsonData)) {
                    val type = object : TypeToken<Map<Int?, String?>?>() {}.type
                    val map: HashMap<Int, String> = Gson().fromJson(jsonData, type)
                    if (map.containsKey(resultType)) {
                        val d = map[resultType]
                        var isThis = true
                        if (!TextUtils.isEmpty(d)) {
                            try {
                                // The stamp is replaced only once it is more than ten minutes old,
                                // so repeated visits keep the earlier stamp: stamped at 0, a
                                // revisit at 5 min keeps 0, and a revisit at 11 min stores the new
                                // time.
                                var minute = (currentTimeMillisNow() - d!!.toLong()) / 1000 / 60
                                if (minute <= 10) {
                                    isThis = false
                                    println("小于10min----------------")
                                } else {
                                    isThis = true
                                    println("大于10min---------------")
                                }
                            } catch (e: ParseException) {
                                e.printStackTrace()
                                isThis = true
                            }
                        }
                        if (isThis) {
                            map[resultType] = currentTime.toString()
                        }
                    } else {
                        // First visit for this type: record the current time.
                        map[resultType] = currentTime.toString()
                    }
                    val json: String = Gson().toJson(map)
                    PrefsManager.getInstance().putString("result_activity_time", json)
                } else {
                    // No map saved yet: start one holding only this type.
                    val map = HashMap<Int, String>()
                    map[resultType] = currentTime.toString()
                    val json: String = Gson().toJson(map)
                    PrefsManager.getInstance().putString("result_activity_time", json)
                }
            }
            resultBean = ResultBean()
        } else {
            // Outside history mode the screen shows whatever history mode last saved for this
            // type; with no cache or no entry, resultBean stays null.
            val jsonData = PrefsManager.getInstance().getString("result_activity_data")
            if (!TextUtils.isEmpty(jsonData)) {
                val type = object : TypeToken<Map<Int?, ResultBean?>?>() {}.type
                val map: Map<Int, ResultBean> = Gson().fromJson(jsonData, type)
                if (resultType != null && map.containsKey(resultType)) {
                    resultBean = map[resultType]
                }
            }
        }

        var title = ""
        if (resultType != null) {
            val layoutManager = LinearLayoutManager(this)
            rv_result.layoutManager = layoutManager
            // Recommendations come from getRecommendList in history mode and from the cached
            // bean's list otherwise.
            adapter = ResultAdapter(R.layout.list_item_result, if (isHistory == true) getRecommendList(resultType) else resultBean?.list)
            rv_result.adapter = adapter
            when (resultType) {
                1 -> {
                    ll_result_four!!.visibility = View.VISIBLE
                    tv_result_four_describe.text = if (isHistory == true) "快去试试其他功能吧！" else resultBean?.describe
                    val spannableString = SpannableString(if (isHistory == true) resultTitle else resultBean?.title)
                    val colorSpan = StyleSpan(Typeface.BOLD)
                    // In the type-1 history title the first seven characters are the fixed prefix,
                    // so indices 7 to 9 cover exactly the two random digits, which are bolded.
                    spannableString.setSpan(colorSpan, 7, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tv_result_four_title.text = spannableString
                    title = "一键加速"
                }
                2 -> {
                    if (isHistory != true) {
                        resultTitle = resultBean?.title
                    }
                    if (resultTitle != null) {
                        // Removing Latin letters leaves the number, so a title such as 120MB gives
                        // titleNumber 120, and spans over 0..3 make those digits 35dp and bold;
                        // the spans start at index 0, so they fit only when the number begins the
                        // title.
                        val p = Pattern.compile("[a-zA-Z]")
                        val m = p.matcher(resultTitle)
                        titleNumber = m.replaceAll("").trim()
                        ll_result_four!!.visibility = View.VISIBLE
                        tv_result_four_describe.text = if (isHistory == true) "垃圾已清理" else resultBean?.describe
                        val spannableString = SpannableString(if (isHistory == true) resultTitle else resultBean?.title)
                        val sizeSpan = AbsoluteSizeSpan(35, true)
                        val colorSpan = StyleSpan(Typeface.BOLD)
                        spannableString.setSpan(sizeSpan, 0, titleNumber.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spannableString.setSpan(colorSpan, 0, titleNumber.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        tv_result_four_title.text = spannableString
                    }
                    title = "垃圾清理"
                }
                3 -> {
                    ll_result_four!!.visibility = View.VISIBLE
                    tv_result_four_title.text = if (isHistory == true) "安全，已解决所有风险" else resultBean?.title
                    // Type 3 shows only the title; the description view is hidden.
                    tv_result_four_describe!!.visibility = View.GONE
                    title = "病毒查杀"
                }
                4 -> {
                    ll_result_four!!.visibility = View.VISIBLE
                    tv_result_four_describe.text = if (isHistory == true) "快去试试其他功能吧！" else resultBean?.describe
                    tv_result_four_title.text = if (isHistory == true) "已达到最佳状态" else resultBean?.title
                    title = "超级省电"
                }
                5 -> {
                    ll_result_four!!.visibility = View.VISIBLE
                    tv_result_four_describe.text = if (isHistory == true) "60s后达到最佳降温效果" else resultBean?.describe
                    val spannableString = SpannableString(if (isHistory == true) resultTitle else resultBean?.title)
                    val colorSpan = StyleSpan(Typeface.BOLD)
                    // The bold span starts after the four-character prefix and runs to the end,
                    // covering the degrees and the ℃ sign.
                    spannableString.setSpan(colorSpan, 4, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tv_result_four_title.text = spannableString
                    title = "手机降温"
                }
                6 -> {
                    ll_result_four!!.visibility = View.VISIBLE
                    tv_result_four_describe.text = if (isHistory == true) "快去试试其他功能吧！" else resultBean?.describe
                    tv_result_four_title.text = if (isHistory == true) "已清理" else resultBean?.title
                    title = "微信清理"
                }
                8 -> {
                    ll_result_four!!.visibility = View.VISIBLE
                    tv_result_four_describe.text = if (isHistory == true) "网络已提速" else resultBean?.describe
                    val spannableString = SpannableString(if (isHistory == true) resultTitle else resultBean?.title)
                    val colorSpan = StyleSpan(Typeface.BOLD)
                    val sizeSpan = AbsoluteSizeSpan(40, true)
                    // Here the history title is only the percentage, for example 35% from
                    // nextInt(30) + 20, so indices 0..2 are its two digits, set to 40dp and bold.
                    spannableString.setSpan(sizeSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableString.setSpan(colorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    tv_result_four_title.text = spannableString
                    title = "网络加速"
                }
            }
        }
        // The toolbar title stays empty when resultType is null or matches no case above, such as
        // 7.
        findViewById<ImageView>(R.id.toolbar_close_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_close_title).text = title
        findViewById<TextView>(R.id.toolbar_close_title).setTextColor(ContextCompat.getColor(this, R.color.colorBlack))

        // After rendering in history mode, the shown texts and a recommendation list are cached
        // under this type, overwriting any earlier entry, so a later non-history visit shows the
        // same result. The list comes from a second getRecommendList call, so after shuffling it
        // can differ from the one shown in the adapter.
        if (isHistory == true) {
            if (resultType != null) {
                val jsonData = PrefsManager.getInstance().getString("result_activity_data")
                val resultBean = ResultBean()
                // Text is read back from the views, so only plain text is stored and the spans are
                // dropped.
                resultBean.describe = tv_result_four_describe.text.toString()
                resultBean.title = tv_result_four_title.text.toString()
                resultBean.list = getRecommendList(resultType)
                if (!TextUtils.isEmpty(jsonData)) {
                    val type = object : TypeToken<Map<Int?, ResultBean?>?>() {}.type
                    val map: HashMap<Int, ResultBean> = Gson().fromJson(jsonData, type)
                    map[resultType] = resultBean
                    val json: String = Gson().toJson(map)
                    PrefsManager.getInstance().putString("result_activity_data", json)
                } else {
                    val map = HashMap<Int, ResultBean>()
                    map[resultType] = resultBean
                    val json: String = Gson().toJson(map)
                    PrefsManager.getInstance().putString("result_activity_data", json)
                }
            }
        }
        adapter?.addChildClickViewIds(R.id.rl_scan_info)
        // Only recommendations of type 1 react to taps; other types match no branch and nothing
        // happens.
        adapter!!.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as ResultClickBean
            when (item.type) {
                1 -> {
                    var hasPermission = true
                    // Usage access is an app op rather than a runtime permission, so it is checked
                    // through AppOpsManager; below API 23 the check is skipped and hasPermission
                    // stays true.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val appOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                        val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), packageName)
                        if (mode != AppOpsManager.MODE_ALLOWED) {
                            hasPermission = false
                            // Without access the settings screen is opened and both AppConfig
                            // flags are cleared; isDebug is restored by the launcher callback on
                            // return. After 500 ms, DeviceActivateGuideActivity is started with
                            // type 3.
                            activityLauncher.launch(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
                            AppConfig.isEnabled = false
                            AppConfig.isDebug = false
                            Handler().postDelayed({
                                val intent = Intent(this@ResultActivity, DeviceActivateGuideActivity::class.java)
                                intent.putExtra("type", 3)
                                startActivity(intent)
                            }, 500)
                        }
                    }
                    // With access, ProcessAnimationActivity replaces this screen, and finishing
                    // keeps back navigation from returning here.
                    if (hasPermission) {
                        AppUtils.startActivity(this@ResultActivity, ProcessAnimationActivity::class.java, false, null)
                        finish()
                    }
                }
            }
        }
    }

    // Wall-clock time, compared with the epoch-millisecond stamps in result_activity_time.
    private fun currentTimeMillisNow(): Long = System.currentTimeMillis()

    // Each candidate is removed when its type equals resultType or its stamp in
    // result_activity_time is ten minutes old or less. Entries with no stamp or an older stamp are
    // kept, and at most two of them are returned, chosen by shuffling.
    private fun getRecommendList(resultType: Int): List<ResultClickBean> {
        val random = Random()
        val list: MutableList<ResultClickBean> = ArrayList()

        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val beanType = iterator.next().type
            if (beanType != resultType) {
                //排除10分钟内结果页功能
                var jsonData = PrefsManager.getInstance().getString("result_activity_time")
                // d is empty when no map is saved or the type has no stamp; an empty d leaves
                // isThis true, so the entry is kept.
                val d = if (!TextUtils.isEmpty(jsonData)) {
                    val type = object : TypeToken<Map<Int?, String?>?>() {}.type
                    val map: Map<Int, String> = Gson().fromJson(jsonData, type)
                    if (map.containsKey(beanType)) {
                        map[beanType]
                    } else {
                        ""
                    }
                } else {
                    ""
                }
                var isThis = true
                if (!TextUtils.isEmpty(d)) {
                    try {
                        // Example: a stamp 8 minutes old gives minute 8, so the entry is removed,
                        // while 12 minutes keeps it. Integer division truncates, so 10 min 59 s
                        // still counts as 10 and is removed.
                        val minute = (System.currentTimeMillis() - d!!.toLong()) / 1000 / 60
                        if (minute <= 10) {
                            isThis = false
                            println("小于10min----------------")
                        } else {
                            isThis = true
                            println("大于10min---------------")
                        }
                    } catch (e: ParseException) {
                        e.printStackTrace()
                        isThis = true
                    }
                }
                if (isThis) {
                    // Kept: skip the remove below.
                    continue
                }
            }
            //跟当前类型一样的或10分钟内已出现过的移除
            iterator.remove()
        }
        // 随机保留两个
        var result = list
        if (result.size > 2) {
            // The list is shuffled in place, then subList returns a view of its first two, so five
            // survivors yield two random ones; two or fewer are returned unshuffled.
            Collections.shuffle(result)
            result = result.subList(0, 2)
        }
        return result
    }
}
