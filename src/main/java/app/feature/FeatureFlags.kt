package app.feature

/**
 * Build switches. Several accounts can be logged in and switched between: the account page opens
 * from Settings and logout lists each account.
 */
object FeatureFlags {
    private const val MULTI_ACCOUNT = true

    fun isLogin(): Boolean = MULTI_ACCOUNT

    fun isEnabled(): Boolean = MULTI_ACCOUNT

}
