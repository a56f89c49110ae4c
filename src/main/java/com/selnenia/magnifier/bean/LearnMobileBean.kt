package com.selnenia.magnifier.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

class LearnMobileBean {
    /**
     * A home-list row: Type 1 the tool row, Type 2 a tutorial row.
     */
    class ExperienceGoldEventList : MultiItemEntity {
        @JvmField
        var Type: Int = 0

        /** A drawable id. */
        @JvmField
        var imageUrl: Int = 0

        @JvmField
        var title: String? = null

        @JvmField
        var content: String? = null

        /**
         * itemType comes from Type, so the multi-type adapter picks the row layout by Type.
         */
        override val itemType: Int
            get() = Type
    }
}
