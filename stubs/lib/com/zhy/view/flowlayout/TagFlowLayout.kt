// Stand-in for FlowLayout (com.zhy.view.flowlayout): small working replacement of the members this app calls.
package com.zhy.view.flowlayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/** A [FlowLayout] showing the views of its [adapter], each wrapped in a container that reports taps (the views themselves take none). */
class TagFlowLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        FlowLayout(context, attrs, defStyle) {

    /** Tap on a tag: the tag's container, its position, this layout; returns whether the tap was handled. */
    fun interface OnTagClickListener {
        fun onTagClick(view: View, position: Int, parent: FlowLayout): Boolean
    }

    private var onTagClickListener: OnTagClickListener? = null

    var adapter: TagAdapter<*>? = null
        set(value) {
            field = value
            removeAllViews()
            if (value != null) for (i in 0 until value.count) addTag(value.createView(this, i), i)
        }

    fun setOnTagClickListener(listener: OnTagClickListener?) {
        onTagClickListener = listener
    }

    private fun addTag(tag: View, position: Int) {
        val container = FrameLayout(context)
        val lp = tag.layoutParams?.let { generateLayoutParams(it) } ?: generateDefaultLayoutParams()
        tag.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        container.addView(tag)
        // Taps go to the container, whatever listener the adapter gave its view.
        tag.isClickable = false
        container.setOnClickListener { onTagClickListener?.onTagClick(it, position, this) }
        addView(container, lp)
    }
}
