package com.selnenia.magnifier

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stub.server.ApiServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start: does the host's part of a phone under Robolectric. It starts the API server stand-in,
 * lets Robolectric create the manifest's Application and, as a phone does, the manifest's content
 * providers, starts the manifest's launcher activity, follows each activity it starts while the
 * main looper runs, and writes a PNG of every screen reached to target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class StartApp {
    companion object {
        /**
         * Runs once, when the class is initialized, not before each test.
         */
        init {
            println("API server stand-in: " + ApiServer.startForTests())
        }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // providers is null when the manifest declares none, hence the ?.
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screen = 0
        // At most five screens, so activities that keep starting each other cannot loop forever.
        while (intent != null && screen < 5) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, intent).setup().get()
            // A short idle lets posted layout and drawing run before the snapshot.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            snapshot(activity, "screen-${++screen}-${cls.simpleName}")
            // The longer idle lets delayed starts, such as a splash timer, fire before the next
            // started activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
            intent = shadowOf(app).nextStartedActivity
        }
    }

    private fun snapshot(activity: Activity, name: String) {
        val view = activity.window.decorView
        // createBitmap throws on a zero width or height, so the decor view must have been laid
        // out.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // target/ must exist, or FileOutputStream throws.
        val file = File("target/$name.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Wrote ${file.absolutePath}")
    }
}
