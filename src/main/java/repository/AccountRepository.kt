package repository

import android.content.Context
import com.dalletec.velnoria.storage.database.entity.Account
import com.dalletec.velnoria.storage.database.entity.Account_
import com.dalletec.velnoria.storage.database.entity.MyObjectBox
import io.objectbox.Box
import io.objectbox.BoxStore

/**
 * The accounts, kept in the app's ObjectBox store (MyObjectBox); init opens the store once.
 */
object AccountRepository {
    @JvmField
    val manager = this

    @JvmField
    val instance = this

    lateinit var store: BoxStore
        private set

    private val box: Box<Account>
        get() = store.boxFor(Account::class.java)

    @Synchronized
    fun init(context: Context) {
        if (!this::store.isInitialized) {
            store = MyObjectBox.builder().androidContext(context.applicationContext ?: context).build()
        }
    }

    /** Stores the account (a new one gets its id). */
    @JvmStatic
    fun save(account: Account) {
        box.put(account)
    }

    @JvmStatic
    fun saveAccount(account: Account) = save(account)

    fun findAccount(userName: String): Account? =
        box.query(Account_.userName.equal(userName)).build().use { it.findFirst() }

    fun findAll(): List<Account> = box.all

    fun getAccounts(): List<Account> = findAll()
}
