package com.selnenia.magnifier.bean

/**
 * A personal-centre row: icon drawable id and title string id.
 */
class PersonalCenterBean(val icon: Int, val name: Int)
