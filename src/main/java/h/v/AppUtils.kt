package h.v

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.umeng.commonsdk.UMConfigure
import java.security.MessageDigest

/**
 * Small app-wide helpers: version name, MD5, analytics init and activity start.
 */
object AppUtils {

    /**
     * The app's version name, "" when it cannot be read.
     */
    @JvmStatic
    fun getVersionName(context: Context?): String {
        if (context == null) return ""
        return try {
            // versionName can be null, which also gives "".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Lowercase hex MD5 of the text's UTF-8 bytes.
     */
    @JvmStatic
    fun md5(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder(digest.size * 2)
        for (b in digest) {
            // "and 0xff" maps a negative byte into 0..255, so each byte prints as exactly two
            // digits, e.g. -1 as "ff".
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }

    /**
     * Analytics init, run once the user has agreed; the same key and channel App preinits with.
     */
    @JvmStatic
    fun initAnalytics(context: Context) {
        UMConfigure.init(
            context,
            "YOUR_UMENG_APP_KEY",
            "WDJ",
            UMConfigure.DEVICE_TYPE_PHONE,
            "YOUR_UMENG_MESSAGE_SECRET"
        )
    }

    /**
     * Starts cls with the bundle's extras; finishes the caller when it is an Activity and finish
     * is true. A null context starts nothing.
     */
    @JvmStatic
    fun startActivity(context: Context?, cls: Class<*>, finish: Boolean, bundle: Bundle?) {
        if (context == null) return
        val intent = Intent(context, cls)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        // A non-Activity context has no task to start into, so startActivity needs NEW_TASK here
        // or it throws.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        // The caller finishes only after the start call, so a non-Activity context is never
        // finished.
        if (finish && context is Activity) {
            context.finish()
        }
    }
}
