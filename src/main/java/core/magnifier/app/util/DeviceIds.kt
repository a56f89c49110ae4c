package core.magnifier.app.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.telephony.TelephonyManager

/**
 * Device identifiers sent with the activation request.
 */
object DeviceIds {
    /**
     * May return null; callers choose the fallback.
     */
    fun getOpenUdid(ctx: Context): String? =
        Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID)

    fun getImei(ctx: Context): String = phoneId(ctx) { it.imei }

    fun getMeid(ctx: Context): String = phoneId(ctx) { it.meid }

    /**
     * "" when the phone-state permission is missing or the system refuses the id.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    private fun phoneId(ctx: Context, read: (TelephonyManager) -> String?): String {
        // Checked first, so the usual denied case returns before TelephonyManager is touched.
        if (ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return ""
        }
        // Even with the permission granted the call can throw SecurityException or return null;
        // both give "".
        return try {
            read(ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager) ?: ""
        } catch (e: SecurityException) {
            ""
        }
    }
}
