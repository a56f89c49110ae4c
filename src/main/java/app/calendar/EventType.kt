package app.calendar

/**
 * Analytics event ids sent with MobclickAgent.onEvent.
 */
enum class EventType(val code: String) {
    /**
     * code repeats the constant's name, the id sent to onEvent.
     */
    click_BtnClick("click_BtnClick")
}
