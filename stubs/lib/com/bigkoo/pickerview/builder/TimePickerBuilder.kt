// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview): small working replacement of the members this app calls.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView

class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {
    private var type = booleanArrayOf(true, true, true, false, false, false)
    private var dialog = false

    /** Which of year, month, day, hours, minutes, seconds are shown. */
    fun setType(type: BooleanArray): TimePickerBuilder {
        this.type = type
        return this
    }

    fun isDialog(isDialog: Boolean): TimePickerBuilder {
        dialog = isDialog
        return this
    }

    fun build(): TimePickerView = TimePickerView(context, listener, type, dialog)
}
