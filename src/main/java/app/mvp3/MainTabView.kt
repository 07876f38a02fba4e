/*
 * Contract through which a presenter drives a tabbed screen: loading state, privacy dialog, tab
 * titles and visibility, pager fragments, bottom navigation data and the selected index.
 */
package app.mvp3

import app.mvp.MvpView
import com.dalletec.token.main.bean.BottomNavData
import com.dalletec.token.main.fragment.BasePagerFragment
import java.util.TreeMap

interface MainTabView : MvpView {

    fun showLoading4()
    fun showPrivacyDialog()
    fun onTabSelected(title:Int)
    /**
     * Because this is a TreeMap, iterating the titles visits their Int keys in ascending order.
     */
    fun showTitles(titles: TreeMap<Int, String>)
    fun setTabsVisible(visible: Boolean)
    fun setFragments(fragments: List<BasePagerFragment<*>>)
    fun setBottomNavData(navData: List<BottomNavData>)
    fun setTabIndex(position: Int)
}
