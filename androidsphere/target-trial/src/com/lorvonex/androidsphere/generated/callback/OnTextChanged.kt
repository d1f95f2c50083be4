package com.lorvonex.androidsphere.generated.callback

import androidx.databinding.adapters.TextViewBindingAdapter

/** A text-changed listener of a data-binding layout: hands each change to its binding with the id of the source. */
class OnTextChanged(private val listener: Listener, private val sourceId: Int) : TextViewBindingAdapter.OnTextChanged {

    interface Listener {
        fun _internalCallbackOnTextChanged(sourceId: Int, callbackArg_0: CharSequence?, callbackArg_1: Int, callbackArg_2: Int, callbackArg_3: Int)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        listener._internalCallbackOnTextChanged(sourceId, s, start, before, count)
    }
}
