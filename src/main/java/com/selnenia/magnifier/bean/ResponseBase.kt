package com.selnenia.magnifier.bean

/**
 * The server's answer: code 200 with data, any other code is a rejection without data.
 */
class ResponseBase<T>(val code: Int, val data: T)
