/*
 * Logs each broadcast it receives at error level under logTag and does nothing else, never looking
 * at the intent's action.
 */
package com.selnenia.magnifier.broadcastreceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class LockScreenReceiver : BroadcastReceiver() {
    @JvmField
    val logTag = "TMediationSDK_DEMO_"

    override fun onReceive(context: Context, intent: Intent) {
        Log.e(logTag, "BroadcastReceiver-- 广播进来！")
    }
}
