package titlebar

/**
 * Clicks on the title bar's second left icon and the icon near the right button.
 */
interface TextClickListener {
    fun onLeftCenterClick()
    fun onRightNearClick()
}
