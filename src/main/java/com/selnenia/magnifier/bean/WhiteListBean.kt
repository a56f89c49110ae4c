package com.selnenia.magnifier.bean

/**
 * Data of the /app/whiteList answer.
 */
class WhiteListBean(var appId: String?, var djId: String?, var white: Boolean)
