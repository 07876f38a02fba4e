/*
 * Supplies the concrete footer for load-more: createLoadMoreView inflates one layout, and each
 * getter returns a fixed child of it by ID, which LoadMoreView's status switching then shows or
 * hides.
 */
package app.loadmore

import android.view.View
import android.view.ViewGroup

import com.chad.library.adapter.base.viewholder.BaseViewHolder

import app.config2.R

import com.chad.library.adapter.base.util.getItemView

/**
 * Default load more view
 */
class DefaultLoadMoreView : LoadMoreView() {

    override fun getLoadCompleteView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_complete_view)
    }

    override fun getLoadFailView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_fail_view)
    }

    /**
     * The layout must contain all four IDs used below, since every status update looks up each of
     * them.
     */
    override fun createLoadMoreView(parent: ViewGroup): View {
        return parent.getItemView(R.layout.brvah_quick_view_load_more)
    }

    override fun getLoadingView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_loading_view)
    }

    override fun getLoadEndView(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_end_view)
    }



}
