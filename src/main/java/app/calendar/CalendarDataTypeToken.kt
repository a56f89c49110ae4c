/*
 * Gives Gson the generic map type needed to parse the cached calendar JSON.
 */
package app.calendar

import com.selnenia.magnifier.bean.CalendarDataBean
import com.google.gson.reflect.TypeToken

class CalendarDataTypeToken : TypeToken<HashMap<String, CalendarDataBean>>()
