/*
 * Event wrapping an account value, which may be null.
 */
package app.model

import com.dalletec.velnoria.storage.database.entity.Account

data class AccountChangeEvent(val account: Account?)
