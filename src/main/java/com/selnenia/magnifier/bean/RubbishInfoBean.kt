package com.selnenia.magnifier.bean

/**
 * A piece of rubbish found for a package.
 */
class RubbishInfoBean(val packagename: String)
