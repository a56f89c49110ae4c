package com.selnenia.magnifier.bean

/**
 * A recommendation row of the result page.
 */
class ResultClickBean(var type: Int, var title: String?)
