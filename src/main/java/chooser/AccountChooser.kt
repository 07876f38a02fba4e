package chooser

import com.dalletec.velnoria.storage.database.entity.Account

/**
 * Tells the account list which account is the current one (its row is marked).
 */
interface AccountChooser {
    fun choose(): Account?
}
