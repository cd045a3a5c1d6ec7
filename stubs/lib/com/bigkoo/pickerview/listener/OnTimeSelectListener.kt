// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview): small working replacement of the members this app calls.
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View?)
}
