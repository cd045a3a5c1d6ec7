// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview): small working replacement of the members this app calls.
package com.bigkoo.pickerview.listener

import android.view.View

interface OnOptionsSelectListener {
    fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
}
