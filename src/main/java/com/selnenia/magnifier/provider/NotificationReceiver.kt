/*
 * Posts an ongoing notification with three buttons and handles their taps. showNotification builds
 * a RemoteViews whose buttons each broadcast an intent carrying notification_flag 1, 2 or 3.
 * RemoteViewReceiver reads that flag to open the camera activity (or MainActivity when permissions
 * are missing), toggle the torch, or open MainActivity. The torch state lives in AppConfig
 * (isTorchOn and, below API 23, torchCamera), so it carries from one broadcast to the next.
 * collapseStatusBar runs after flags 1 and 3 to close the shade.
 */
package com.selnenia.magnifier.provider

import android.annotation.SuppressLint
import android.app.Activity
import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraManager
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.calendar.AppConfig
import com.ywdazhi.android.R
import com.selnenia.magnifier.view.MainActivity
import com.selnenia.magnifier.view.activity.SurfaceCameraActivity
import kit.toast.util.ToastUtils
import kit.permission.util.hasPermission

/**
 * Holds no state of its own; it only groups the nested receiver and the companion helpers.
 */
open class NotificationReceiver {
    /**
     * Stateless apart from AppConfig's torch fields; a missing extra reads as 0, matches no branch
     * of the when, and nothing happens.
     */
    open class RemoteViewReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val flag = intent.getIntExtra("notification_flag", 0)
            when (flag) {
                1 -> {
                    // Both storage write and camera permission must be held; otherwise
                    // MainActivity is opened so the user can grant them there, with a toast saying
                    // so.
                    if (context.hasPermission(
                            AppConfig.Permission.WRITE_EXTERNAL.permissionName,
                            AppConfig.Permission.CAMERA.permissionName
                        )
                    ) {
                        SurfaceCameraActivity.start(context)
                    } else {
                        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                        // Activity.
                        context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                        ToastUtils.show("获取权限失败，请点击开始放大后授予相应的权限")
                    }
                    // Runs in both branches so the shade closes after the tap either way.
                    collapseStatusBar(context)
                }

                2 -> {
                    // Anything not caught by the inner handlers, such as a failure from
                    // Camera.open, is printed here and swallowed.
                    try {
                        val cameraManager =
                            context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                        // AppConfig.isTorchOn holds the torch state and is flipped on every tap; a
                        // failed setTorchMode puts it back.
                        val light = AppConfig.isTorchOn
                        if (light) {
                            ToastUtils.show("手电筒关闭")
                            AppConfig.isTorchOn = false
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                try {
                                    // Camera id "0" is assumed to own the flash.
                                    cameraManager.setTorchMode("0", false)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    AppConfig.isTorchOn = light
                                }
                            } else {
                                // Before API 23 the legacy Camera that lit the torch is released.
                                AppConfig.releaseTorchCamera()
                            }
                        } else {
                            ToastUtils.show("手电筒打开")
                            AppConfig.isTorchOn = true
                            // Before API 23 there is no setTorchMode. The older Camera API is used
                            // instead, kept in AppConfig.torchCamera for the off branch to release.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                try {
                                    cameraManager.setTorchMode("0", true)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    AppConfig.isTorchOn = light
                                }
                            } else {
                                // The legacy camera is opened and switched to torch mode only when
                                // FEATURE_CAMERA_FLASH is listed among the system features;
                                // otherwise nothing follows the toast.
                                val infoList = context.packageManager.systemAvailableFeatures
                                // Starting from the stored instance means Camera.open runs only
                                // when none is held yet.
                                var camera: Camera? = AppConfig.torchCamera
                                infoList.forEach {
                                    val name = it.name
                                    if (PackageManager.FEATURE_CAMERA_FLASH == name) {
                                        if (camera == null) {
                                            camera = Camera.open()
                                            AppConfig.torchCamera = camera
                                        }
                                        // getParameters returns a copy, so the changed object has
                                        // to be assigned back for the flash mode to apply.
                                        val parameters: Camera.Parameters = camera!!.parameters
                                        parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                                        camera!!.parameters = parameters
                                        camera!!.startPreview()
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                3 -> {
                    // Same new-task requirement as for flag 1, since this also starts from a
                    // receiver context.
                    context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    collapseStatusBar(context)
                }
            }
        }
    }

    companion object {
        /**
         * Used both to create the channel and to build the notification, so the two must match.
         */
        private const val CHANNEL_ID = "main_notification"

        /** Posts the ongoing notification whose buttons send RemoteViewReceiver its three flags. */
        @JvmStatic
        fun showNotification(context: Context) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist only from API 26; creating one with an existing id again does not add
            // a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
                )
            }
            val views = RemoteViews(context.packageName, R.layout.notification_main)
            // Pairs each button id with the flag that RemoteViewReceiver switches on.
            mapOf(
                R.id.btn_notification_magnifier to 1,
                R.id.btn_notification_torch to 2,
                R.id.btn_notification_main to 3
            ).forEach { (id, flag) ->
                val intent = Intent("ZSFDJ_MAIN_NOTIFICATION_ACTION").setPackage(context.packageName)
                    .putExtra("notification_flag", flag)
                // The flag doubles as the request code because PendingIntent equality ignores
                // extras; with one shared code, all three buttons would resolve to a single
                // PendingIntent and send the same flag.
                views.setOnClickPendingIntent(
                    id, PendingIntent.getBroadcast(context, flag, intent, PendingIntent.FLAG_IMMUTABLE)
                )
            }
            // setOngoing keeps the notification from being swiped away.
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.icon_app_logo)
                .setCustomContentView(views)
                .setOngoing(true)
                .build()
            // The fixed id 1 makes a repeated call replace the notification already shown rather
            // than add another.
            manager.notify(1, notification)
        }

        /**
         * Closes the notification shade after a button tap, first asking to dismiss the keyguard
         * when the device is locked. Every exception, including a null service or a missing hidden
         * method, is printed and swallowed, so a failure only leaves the shade open.
         */
        @SuppressLint("PrivateApi", "WrongConstant")
        @JvmStatic
        fun collapseStatusBar(context: Context) {
            try {
                // "statusbar" is not a public service constant, which is why WrongConstant is
                // suppressed.
                val statusBarService = context.getSystemService("statusbar")
                // On a locked device the keyguard is dismissed first. From API 26 this needs an
                // Activity, so from a receiver it is skipped and only the panel is collapsed.
                if ((context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).inKeyguardRestrictedInputMode())
                    // Below API 26, createConfirmDeviceCredentialIntent returns null when no
                    // secure lock is set, and then nothing is started.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        (context as? Activity)?.let {
                            (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).requestDismissKeyguard(it, null)
                        }
                    else
                        (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).createConfirmDeviceCredentialIntent(
                            null, null
                        )?.run { context.startActivity(this) }
                // Hidden StatusBarManager API, reached through reflection
                val statusBarManager = statusBarService!!::class.java
                // getMethod looks up only public methods; if none is named collapsePanels it
                // throws, and the catch below absorbs that.
                statusBarManager.getMethod("collapsePanels").invoke(statusBarService)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
