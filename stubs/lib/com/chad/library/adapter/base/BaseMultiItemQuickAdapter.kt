// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): small working replacement of the members this app calls.
package com.chad.library.adapter.base

import android.support.annotation.LayoutRes
import android.util.SparseIntArray
import com.chad.library.adapter.base.entity.MultiItemEntity

/** Adapter whose rows pick their layout by [MultiItemEntity.getItemType], as registered with [addItemType]. */
abstract class BaseMultiItemQuickAdapter<T : MultiItemEntity, K : BaseViewHolder>(data: List<T>?) :
        BaseQuickAdapter<T, K>(0, data) {

    private val layouts = SparseIntArray()

    protected fun addItemType(type: Int, @LayoutRes layoutResId: Int) {
        layouts.put(type, layoutResId)
    }

    override fun getDefItemViewType(position: Int): Int = mData[position].getItemType()

    override fun getLayoutId(viewType: Int): Int = layouts.get(viewType).also {
        require(it != 0) { "no layout registered for item type $viewType" }
    }
}
