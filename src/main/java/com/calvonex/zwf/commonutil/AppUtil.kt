package com.calvonex.zwf.commonutil

import android.content.Context

object AppUtil {

    /**
     * The app's versionName from its manifest ("" when none is set).
     */
    fun getVersionName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
