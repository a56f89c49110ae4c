package com.selnenia.magnifier.bean

/**
 * One month of calendar data, a DataDTO per day.
 */
class CalendarDataBean(var data: List<DataDTO>?) {
    class DataDTO {
        /**
         * CalendarDataListener formats nian, yue and ri as "%04d-%02d-%02d" to match the selected
         * date. Each stays 0 when the answer omits it.
         */
        var nian: Int = 0
        var yue: Int = 0
        var ri: Int = 0
        var nYueri: String? = null
        var gzNian: String? = null
        var gzYue: String? = null
        var gzRi: String? = null
        var shengxiao: String? = null
        var dddd: String? = null
        var yi: List<String>? = null
        var ji: List<String>? = null
        var wxNian: String? = null
        var wxYue: String? = null
        var wxRi: String? = null
        var yuexiang: String? = null
        var xingxiu: String? = null
        var jieri: String? = null
        var jieqiLink: String? = null
        var jieqiPass: Int? = null
        var jieqiNextLink: String? = null
        var jieqiNext: Int? = null
    }
}
