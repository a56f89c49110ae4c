package app.calendar

import android.Manifest
import android.hardware.Camera

/**
 * Process-wide mutable state shared by the loaders and callbacks below; nothing here synchronizes
 * access, so writers on network threads race with readers.
 */
object AppConfig {
    var isEnabled = true //判断软件是否开启总开关

    /**
     * 百度APPID
     */
    lateinit var BAIDU_APP_ID: String

    fun setBaiduAppId(id: String) {
        BAIDU_APP_ID = id
    }

    /**
     * 渠道
     */
    var channel: String = ""

    /**
     * 是否接口刷新
     */
    var isRefreshing = false

    /**
     * 外网ip地址
     */
    var outNetIp = "0.0.0.0"

    /**
     * Whether the torch is on, as the home tab's and the notification's switches last set it.
     */
    var isTorchOn = false

    /**
     * The legacy Camera that holds the torch on below API 23, kept so switching off can release it.
     */
    var torchCamera: Camera? = null

    fun releaseTorchCamera() {
        torchCamera?.stopPreview()
        torchCamera?.release()
        torchCamera = null
    }

    /**
     * 日期后台配置信息
     */
    var restDates = arrayListOf<String>()

    /**
     * Filled by CalendarConfigSubscriber as "yyyy-MM-dd" strings; never cleared here, so repeated
     * config loads append duplicates.
     */
    var workDates = arrayListOf<String>()

    /**
     * debug模式
     */
    var isDebug = false

    /**
     * Set by BaseFragment when an activity result comes back.
     */
    var activityResultReturned = false
    var activityResultHandled = false

    /**
     * API server base URL; the system property points runs and tests at another server.
     */
    val apiBaseUrl: String
        get() = System.getProperty("app.api.base_url") ?: "https://api.service.example"

    /**
     * Address that answers the caller's public IP as plain text.
     */
    val clientIpUrl: String
        get() = System.getProperty("app.client_ip_url") ?: "https://ipv4.gdt.qq.com/get_client_ip"


    /**
     * Permission 权限枚举值
     */
    enum class Permission(val permissionName: String, message: String) {
        WRITE_EXTERNAL(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            "你已拒绝存储权限，请在设置或安全中心里开启"
        ),
        READ_EXTERNAL(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            "你已拒绝存储权限，请在设置或安全中心里开启"
        ),
        READ_PHONE(
            Manifest.permission.READ_PHONE_STATE,
            "你已拒绝获取手机设备信息权限，请在设置或安全中心里开启"
        ),
        LOCATION(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            "你已拒绝定位权限，请在设置或安全中心里开启"
        ),
        FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, "你已拒绝定位权限，请在设置或安全中心里开启"),
        CAMERA(Manifest.permission.CAMERA, "你已拒绝拍照权限，请在设置或安全中心里开启"),

        /**
         * Uses the same permission names as LOCATION and FINE_LOCATION; only the denial message
         * differs, so look up by enum constant, not by permissionName.
         */
        ACCESS_COARSE(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            "你已拒绝获取手机设备信息权限，请在设置或安全中心里开启"
        ),
        ACCESS_FINE(
            Manifest.permission.ACCESS_FINE_LOCATION,
            "你已拒绝获取手机设备信息权限，请在设置或安全中心里开启"
        );
    }
}
