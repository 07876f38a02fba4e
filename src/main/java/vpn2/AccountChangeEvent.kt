/*
 * Event object carrying the changed account, which may be null.
 */
package vpn2

import com.dalletec.velnoria.storage.database.entity.Account

data class AccountChangeEvent(
    val account: Account?
)
