// Stand-in for NiceDialog (com.othershe.nicedialog): small working replacement of the members this app calls.
package com.othershe.nicedialog

import android.support.annotation.IdRes
import android.util.SparseArray
import android.view.View

/** The dialog's inflated layout, with its child views found (and cached) by id. */
class ViewHolder(val convertView: View) {
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(@IdRes viewId: Int): T =
            (views.get(viewId) ?: convertView.findViewById<View>(viewId).also { views.put(viewId, it) }) as T
}
