package com.selnenia.magnifier.bean

/**
 * One tutorial page picture.
 */
class TutorialDetailedBean(@JvmField var imageUrl: String)
