// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview): small working replacement of the members this app calls.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import java.util.Locale

/**
 * A dialog with a Cancel/Confirm bar above a row of wheels (NumberPickers), built in code.
 * Confirm hands over to onConfirm and closes; Cancel closes. Unless shown as a dialog, the window
 * spans the bottom of the screen.
 */
abstract class BasePickerView(context: Context, isDialog: Boolean) {
    val dialog: Dialog = Dialog(context)
    val dialogContainerLayout: ViewGroup = LinearLayout(context)
    protected val wheels = LinearLayout(context)

    init {
        val chinese = Locale.getDefault().language == "zh"
        val container = dialogContainerLayout as LinearLayout
        container.orientation = LinearLayout.VERTICAL
        container.setBackgroundColor(Color.WHITE)
        val bar = LinearLayout(context)
        val cancel = Button(context).apply { text = if (chinese) "取消" else "Cancel" }
        val confirm = Button(context).apply { text = if (chinese) "确定" else "Confirm" }
        cancel.setOnClickListener { dialog.dismiss() }
        confirm.setOnClickListener {
            onConfirm(it)
            dialog.dismiss()
        }
        bar.addView(cancel)
        bar.addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
        bar.addView(confirm)
        container.addView(bar, LinearLayout.LayoutParams(-1, -2))
        wheels.gravity = Gravity.CENTER
        container.addView(wheels, LinearLayout.LayoutParams(-1, -2))
        val root = FrameLayout(context)
        root.addView(container, FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM))
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        if (!isDialog) {
            dialog.window?.setGravity(Gravity.BOTTOM)
            dialog.window?.setLayout(-1, -2)
        }
    }

    protected fun addWheel(): NumberPicker {
        val wheel = NumberPicker(wheels.context)
        wheel.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        wheels.addView(wheel, LinearLayout.LayoutParams(0, -2, 1f))
        return wheel
    }

    /** Shows the given labels on a wheel and selects the first. */
    protected fun fill(wheel: NumberPicker, labels: List<String>) {
        val shown = if (labels.isEmpty()) listOf("") else labels
        wheel.displayedValues = null
        wheel.minValue = 0
        wheel.maxValue = shown.size - 1
        wheel.displayedValues = shown.toTypedArray()
        wheel.value = 0
        wheel.wrapSelectorWheel = false
    }

    protected abstract fun onConfirm(v: View)

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }

    fun isShowing(): Boolean = dialog.isShowing
}
