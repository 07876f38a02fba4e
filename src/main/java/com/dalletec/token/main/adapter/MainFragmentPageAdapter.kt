/*
 * Serves a fixed list of pager fragments to ViewPager2, handing back the held instances by
 * position.
 */
package com.dalletec.token.main.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.dalletec.token.main.fragment.BasePagerFragment

class MainFragmentPageAdapter(fragmentList: List<BasePagerFragment<*>>, fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {
    val fragments: List<BasePagerFragment<*>> = fragmentList
    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun getItemId(position: Int): Long {
        // A page's tabId, not its position, is used as its item id.
        return fragments[position].tabId.toLong()
    }
}
