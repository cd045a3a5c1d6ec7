// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview): small working replacement of the members this app calls.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView

class OptionsPickerBuilder(private val context: Context, private val listener: OnOptionsSelectListener) {
    fun <T> build(): OptionsPickerView<T> = OptionsPickerView(context, listener)
}
