/*
 * Maps a load-more status onto a footer built from four child views. Subclasses create the footer
 * and return each child from a view holder. updateLoadMoreStatus then fetches all four on every
 * call, makes the one matching the status visible and hides the other three.
 */
package app.loadmore

import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class LoadMoreView {

    /**
     * Each branch sets all four views, so the result never depends on the previous status; for
     * example, going from Loading to Fail hides the loading view and shows only the fail view.
     */
    open fun updateLoadMoreStatus(holder: BaseViewHolder, position: Int, loadMoreStatus: LoadMoreStatus){
        when(loadMoreStatus){
            LoadMoreStatus.Complete -> {
                setViewVisible(getLoadingView(holder), false)
                setViewVisible(getLoadCompleteView(holder), true)
                setViewVisible(getLoadFailView(holder), false)
                setViewVisible(getLoadEndView(holder), false)
            }
            LoadMoreStatus.Loading -> {
                setViewVisible(getLoadingView(holder), true)
                setViewVisible(getLoadCompleteView(holder), false)
                setViewVisible(getLoadFailView(holder), false)
                setViewVisible(getLoadEndView(holder), false)
            }
            LoadMoreStatus.Fail -> {
                setViewVisible(getLoadingView(holder), false)
                setViewVisible(getLoadCompleteView(holder), false)
                setViewVisible(getLoadFailView(holder), true)
                setViewVisible(getLoadEndView(holder), false)
            }
            LoadMoreStatus.End -> {
                setViewVisible(getLoadingView(holder), false)
                setViewVisible(getLoadCompleteView(holder), false)
                setViewVisible(getLoadFailView(holder), false)
                setViewVisible(getLoadEndView(holder), true)
            }
        }
    }

    /**
     * Hidden views use GONE rather than INVISIBLE, so they take no space in the footer.
     */
    fun setViewVisible(view: View, visible: Boolean){
        view.visibility = if(visible) View.VISIBLE else View.GONE
    }

    /**
     * Creates the footer's root view under parent; no status is applied here.
     */
    abstract fun createLoadMoreView(parent: ViewGroup): View

    /**
     * if loadMoreStatus is [LoadMoreStatus.Loading], this view is visible
     */
    abstract fun getLoadingView(holder: BaseViewHolder): View

    /**
     * if loadMoreStatus is [ LoadMoreStatus.Complete], this view is visible
     */
    abstract fun getLoadCompleteView(holder: BaseViewHolder): View

    /**
     * if loadMoreStatus is  [LoadMoreStatus.Fail], this view is visible
     */
    abstract fun getLoadFailView(holder: BaseViewHolder): View


    /**
     * if loadMoreStatus is [LoadMoreStatus.End], this view is visible.
     */
    abstract fun getLoadEndView(holder: BaseViewHolder): View

}
