// Stand-in for the views the Kotlin Android Extensions Gradle plugin generated for
// activity_result.xml; that plugin does not exist under Maven.
package kotlinx.android.synthetic.main.activity_result

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ywdazhi.android.R

/**
 * Each property looks the view up anew on every read and throws when the current layout lacks the
 * id.
 */
val Activity.rv_result: RecyclerView get() = findViewById(R.id.rv_result)
val Activity.ll_result_four: LinearLayout get() = findViewById(R.id.ll_result_four)
val Activity.tv_result_four_title: TextView get() = findViewById(R.id.tv_result_four_title)
val Activity.tv_result_four_describe: TextView get() = findViewById(R.id.tv_result_four_describe)
