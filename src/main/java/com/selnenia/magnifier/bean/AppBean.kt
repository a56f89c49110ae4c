package com.selnenia.magnifier.bean

import android.graphics.drawable.Drawable
import java.io.Serializable

/**
 * An installed app in the speed-up list; the icon is not serialized.
 */
class AppBean(
    var name: String,
    var packageName: String,
    var memSize: Long,
    var isCheck: Boolean,
    @Transient var icon: Drawable?
) : Serializable
