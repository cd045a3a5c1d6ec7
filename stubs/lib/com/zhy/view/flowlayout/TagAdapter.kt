// Stand-in for FlowLayout (com.zhy.view.flowlayout): small working replacement of the members this app calls.
package com.zhy.view.flowlayout

import android.view.View

/** Supplies one tag view per item of [datas] to a [TagFlowLayout]. */
abstract class TagAdapter<T>(private val datas: List<T>) {

    abstract fun getView(parent: FlowLayout, position: Int, t: T): View

    internal val count: Int get() = datas.size

    internal fun createView(parent: FlowLayout, position: Int): View = getView(parent, position, datas[position])
}
