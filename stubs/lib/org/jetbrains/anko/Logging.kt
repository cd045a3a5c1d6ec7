// Stand-in for Anko (org.jetbrains.anko): small working replacement of the members this app calls.
package org.jetbrains.anko

import android.util.Log

/** Classes implementing this log under their simple class name. */
interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName.let { if (it.length <= 23) it else it.substring(0, 23) }
}

/** Logs the result of [message] at ERROR level. */
fun AnkoLogger.error(message: () -> Any?) {
    Log.e(loggerTag, message()?.toString() ?: "null")
}
