// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): small working replacement of the members this app calls.
package com.chad.library.adapter.base

import android.support.annotation.LayoutRes
import com.chad.library.adapter.base.entity.SectionEntity

/** Adapter whose header rows ([SectionEntity.isHeader]) use [sectionHeadResId] and are bound through [convertHead]. */
abstract class BaseSectionQuickAdapter<T : SectionEntity<*>, K : BaseViewHolder>(
        @LayoutRes layoutResId: Int, @LayoutRes private val sectionHeadResId: Int, data: List<T>?) :
        BaseQuickAdapter<T, K>(layoutResId, data) {

    protected abstract fun convertHead(helper: K, item: T)

    override fun getDefItemViewType(position: Int): Int = if (mData[position].isHeader) SECTION_HEADER_VIEW else 0

    override fun getLayoutId(viewType: Int): Int = if (viewType == SECTION_HEADER_VIEW) sectionHeadResId else super.getLayoutId(viewType)

    override fun bind(holder: K, item: T) = if (item.isHeader) convertHead(holder, item) else convert(holder, item)

    companion object {
        const val SECTION_HEADER_VIEW = 0x444
    }
}
