/*
 * Hosts the app's three bottom-navigation tabs and runs the first-launch consent flow that gates
 * SDK setup. initView builds the navigation graph in code, sends tab clicks through
 * onNavItemSelected, and on first launch shows a non-cancelable agreement dialog whose approve
 * path, direct or through a second confirmation dialog, calls agreeAndInit. agreeAndInit clears
 * the first-time flag, so its block of identifier, IP and config requests runs once; it then
 * starts analytics, publishes an AgreeBean on SubjectHolder.subject and schedules a permission
 * check 3 seconds later. Permission results pass through EasyPermissions into
 * onPermissionsGranted, where the request code picks between opening the camera screen and sending
 * the activation request. AppConfig flags are shared state: result callbacks set isEnabled and
 * onStop reads it.
 */
package com.selnenia.magnifier.view

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController

import com.bun.miitmdid.core.MdidSdkHelper
import com.selnenia.magnifier.App
import com.selnenia.magnifier.base.BaseActivity
import com.selnenia.magnifier.bean.AgreeBean
import com.selnenia.magnifier.bean.StartRet
import com.selnenia.magnifier.view.activity.SurfaceCameraActivity
import com.selnenia.magnifier.view.activity.WebViewActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import com.umeng.message.PushAgent
import com.ywdazhi.android.R

import h.v.AppUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import core.magnifier.app.InitThread
import app.net.RetrofitClient
import app.calendar.AppConfig
import core.magnifier.app.util.AppFragmentNavigator
import app.calendar.CalendarConfigSubscriber
import core.magnifier.app.util.ConfigRefresher
import app.calendar.CountDownHelper
import app.calendar.DefaultResponseObserver
import core.magnifier.app.util.DeviceIds
import app.calendar.core.util.Constants
import app.calendar.EventType
import app.calendar.InstallTimeChecker
import app.calendar.OaidListener
import app.calendar.OutNetIpCallback
import app.calendar.PrefUtils
import com.app.core.util.DjidUtils
import app.calendar.PrefsManager
import app.calendar.SubjectHolder

import com.gyf.immersionbar.ImmersionBar

import pub.devrel.easypermissions.EasyPermissions

import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import okhttp3.internal.connection.RealCall

class MainActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * is always more than 5000 ms after it.
     */
    var lastBackPressTime = 0L

    val logTag = "MainActivity_TAG"


    /**
     * Asks EasyPermissions whether the write-storage, read-storage and phone permissions named in
     * AppConfig.Permission are all held; hasPermissions only checks and shows no system prompt.
     */
    private fun requestPermissions() {
        EasyPermissions.hasPermissions(
            this,
            *arrayOf(
                AppConfig.Permission.WRITE_EXTERNAL.permissionName,
                AppConfig.Permission.READ_EXTERNAL.permissionName,
                AppConfig.Permission.READ_PHONE.permissionName
            )
        )
    }

    /**
     * Stays null if initView returns early because the NavHostFragment is not found.
     */
    var navController: NavController? = null

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the activity reaches STARTED; results go to onWallpaperSettingResult.
     */
    private val registerForSetWallpaperResult = registerForActivityResult(StartActivityForResult()) { result ->
            onWallpaperSettingResult(result)
        }

    /**
     * Shown when the user declines the first agreement dialog; it fills the screen and ignores
     * back and outside touches, so the user must pick exit, which kills the process, or approve,
     * which closes both dialogs and continues into agreeAndInit.
     */
    private fun showSecondPermissionDialog(firstDialog: Dialog,parentView: View) {
        val permissionDialogTwo = Dialog(this, R.style.MyDialog)
        permissionDialogTwo.setCancelable(false)
        permissionDialogTwo.setCanceledOnTouchOutside(false)

        permissionDialogTwo.setContentView(R.layout.dialog_first_install_permission_two)
        val window = permissionDialogTwo.window
        window?.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        val tvExit = permissionDialogTwo.findViewById<TextView>(R.id.tv_premission_cancle)
        tvExit.setOnClickListener {
            exitApp(it)
        }
        val tvSure = permissionDialogTwo.findViewById<TextView>(R.id.tv_approve)
        tvSure.setOnClickListener {
            confirmPermissionDialogs(firstDialog,permissionDialogTwo,it)
        }
        // Showing a dialog on a finishing activity can fail for lack of a valid window, so it is
        // shown only while the activity is still alive.
        if (!isFinishing) {
            permissionDialogTwo.show()
        }
    }

    /**
     * Approve path of the first dialog: only that dialog is open, so cancelling it is enough
     * before agreeAndInit runs.
     */
    private fun dismissAndProceed(firstDialog: Dialog,parentView: View ){
        firstDialog.cancel()
        agreeAndInit()
    }



    /**
     * Kills this app's own process at once, so no activity finishing or lifecycle callbacks run
     * first.
     */
    private fun exitApp(parentView: View) {
        Process.killProcess(Process.myPid())
    }

    /**
     * Both dialogs are cancelled because the second is stacked on the first, which is still
     * showing.
     */
    private fun confirmPermissionDialogs(permissionDialog: Dialog, permissionDialogTwo: Dialog, parentView: View ) {
        permissionDialog.cancel()
        permissionDialogTwo.cancel()
        agreeAndInit()
    }

    /**
     * Clickable text span for the agreement dialog title; spanType selects which agreement page a
     * click opens in WebViewActivity, with a localized string as the page title.
     */
    class AgreementSpan(private val context: Context, private val spanType: String) : ClickableSpan() {
        override fun onClick(view: View) {
            // Only the two known span types open a page; any other string makes the click do
            // nothing.
            when (spanType) {
                "UserServiceAgreement" -> {// 处理点击用户服务协议的逻辑
                    WebViewActivity.start(context,"https://agreement.example/protocol/mould/agreement/3ae26b73-e8b3-4360-96f5-fde4aab5f773.html",context.getString(R.string.user_agreement))
                }
                "PrivacyPolicyAgreement" ->  {// 处理点击隐私政策协议的逻辑
                    WebViewActivity.start(context,"https://agreement.example/protocol/mould/privacy/403af483-80b0-4328-9e57-fc87d02f5ea3.html",context.getString(R.string.privacy_policy))
                }
            }
        }
        /**
         * Calls super first so the default link styling, such as the underline, is kept, then
         * replaces only the text color.
         */
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = context.resources.getColor(R.color.ex) // 设置文本颜色
        }
    }


    /**
     * Counts a wallpaper change with an analytics event only when the wallpaper screen returns
     * RESULT_OK.
     */
    private fun onWallpaperSettingResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val params: MutableMap<String, String?> = HashMap()
            params["DJ_Key_Wallpaper"] = "setting"
            MobclickAgent.onEvent(this@MainActivity, EventType.click_BtnClick.code, params)
            Log.i(logTag, "set wallpaper ok")
        }
        // Set whether or not the user confirmed, so onStop's isEnabled check sees it after any
        // return from that screen.
        AppConfig.isEnabled = true
    }

    private fun onSettingResultFlag(result: ActivityResult) {
        AppConfig.isEnabled = true
    }

    // Records the tab switch time, then navigates to the selected tab, popping the current destination
    private fun onNavItemSelected(navController: NavController, item: MenuItem): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        // The timestamp is rewritten only when more than 30000 ms have passed since the stored
        // one: stored 0 and a switch at 100000 writes 100000, while a switch at 120000 leaves it
        // unchanged.
        if (currentTimeMillis - PrefsManager.getInstance().getLong("chaping_yyn_time") > 30000L) {
            PrefsManager.getInstance().putLong("chaping_yyn_time", currentTimeMillis)
        }
        val navOptions = NavOptions.Builder()
            .setLaunchSingleTop(true)
            .setPopUpTo(navController.currentDestination!!.id, true)
            .build()
        // navigate throws IllegalArgumentException when the menu item id is not a destination in
        // the graph; returning false then tells the bottom bar not to mark that item selected.
        return try {
            navController.navigate(item.itemId, null, navOptions)
            true
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getLayoutId() = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This launcher's callback only marks AppConfig.isEnabled, the same flag the wallpaper
        // callback sets.
        registerForActivityResult(StartActivityForResult()) { result ->
            onSettingResultFlag(result)
        }

        //白底黑字
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true, 0.2f)

        // init applies the settings configured above, so it must run after statusBarDarkFont.
        immersionBar.init()


    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // A press more than 5000 ms after the last recorded one shows the toast and restarts
            // the window; a second press inside it sends the task to the background. Example:
            // press at 0 shows the toast, press at 3000 backgrounds the app, press at 9000 shows
            // the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 5000) {
                Toast.makeText(applicationContext, "再按一次退出程序", Toast.LENGTH_LONG).show()
                lastBackPressTime = System.currentTimeMillis()
            } else {
                // The activity is not finished, so returning to the app resumes it where it was.
                moveTaskToBack(true) // 模拟Home键功能
            }
            // The back press is consumed in both branches, so the default finish-on-back never
            // runs.
            return true
        }

        return super.onKeyDown(keyCode, event)
    }



    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions reads the results and calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        val decorView = window.decorView
        val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Assigning replaces every system UI flag, leaving only the light-status-bar flag set.
        decorView.systemUiVisibility = option
        window.navigationBarColor = ContextCompat.getColor(this, R.color.colorF8F8FF)
        // Without the host fragment the method returns here, skipping the graph setup, the bottom
        // bar and the first-launch dialog.
        val navHostFragment = this.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment? ?: return
        navController = navHostFragment.navController
        val navigatorProvider = navController?.navigatorProvider

        // Registered with the provider before the graph is built; destinations created from this
        // navigator are shown by it.
        val fragmentNavigator = AppFragmentNavigator(this, navHostFragment.childFragmentManager, navHostFragment.id)

        navigatorProvider?.addNavigator(fragmentNavigator)
        val navGraph = NavGraph(NavGraphNavigator(navigatorProvider!!))

        // The three tab destinations use the same ids as the bottom bar's menu items, which is how
        // a tab click finds its page.
        val host = fragmentNavigator.createDestination()
        host.id = R.id.fragment_page_1_id
        host.setClassName("com.selnenia.magnifier.view.fragment.LearnMobileFragment")
        host.label = resources.getString(R.string.title_home)
        navGraph.addDestination(host)

        val dashboard = fragmentNavigator.createDestination()
        dashboard.id = R.id.fragment_page_2_id
        dashboard.setClassName("com.selnenia.magnifier.view.fragment.CalendarFragment")
        dashboard.label = resources.getString(R.string.title_dashboard)
        navGraph.addDestination(dashboard)

        val almanac = fragmentNavigator.createDestination()
        almanac.id = R.id.fragment_page_3_id
        almanac.setClassName("com.selnenia.magnifier.view.fragment.AlmanacFragment")
        almanac.label = resources.getString(R.string.title_almanac)
        navGraph.addDestination(almanac)

        // The home tab is the start destination, so it is shown first and is where back navigation
        // bottoms out.
        navGraph.startDestination = R.id.fragment_page_1_id
        navController?.setGraph(navGraph, null)

        val navControllerTmp = navController!!
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bottomNavigationView?.setupWithNavController(navControllerTmp)
        // This listener replaces the item-selection handling installed by setupWithNavController,
        // so every tab click goes through onNavItemSelected.
        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            onNavItemSelected(navControllerTmp, item)
        }

        // On first launch nothing further starts until the user approves the dialog; otherwise
        // only the push agent is told the app started.
        val isFirstTime = PrefUtils.getIsFirstTime()
        if (isFirstTime) {
            val dialog = Dialog(this, R.style.MyDialog)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)

            dialog.setContentView(R.layout.dialog_first_install_permission)
            val phonePermission = dialog.findViewById<ConstraintLayout>(R.id.layout_permission_phone)
            val readPermission = dialog.findViewById<ConstraintLayout>(R.id.layout_permission_read)
            val locationPermission = dialog.findViewById<ConstraintLayout>(R.id.layout_permission_location)
            val tvTitle = dialog.findViewById<TextView>(R.id.tv_permission_title)
            val text = getString(R.string.d0)
            // Span ranges are fixed character offsets into string d0: 10 until 18 opens the user
            // agreement and 19 until 25 the privacy policy, so any edit to that text must keep the
            // two names at those positions.
            val spannableString = SpannableString(text)
            // Set click listener for the 用户服务协议
            spannableString.setSpan(AgreementSpan(this, "UserServiceAgreement"), 10, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Set click listener for the 隐私政策协议
            spannableString.setSpan(AgreementSpan(this, "PrivacyPolicyAgreement"), 19, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvTitle.text = spannableString
            // A transparent highlight hides the pressed-link background, and LinkMovementMethod is
            // needed for ClickableSpan clicks to reach the spans at all.
            tvTitle.highlightColor = Color.TRANSPARENT
            tvTitle.movementMethod = LinkMovementMethod.getInstance()

            val window = dialog.window
            window?.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            val tvExit = dialog.findViewById<TextView>(R.id.tv_premission_cancle)
            tvExit.setOnClickListener {
                showSecondPermissionDialog(dialog,it)
            }
            val tvSure = dialog.findViewById<View>(R.id.layout_approve)
            tvSure.setOnClickListener {
                dismissAndProceed(dialog,it)
            }
            if (!isFinishing) {
                dialog.show()
            }
        } else {
            // On later launches agreeAndInit is not called from here.
            PushAgent.getInstance(this@MainActivity).onAppStart()
        }
    }

    /**
     * Runs once the user accepts the agreement dialogs, so identifiers, analytics and network
     * setup start only after consent.
     */
    fun agreeAndInit() {
        if (PrefUtils.getIsFirstTime()) {
            // Clearing the flag first makes this block run once per install, even if agreeAndInit
            // is called again.
            PrefsManager.getInstance().putBoolean("is_first_time", false)

            // Cancels and purges the install timer if one is running, then drops the reference so
            // it is not stopped twice.
            InstallTimeChecker.timer?.run {
                cancel()
                purge()
                InstallTimeChecker.timer = null
            }
            // The OAID SDK reports the identifier asynchronously to Constants.setOaid; any
            // exception from InitSdk is caught and a fixed code is logged instead of its return
            // value.
            val oaidListener = OaidListener(Constants::setOaid)
            val result = try {
                MdidSdkHelper.InitSdk(this,true,oaidListener)
            } catch (e: Exception) {
                1008612
            }
            Log.d(OaidListener::class.java.simpleName, "return value: $result")

            // Fetches the client IP address asynchronously; OutNetIpCallback handles the response
            // off the main thread.
            ConfigRefresher.refresh()
            val url = AppConfig.clientIpUrl.toHttpUrl()
            val requestBuilder = Request.Builder()
            requestBuilder.url(url)
            requestBuilder.method("GET", null)
            val request: Request = requestBuilder.build()
            val call: Call = OkHttpClient().newCall(request)
            //真实网络请求执行，并在返回时根据回调处理相关逻辑
            (call as RealCall).enqueue(OutNetIpCallback())

            // retry(0) means a failed config request is not re-sent.
            RetrofitClient.InstanceHolder.instance.apiService
                .getCalendarConfig()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())  // 指定接收者的线程//设置失败重试次数
                .retry(0)
                .subscribe(CalendarConfigSubscriber())
        }

        // Runs on every call, first launch or not; the AgreeBean tells subscribers of
        // SubjectHolder.subject that the user has agreed.
        AppUtils.initAnalytics(applicationContext)
        SubjectHolder.subject.onNext(AgreeBean(true))
        // The permission check runs 3000 ms later on the main thread and does anything only while
        // AppConfig.isRefreshing is true.
        Handler(Looper.getMainLooper()).postDelayed({

            requestPermissionsIfNeeded()

        }, 3000)
    }

    /**
     * Any running countdown from CountDownHelper is stopped whenever this activity returns to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        CountDownHelper.cancelCountDown()
    }

    override fun onStop() {

        super.onStop()
        // isDebug is only ever set to true here, never reset.
        if (AppConfig.isEnabled) {
            AppConfig.isDebug = true
        }
    }


    override fun onPermissionsGranted(requestCode: Int, perms: List<String?>) {
        // Granting write storage starts the init thread; code 999 starts it below in any case.
        if (requestCode != 999 && perms.contains(AppConfig.Permission.WRITE_EXTERNAL.permissionName)) {
            (App.instance)?.run { InitThread(this).start() }
        }
        when (requestCode) {
            // Code 99 opens the camera screen only when the camera permission is among those
            // granted; code 88 opens it without checking.
            99 -> if (perms.contains(AppConfig.Permission.CAMERA.permissionName)) {
                SurfaceCameraActivity.start(this)
            }
            88 -> AppUtils.startActivity(this, SurfaceCameraActivity::class.java, false, null)
            // Code 999 starts the init thread, reads the stored start response, and sends an
            // activation request when it carries an app id.
            999 -> {
                val gson = Gson()
                this.let{
                    (App.instance)?.run { InitThread(this).start() }
                    val startRet: StartRet
                    val strInfoData = PrefsManager.getInstance().getStringOrNull("start_response_data")
                    var httpRespon = ""
                    // A null or empty stored response both become an empty string, which selects
                    // the built-in default JSON below.
                    if (strInfoData.isNullOrEmpty()){
                        httpRespon= ""
                    }else{
                        httpRespon = strInfoData
                    }
                    if (!TextUtils.isEmpty(httpRespon)) {
                        startRet = gson.fromJson(httpRespon, StartRet::class.java)
                    } else {
                        val defaultJson = "{\"id\":1,\"upgrade\":\"1.0.0\",\"app_id\":\"YOUR_APP_ID\",\"pkg_name\":\"com.ywdazhi.android\",\"app_name\":\"有文共赏\",\"hide_icon\":0,\"ad_switch\":0,\"ad_delay\":0,\"ad_chain\":\"[{\\\"adType\\\":2,\\\"interval\\\":10,\\\"number\\\":999},{\\\"adType\\\":1,\\\"interval\\\":30,\\\"number\\\":999},{\\\"adType\\\":1,\\\"interval\\\":100,\\\"number\\\":999},{\\\"adType\\\":2,\\\"interval\\\":120,\\\"number\\\":999},{\\\"adType\\\":2,\\\"interval\\\":180,\\\"number\\\":999},{\\\"adType\\\":1,\\\"interval\\\":180,\\\"number\\\":999}]\",\"click_trigger\":0,\"close_rate\":100,\"check_flag\":0,\"force_upgrade\":null,\"download_link\":null}"
                        startRet = gson.fromJson(defaultJson, StartRet::class.java)
                    }
                    val start = startRet
                    val app = App.instance
                    Log.i("Robin", "okhttp成功  -----startRet.appId=" + start.appId)

                app.let {
                    // Without an app id no activation request is sent.
                    if (start.appId != null){
                        // A null or empty open UDID is sent as an empty string.
                        val temp = if (TextUtils.isEmpty(DeviceIds.getOpenUdid(this))) "" else DeviceIds.getOpenUdid(this)
                        val appId = start.appId.toString()
                        val map = HashMap<String, String?>()
                        map.put("appId", appId)
                        map.put("djId", DjidUtils.getDjid())
                        map.put("openUdid",temp)
                        map.put("imei",DeviceIds.getImei(this))
                        map.put("meid",DeviceIds.getMeid(app!!))
                        // The activation body is the map serialized to JSON with an
                        // application/json media type; DefaultResponseObserver receives the result
                        // on the main thread.
                        RetrofitClient.InstanceHolder.instance.apiService
                            .activate( Gson().toJson(map).toRequestBody("application/json".toMediaTypeOrNull()) )
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())  // 指定接收者的线程//设置失败重试次数
                            .retry(0)
                            .subscribe(DefaultResponseObserver())
                        }
                    }

                }
            }
        }
    }

    private fun requestPermissionsIfNeeded() {
        // Only while AppConfig.isRefreshing is true does the delayed check from agreeAndInit reach
        // requestPermissions.
        if (AppConfig.isRefreshing) {
            requestPermissions()
        }
    }



    /**
     * Denied permissions are ignored, so a denial leaves the app running with no retry or message.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String?>) {
    }


}
