/*
 * Receives a broadcast and only writes an error-level log entry under logTag, reading neither the
 * context nor the intent.
 */
package com.selnenia.magnifier.broadcastreceiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class AppChargeReceiver : BroadcastReceiver() {
    @JvmField
    val logTag = "TMediationSDK_DEMO_"

    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent) {
        Log.e(logTag, "BroadcastReceiver-- 广播进来！")
    }
}
