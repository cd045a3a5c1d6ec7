// Stand-in for GalleryLayoutManager (github.hellocsl.layoutmanager.gallery): small working replacement of the members this app calls.
package github.hellocsl.layoutmanager.gallery

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A gallery: a LinearLayoutManager ([orientation] 0 = horizontal, 1 = vertical) whose RecyclerView is padded so
 * that every item, the first and last included, can sit in the centre; a snap helper centres the nearest item
 * after a scroll, and the centred item is the selected one ([curSelectedPosition], [OnItemSelectedListener]).
 */
class GalleryLayoutManager(orientation: Int) : LinearLayoutManager(null as Context?, orientation, false) {

    /** Told when another item becomes the centred, selected one. */
    fun interface OnItemSelectedListener {
        fun onItemSelected(recyclerView: RecyclerView, item: View, position: Int)
    }

    var curSelectedPosition = RecyclerView.NO_POSITION
        private set
    private var callbackInFling = false
    private var onItemSelectedListener: OnItemSelectedListener? = null
    private var recyclerView: RecyclerView? = null
    private var padded = false
    private var ready = false // selection is tracked once the padding is in place and the selected item centred

    /** Takes over [recyclerView] and centres the item at [selectedPosition]. */
    fun attach(recyclerView: RecyclerView, selectedPosition: Int) {
        this.recyclerView = recyclerView
        curSelectedPosition = selectedPosition
        recyclerView.layoutManager = this
        recyclerView.clipToPadding = false
        LinearSnapHelper().attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                if (callbackInFling || rv.scrollState != RecyclerView.SCROLL_STATE_SETTLING) updateSelection()
            }

            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) updateSelection()
            }
        })
    }

    /** Whether the selection is also reported while a fling is still moving. */
    fun setCallbackInFling(callbackInFling: Boolean) {
        this.callbackInFling = callbackInFling
    }

    fun setOnItemSelectedListener(listener: OnItemSelectedListener?) {
        onItemSelectedListener = listener
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        val rv = recyclerView ?: return
        val child = getChildAt(0) ?: return
        if (padded) return
        // Pad both ends once by half of the space an item leaves free, so that scrolling can bring any item
        // (the first and last included) to the centre; then centre the selected one.
        val pad = if (orientation == HORIZONTAL) (rv.width - getDecoratedMeasuredWidth(child)) / 2
                  else (rv.height - getDecoratedMeasuredHeight(child)) / 2
        if (pad <= 0) return
        padded = true
        rv.post {
            if (orientation == HORIZONTAL) rv.setPadding(pad, rv.paddingTop, pad, rv.paddingBottom)
            else rv.setPadding(rv.paddingLeft, pad, rv.paddingRight, pad)
            if (curSelectedPosition != RecyclerView.NO_POSITION) scrollToPositionWithOffset(curSelectedPosition, 0)
            ready = true
        }
    }

    /** Scrolls [position] smoothly to the centre; it is selected when it arrives. */
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
                    (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    /** Selects the item nearest the centre and reports it when it changed. */
    private fun updateSelection() {
        val rv = recyclerView ?: return
        if (!ready) return
        val center = if (orientation == HORIZONTAL) (rv.paddingLeft + rv.width - rv.paddingRight) / 2
                     else (rv.paddingTop + rv.height - rv.paddingBottom) / 2
        var nearest: View? = null
        var best = Int.MAX_VALUE
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            val mid = if (orientation == HORIZONTAL) (getDecoratedLeft(child) + getDecoratedRight(child)) / 2
                      else (getDecoratedTop(child) + getDecoratedBottom(child)) / 2
            val distance = Math.abs(mid - center)
            if (distance < best) {
                best = distance
                nearest = child
            }
        }
        val view = nearest ?: return
        val position = getPosition(view)
        if (position != curSelectedPosition) {
            curSelectedPosition = position
            onItemSelectedListener?.onItemSelected(rv, view, position)
        }
    }
}
