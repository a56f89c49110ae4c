package com.selnenia.magnifier.bean

/**
 * What a result page showed: title, text and its recommendation rows.
 */
class ResultBean(
    var title: String? = null,
    var describe: String? = null,
    var list: List<ResultClickBean>? = null
)
