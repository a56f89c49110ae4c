package com.selnenia.magnifier.bean

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import com.selnenia.magnifier.App

data class AppRubbishInfoBean(
    val appicon: Drawable?,
    var appname: String,
    var ischecked: Boolean = false,
    val packagename: String,
    var packagesize: Long = 0,
    val rubbishInfos: ArrayList<RubbishInfoBean> = ArrayList()
) {

    companion object {
        fun buildAppRubbishInfoBean(
            packagename: String, appname: String,iconDrawable:Drawable? = null
        ): AppRubbishInfoBean {
            var appIcon = iconDrawable

            // The icon is only looked up when none was passed. This relies on App.instance being
            // set in App.onCreate.
            if (appIcon == null) {
                val context = App.instance!!
                appIcon = getAppIcon(context, packagename)
            }

            return AppRubbishInfoBean(appicon = appIcon, appname = appname, packagename = packagename)
        }

        /**
         * Returns null when the package is not installed, because NameNotFoundException is
         * swallowed.
         */
        fun getAppIcon(context: Context, packagename: String): Drawable? {
            var appIcon: Drawable? = null
            try {
                appIcon = context.packageManager.getApplicationIcon(packagename)
            } catch (e: PackageManager.NameNotFoundException) {
            }
            return appIcon
        }
    }

    /**
     * Rejects entries for a different package or with a size of zero or less. For example, sizes
     * 100 and 50 for a matching package give packagesize 150 and two entries.
     */
    fun addRubbishInfo(rubbishInfo: RubbishInfoBean, size: Long): Boolean {
        if (packagename == rubbishInfo.packagename && size > 0) {
            packagesize += size
            rubbishInfos.add(rubbishInfo)
            return true
        }

        return false
    }
}
