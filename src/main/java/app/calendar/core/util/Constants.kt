package app.calendar.core.util

/**
 * Values learnt at start-up; the OAID is handed in by OaidListener ("" when not supported).
 */
object Constants {
    @Volatile
    var OAID: String = ""
        private set

    fun setOaid(oaid: String) {
        OAID = oaid
    }
}
