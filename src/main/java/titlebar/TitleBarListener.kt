package titlebar

/**
 * Clicks on the title bar's left (back) and right buttons.
 */
interface TitleBarListener {
    fun onLeftClick()
    fun onRightClick()
}
