// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): small working replacement of the members this app calls.
package com.chad.library.adapter.base

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A RecyclerView adapter that inflates [layoutResId] for each row and binds it through [convert].
 * Rows are held by [BaseViewHolder]; a subclass with another holder type K overrides [createBaseViewHolder].
 */
abstract class BaseQuickAdapter<T, K : BaseViewHolder>(@LayoutRes private val layoutResId: Int, data: List<T>?) :
        RecyclerView.Adapter<K>() {

    constructor(@LayoutRes layoutResId: Int) : this(layoutResId, null)

    /** Row click callback: the adapter, the clicked row view and its position. */
    fun interface OnItemClickListener {
        fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    protected lateinit var mContext: Context
    protected var mData: List<T> = data ?: ArrayList()
    private var onItemClickListener: OnItemClickListener? = null

    val data: List<T> get() = mData

    /** Replaces the rows with [data] (an empty list for null) and redraws. */
    fun setNewData(data: List<T>?) {
        mData = data ?: ArrayList()
        notifyDataSetChanged()
    }

    fun bindToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.adapter = this
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    protected abstract fun convert(helper: K, item: T)

    /** The view type of the row at [position]; subclasses with several row layouts override it. */
    protected open fun getDefItemViewType(position: Int): Int = 0

    /** The layout inflated for rows of [viewType]. */
    protected open fun getLayoutId(viewType: Int): Int = layoutResId

    @Suppress("UNCHECKED_CAST")
    protected open fun createBaseViewHolder(view: View): K = BaseViewHolder(view) as K

    override fun getItemCount(): Int = mData.size

    override fun getItemViewType(position: Int): Int = getDefItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K {
        mContext = parent.context
        val holder = createBaseViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false))
        holder.itemView.setOnClickListener { v ->
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(this, v, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: K, position: Int) {
        bind(holder, mData[position])
    }

    /** Binds one row; section adapters route header rows elsewhere. */
    protected open fun bind(holder: K, item: T) = convert(holder, item)
}
