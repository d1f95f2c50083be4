package com.lorvonex.androidsphere.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class CustomRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    override fun removeDetachedView(child: View?, animate: Boolean) {
        child?.also {
            // Before a focused child is removed, focus is requested on the list so it is not lost
            // with the child.
            if (it.hasFocus()) {
                this.requestFocus(FOCUS_DOWN)
            }
        }
        super.removeDetachedView(child, animate)
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }
}
