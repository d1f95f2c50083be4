/*
 * Shrinks a wrapped, multi-line text view to the width of its widest laid-out line. It first
 * measures normally, then, when the width is not fixed, measures again with an AT_MOST spec of
 * that line width plus the compound padding.
 */
package com.lorvonex.androidsphere.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.ceil
import kotlin.math.max

class TightTextView : AppCompatTextView {

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        if (widthMode != MeasureSpec.EXACTLY) {
            val layout = layout
            val lines = layout.lineCount
            // A single line is skipped, because its width is left to the first measure pass.
            if (lines > 1) {
                var textRealMaxWidth = 0f
                // Uses the widest laid-out line. For example, lines of 180.2 and 150 px with a
                // measured width of 240 are re-measured AT_MOST 181 plus the horizontal padding,
                // trimming space left by wrapping.
                for (n in 0 until lines) textRealMaxWidth =
                    max(textRealMaxWidth, layout.getLineWidth(n))
                val width = ceil(textRealMaxWidth.toDouble()).toInt() +
                        compoundPaddingLeft + compoundPaddingRight
                // The second measure only happens when it narrows the view. The AT_MOST spec caps
                // the width and keeps the original height spec.
                if (width < measuredWidth)
                    super.onMeasure(
                        MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        heightMeasureSpec
                    )
            }
        }
    }

}
