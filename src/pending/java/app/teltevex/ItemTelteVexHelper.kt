/*
 * Applies RecyclerView drag and swipe gestures to the item list of a BaseQuickAdapter and forwards
 * them to optional listeners. The constructor builds a DragAndSwipeCallback around this object and
 * an ItemTouchHelper around that callback. attachToRecyclerView hooks the helper to a list, and
 * attachDragListener, called per bound holder, puts a long-click or touch listener on the drag
 * handle view. Moves swap entries in adapter.data and swipes remove them. Both convert adapter
 * positions to data positions by subtracting the header rows.
 */
package app.teltevex

import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.config2.R
import app.teltevex.listener.ItemDragAndSwipeListener
import b0.else__2
import b0.try__2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.dragswipe.DragAndSwipeCallback
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.util.Collections

open class ItemTelteVexHelper  (private val adapter: BaseQuickAdapter<*, *>) : ItemDragAndSwipeListener {
    lateinit var itemTouchHelperCallback: DragAndSwipeCallback
    lateinit var itemTouchHelper: ItemTouchHelper
    var itemDragListener: else__2? = null
    var itemSwipeListener: try__2? = null
    var callbackEnabled = false
    var longClickListener: View.OnLongClickListener? = null
    var dragTouchListener: View.OnTouchListener? = null
    var dragViewId = NO_DRAG_VIEW
    var dragEnabled = false
    /**
     * The initializer sets the field without running the setter, so both listeners stay null until
     * longPressDrag is assigned at least once. Assign it before holders are bound.
     */
    open var longPressDrag = true
        set(value) {
            field = value
            if (field) {
                dragTouchListener = null
                // The holder is read back from the tag set in attachDragListener. Returning true
                // consumes the long press even when dragging is off.
                longClickListener = View.OnLongClickListener { view ->
                    if (dragEnabled) {
                        itemTouchHelper.startDrag(view.getTag(R.id.BaseQuickAdapter_viewholder_support) as RecyclerView.ViewHolder)
                    }
                    true
                }
            } else {
                longClickListener = null
                dragTouchListener = View.OnTouchListener { view: View, event: MotionEvent ->
                    if (event.action == MotionEvent.ACTION_DOWN && !longPressDrag) {
                        if (dragEnabled) {
                            itemTouchHelper.startDrag(view.getTag(R.id.BaseQuickAdapter_viewholder_support) as RecyclerView.ViewHolder)
                        }
                        return@OnTouchListener true
                    }
                    false
                }
            }
        }

    /**
     * This runs before any other member is used, so the lateinit helper and callback are set once
     * construction ends.
     */
    init {
        initItemTouchHelper()
    }

    private fun initItemTouchHelper() {
        itemTouchHelperCallback = DragAndSwipeCallback(this)
        itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
    }

    // Position in the data list, without the header rows
    fun getPosition(viewHolder: RecyclerView.ViewHolder): Int {
        // For example, adapterPosition 3 with one header gives 2. A header row, or a holder with
        // no position (-1), gives a negative value that isValidPosition rejects.
        return viewHolder.adapterPosition - adapter.headerLayoutCount
    }

    fun attachDragListener(holder: BaseViewHolder) {
        // Nothing is attached unless dragging is on and a non-zero handle id is set. A holder
        // whose layout lacks that id is skipped.
        if (!this.dragEnabled || !hasDragViewId()) {
            return
        }
        holder.itemView.findViewById<View>(this.dragViewId)?.let { dragView ->
            dragView.setTag(R.id.BaseQuickAdapter_viewholder_support, holder)
            if (this.longPressDrag) {
                dragView.setOnLongClickListener(longClickListener)
            } else {
                dragView.setOnTouchListener(dragTouchListener)
            }
        }
    }

    open fun onItemMove(
        source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder
    ) {
        val from = getPosition(source)
        val to = getPosition(target)
        // Neighbouring swaps shift the dragged item one step at a time. Moving 1 to 3 swaps (1,2)
        // and then (2,3), which leaves the old items 2 and 3 at positions 1 and 2.
        if (isValidPosition(from) && isValidPosition(to)) {
            if (from < to) {
                for (i in from until to) {
                    Collections.swap(adapter.data, i, i + 1)
                }
            } else {
                for (i in from downTo to + 1) {
                    Collections.swap(adapter.data, i, i - 1)
                }
            }
            // Notification uses the raw adapter positions, because the adapter's row indices
            // include the headers.
            adapter.notifyItemMoved(source.adapterPosition, target.adapterPosition)
        }
        // This call is made even when either position is invalid, and it passes the computed
        // positions unchanged.
        itemSwipeListener?.continue__4(source, from, target, to)
    }

    open fun onItemSelected(viewHolder: RecyclerView.ViewHolder) {
        // callbackEnabled gates only the itemDragListener calls. The itemSwipeListener calls in
        // the move, swipe start and swipe end methods run regardless.
        if (callbackEnabled) {
            itemDragListener?.protected__4(viewHolder, getPosition(viewHolder))
        }
    }

    open fun onItemSwiped(viewHolder: RecyclerView.ViewHolder) {
        val position = getPosition(viewHolder)
        if (isValidPosition(position)) {
            // The data position is taken before removal and passed to the listener, while
            // notifyItemRemoved gets the header-inclusive adapter position.
            adapter.data.removeAt(position)
            adapter.notifyItemRemoved(viewHolder.adapterPosition)
            if (callbackEnabled) {
                itemDragListener?.continue__4(viewHolder, position)
            }
        }
    }

    private fun isValidPosition(position: Int): Boolean {
        return position >= 0 && position < adapter.data.size
    }

    open fun onItemSwipeStart(viewHolder: RecyclerView.ViewHolder) {

        itemSwipeListener?.protected__4(viewHolder, getPosition(viewHolder))
    }

    open fun onItemReleased(viewHolder: RecyclerView.ViewHolder) {
        if (callbackEnabled) {
            itemDragListener?.while__5(viewHolder, getPosition(viewHolder))
        }
    }

    open fun onItemSwipeEnd(viewHolder: RecyclerView.ViewHolder) {
        itemSwipeListener?.while__5(viewHolder, getPosition(viewHolder))
    }

    open fun onItemSwipeDraw(
        canvas: Canvas?,
        holder: RecyclerView.ViewHolder?,
        dX: Float, dY: Float, isCurrentlyActive: Boolean
    ) {
        if (callbackEnabled) {
            itemDragListener?.do__4(canvas, holder, dX, dY, isCurrentlyActive)
        }
    }

    override fun setDragListener(listener: else__2?) {
        itemDragListener = listener
    }

    override fun setSwipeListener(listener: try__2?) {
        itemSwipeListener = listener
    }

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    open fun hasDragViewId(): Boolean {
        // Zero equals NO_DRAG_VIEW, so the default dragViewId means there is no handle.
        return this.dragViewId != 0
    }

    companion object {
        const val NO_DRAG_VIEW = 0
    }
}
