package com.selnenia.magnifier.bean

/**
 * Data of the /app/activate and /app/set/up answers.
 */
class ActivateBean(var djId: String?)
