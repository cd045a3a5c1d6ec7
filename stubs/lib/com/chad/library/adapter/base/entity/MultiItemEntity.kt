// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): small working replacement of the members this app calls.
package com.chad.library.adapter.base.entity

/** A row that tells a multi-type adapter which of its layouts to use. */
interface MultiItemEntity {
    fun getItemType(): Int
}
