package feature

/**
 * Build-time switches of the token page.
 */
object FeatureFlags {
    /**
     * The token page is a tab of the main screen, with nothing to go back to, so its title bar
     * shows no left button.
     */
    const val isShowLeftButton: Boolean = false
}
