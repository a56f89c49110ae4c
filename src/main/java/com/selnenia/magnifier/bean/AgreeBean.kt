package com.selnenia.magnifier.bean

/**
 * Published on SubjectHolder when the user has answered the agreement.
 */
class AgreeBean(val agree: Boolean)
