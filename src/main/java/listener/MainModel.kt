package listener

import com.chad.library.adapter.base.listener.OnItemClickListener

/**
 * The account list screen as its presenter sees it: it takes the list's item clicks.
 */
interface MainModel : OnItemClickListener {
    fun onEmptyHook()
}
