// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview): small working replacement of the members this app calls.
package com.bigkoo.pickerview.view

import android.content.Context
import android.view.View
import android.widget.NumberPicker
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import java.util.Calendar

/**
 * Wheels for the fields that type switches on (year, month, day, hours, minutes, seconds),
 * starting at now. Confirming reports the chosen date; the fields not shown keep now's values
 * (seconds and below cleared).
 */
class TimePickerView(context: Context, private val listener: OnTimeSelectListener, type: BooleanArray, isDialog: Boolean) :
    BasePickerView(context, isDialog) {

    private val fields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)
    private val now = Calendar.getInstance()
    private val wheelOf = arrayOfNulls<NumberPicker>(6)

    init {
        val ranges = arrayOf(1900..2100, 1..12, 1..31, 0..23, 0..59, 0..59)
        for (i in 0 until 6) {
            if (!type.getOrElse(i) { false }) continue
            val wheel = addWheel()
            wheel.minValue = ranges[i].first
            wheel.maxValue = ranges[i].last
            wheel.value = now.get(fields[i]) + if (i == 1) 1 else 0
            wheelOf[i] = wheel
        }
        wheelOf[0]?.setOnValueChangedListener { _, _, _ -> fitDays() }
        wheelOf[1]?.setOnValueChangedListener { _, _, _ -> fitDays() }
        fitDays()
    }

    private fun chosen(): Calendar {
        val c = now.clone() as Calendar
        c.set(Calendar.MILLISECOND, 0)
        if (wheelOf[5] == null) c.set(Calendar.SECOND, 0)
        c.set(Calendar.DAY_OF_MONTH, 1)
        for (i in 0 until 6) {
            val wheel = wheelOf[i] ?: continue
            if (i != 2) c.set(fields[i], wheel.value - if (i == 1) 1 else 0)
        }
        val day = wheelOf[2]?.value ?: now.get(Calendar.DAY_OF_MONTH)
        c.set(Calendar.DAY_OF_MONTH, minOf(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)))
        return c
    }

    /** Keeps the day wheel within the chosen month. */
    private fun fitDays() {
        val days = wheelOf[2] ?: return
        val c = now.clone() as Calendar
        c.set(Calendar.DAY_OF_MONTH, 1)
        wheelOf[0]?.let { c.set(Calendar.YEAR, it.value) }
        wheelOf[1]?.let { c.set(Calendar.MONTH, it.value - 1) }
        days.maxValue = c.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    override fun onConfirm(v: View) {
        listener.onTimeSelect(chosen().time, v)
    }
}
