package com.lorvonex.androidsphere.utils

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import com.google.android.material.textview.MaterialTextView

class NoPaddingTextView : MaterialTextView {
    private var mAdditionalPadding = 0

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        includeFontPadding = false
    }

    override fun onDraw(canvas: Canvas) {
        // Shifts the text up by a sixth of the extra padding, using integer division. For example,
        // 24 gives -4 px and 5 gives 0.
        canvas.translate(0f, (-mAdditionalPadding / 6).toFloat())
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        calculateAdditionalPadding()
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        // A height fixed by the parent is kept; only a free height is replaced.
        if (mode != MeasureSpec.EXACTLY) {
            var measuredHeight = measureHeight(text.toString(), widthMeasureSpec)
            // Height is the plain TextView height, minus the extra font padding, plus this view's
            // own padding. It is then passed on as EXACTLY.
            measuredHeight -= mAdditionalPadding
            measuredHeight += paddingTop + paddingBottom
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun measureHeight(text: String, widthMeasureSpec: Int): Int {
        val textSize = textSize
        // A throwaway TextView with the same text size is built on every measure pass. Only text
        // size is copied, not font or line spacing.
        val textView = TextView(context)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        textView.text = text
        textView.measure(widthMeasureSpec, 0)
        return textView.measuredHeight
    }

    private fun calculateAdditionalPadding() {
        val textSize = textSize
        val textView = TextView(context)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        textView.setLines(1)
        textView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        // For example, a single line measuring 40 px at a 28 px text size leaves 12. Subtracting 8
        // gives 4. Values of 8 or less are kept whole.
        val additionalPaddingF = textView.measuredHeight - textSize
        // When there is no surplus, the previous value stays (initially 0).
        if (additionalPaddingF > 0) {
            mAdditionalPadding = additionalPaddingF.toInt()
            if (mAdditionalPadding > 8)
                mAdditionalPadding -= 8
        }
    }
}
