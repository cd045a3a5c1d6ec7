package com.calvonex.smart.tasly.m.ext

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher set up with blocks: afterTextChanged { }, beforeTextChanged { s, start, count, after -> }
 * and onTextChanged { s, start, before, count -> }. Callbacks without a block do nothing.
 */
class KTextWatcher : TextWatcher {
    private var beforeBlock: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var onBlock: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var afterBlock: ((Editable?) -> Unit)? = null

    fun beforeTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) {
        beforeBlock = listener
    }

    fun onTextChanged(listener: (CharSequence?, Int, Int, Int) -> Unit) {
        onBlock = listener
    }

    fun afterTextChanged(listener: (Editable?) -> Unit) {
        afterBlock = listener
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeBlock?.invoke(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onBlock?.invoke(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {
        afterBlock?.invoke(s)
    }
}
