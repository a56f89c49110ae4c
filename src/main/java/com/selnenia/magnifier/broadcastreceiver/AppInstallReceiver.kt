/*
 * Reacts to package broadcasts by first logging, then checking through the App singleton whether
 * any network reports CONNECTED, and only then looking at the intent action. For added and removed
 * packages it logs the package name taken from the intent data, and a replaced package leads to no
 * further work.
 */
package com.selnenia.magnifier.broadcastreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import com.selnenia.magnifier.App

class AppInstallReceiver : BroadcastReceiver() {
    @JvmField
    val logTag = "TMediationSDK_DEMO_"

    override fun onReceive(context: Context, intent: Intent) {
        Log.e(logTag, "BroadcastReceiver-- 广播进来！")
        // When App.instance is null the whole block is skipped, so only the first log line runs.
        App.instance?.run {

            var isConnected = false
            (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.allNetworkInfo?.forEach {
                if (it.state == NetworkInfo.State.CONNECTED) {
                    isConnected = true
                    // This ends only the current lambda call, so later networks are still visited,
                    // but isConnected stays true once set.
                    return@forEach
                }
            }

            if (isConnected) {
                when (intent.action) {
                    Intent.ACTION_PACKAGE_ADDED -> {
                        // The data of a package broadcast is a package: URI whose scheme-specific
                        // part is the bare package name; the !! throws if the intent carries no
                        // data.
                        val packageName = intent.data!!.schemeSpecificPart
                        Log.e(logTag, "BroadcastReceiver-- 安装！$packageName")

                        Thread(Runnable {
                        }).start()
                    }
                    Intent.ACTION_PACKAGE_REMOVED -> {
                        val packageName = intent.data!!.schemeSpecificPart
                        Log.e(logTag, "BroadcastReceiver-- 卸载！$packageName")

                    }
                    Intent.ACTION_PACKAGE_REPLACED -> {

                    }

                }
            }


        }
    }
}
