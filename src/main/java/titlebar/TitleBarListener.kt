package titlebar

/**
 * Clicks on the title bar's left (back) and right buttons. Screens name the back click onLeftClick,
 * onBack or onBackClick and the right click onRightClick, onRefresh or onTextClick; each overrides
 * the names it uses.
 */
interface TitleBarListener {
    fun onLeftClick() {}
    fun onBack() {}
    fun onBackClick() {}
    fun onRightClick() {}
    fun onRefresh() {}
    fun onTextClick() {}
}
