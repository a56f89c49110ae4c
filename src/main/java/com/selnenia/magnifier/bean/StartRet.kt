package com.selnenia.magnifier.bean

import com.google.gson.annotations.SerializedName

/**
 * The app record of /app/config (and the built-in default JSON).
 */
class StartRet {
    /**
     * id and upgrade use their property names as JSON keys.
     */
    var id: Int = 0
    var upgrade: String? = null
    @SerializedName("app_id")
    var appId: String? = null
    @SerializedName("pkg_name")
    var pkgName: String? = null
    @SerializedName("app_name")
    var appName: String? = null
    @SerializedName("hide_icon")
    var hideIcon: Int = 0
    @SerializedName("ad_switch")
    var adSwitch: Int = 0
    @SerializedName("ad_delay")
    var adDelay: Int = 0
    @SerializedName("ad_chain")
    var adChain: String? = null
    @SerializedName("click_trigger")
    var clickTrigger: Int = 0
    @SerializedName("close_rate")
    var closeRate: Int = 0
    @SerializedName("check_flag")
    var checkFlag: Int = 0
    @SerializedName("force_upgrade")
    var forceUpgrade: String? = null
    @SerializedName("download_link")
    var downloadLink: String? = null
}
