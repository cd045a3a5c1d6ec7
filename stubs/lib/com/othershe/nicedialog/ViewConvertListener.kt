// Stand-in for NiceDialog (com.othershe.nicedialog): small working replacement of the members this app calls.
package com.othershe.nicedialog

/** Fills the dialog's views and wires their clicks once the layout is inflated. */
abstract class ViewConvertListener {
    abstract fun convertView(holder: ViewHolder, dialog: BaseNiceDialog)
}
