// Stand-in for NiceDialog (com.othershe.nicedialog): small working replacement of the members this app calls.
package com.othershe.nicedialog

import android.support.annotation.LayoutRes

/** Dialog built in place: NiceDialog.init().setLayoutId(..).setConvertListener(..)...show(fm). */
class NiceDialog : BaseNiceDialog() {
    private var layoutId = 0
    private var convertListener: ViewConvertListener? = null

    fun setLayoutId(@LayoutRes layoutId: Int): NiceDialog = apply { this.layoutId = layoutId }

    fun setConvertListener(convertListener: ViewConvertListener): NiceDialog = apply { this.convertListener = convertListener }

    override fun intLayoutId(): Int = layoutId

    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
        convertListener?.convertView(holder, dialog)
    }

    companion object {
        @JvmStatic
        fun init(): NiceDialog = NiceDialog()
    }
}
