package com.selnenia.magnifier.bean

import android.graphics.drawable.Drawable
import java.io.File

data class CleanFileInfoBean(
    val filename: String,
    var filepath: String,
    val index: Int,
    var isselected: Boolean,
    val lastmodify: Long,
    var length: Long,
    val needdelete: Boolean,
) {

    /**
     * These fields are outside the constructor, so they are ignored by equals, hashCode and copy.
     */
    var packageName: String = ""
    var appIcon: Drawable? = null
    var appName: String = ""

    companion object {
        /**
         * build marks the file as selected, while buildChatWx leaves it unselected. Both set
         * needdelete to true.
         */
        fun build(index:Int=0,file: File): CleanFileInfoBean {
            return CleanFileInfoBean(file.name, file.absolutePath, index, true, file.lastModified(), file.length(),
                    true)
        }

        fun buildChatWx(index:Int=0,file: File): CleanFileInfoBean {
            return CleanFileInfoBean(file.name, file.absolutePath, index, false, file.lastModified(),
                    file.length(), true)
        }
    }

}
