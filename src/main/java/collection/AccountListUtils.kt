package collection

import com.dalletec.velnoria.storage.database.entity.Account

/**
 * Helpers over account lists.
 */
object AccountListUtils {
    /** The first account of a non-empty list. */
    fun firstAccount(accounts: List<Account>): Account = accounts.first()
}
