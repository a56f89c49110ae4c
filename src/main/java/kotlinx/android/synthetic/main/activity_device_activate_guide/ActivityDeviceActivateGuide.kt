// Stand-in for the views the Kotlin Android Extensions Gradle plugin generated for
// activity_device_activate_guide.xml; that plugin does not exist under Maven.
package kotlinx.android.synthetic.main.activity_device_activate_guide

import android.app.Activity
import android.view.View
import com.ywdazhi.android.R

/**
 * Looked up anew on every read; throws when the current layout lacks the id.
 */
val Activity.layout_guide_bg: View get() = findViewById(R.id.layout_guide_bg)
