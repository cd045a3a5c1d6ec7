package com.calvonex.smart.tasly.m.tool

import android.content.Context

object Utils {

    /** [dp] in pixels of this screen, rounded. */
    fun dip2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
