package com.cyvelio.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.cyvelio.android.R;

/**
 * Radio button that draws a centered image for its checked and unchecked state.
 */
public class R66RadioButton extends RadioButton
{
    /**
     * Used to define selected image.
     */
    private Drawable selectedDrawable;
    /**
     * Used to define deselected image.
     */
    private Drawable deselectedDrawable;

    /**
     * Creates the radio button.
     *
     * @param context the context of the application.
     */
    public R66RadioButton(Context context)
    {
        super(context);
    }

    /**
     * Creates the radio button and reads the deselected image from the attributes.
     *
     * @param context the context of the application.
     * @param attrs the attributes of the XML tag that is inflating the view
     */
    public R66RadioButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.R66RadioButton);
        // Only the deselected image is read from XML, from index 0 of the styleable array; the
        // selected image stays null until setSelectedDrawable is called.
        deselectedDrawable = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    /**
     * Creates the radio button and reads the deselected image from the attributes.
     *
     * @param context the context of the application.
     * @param attrs the attributes of the XML tag that is inflating the view
     * @param defStyle The default style to apply to this view
     */
    public R66RadioButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.R66RadioButton, defStyle, 0);
        deselectedDrawable = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    /**
     * Draw canvas, set the bound for the drawable object and draw the radio button in the canvas.
     *
     * @param canvas use for the drawing
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // The parent draws first, so the image is painted on top of the standard button.
        super.onDraw(canvas);

        // If the image for the current state is null, only the standard button is drawn.
        Drawable drawable = isChecked() ? selectedDrawable : deselectedDrawable;

        if (drawable != null)
        {
            int drawableHeight = drawable.getIntrinsicHeight();
            int drawableWidth = drawable.getIntrinsicWidth();

            // The image is centred at its intrinsic size. For example, a 100 px wide view and a 40
            // px wide image give left 30 and right 70. An image larger than the view gets a
            // negative offset and is cut off evenly on both sides.
            int drawableLeft = (getWidth() - drawableWidth) / 2;
            int drawableTop = (getHeight() - drawableHeight) / 2;
            int drawableRight = drawableLeft + drawableWidth;
            int drawableBottom = drawableTop + drawableHeight;

            drawable.setBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
            drawable.draw(canvas);
        }
    }

    /**
     * Method used to set deselected Drawable object.
     * @param drawable {@link Drawable} drawable object used for deselection.
     */
    public void setDeselectedDrawable(Drawable drawable)
    {
        // The new image appears on the next redraw; this setter does not request one.
        deselectedDrawable = drawable;
    }

    /**
     * Method used to set selected Drawable object.
     * @param drawable {@link Drawable} drawable object used for selection.
     */
    public void setSelectedDrawable(Drawable drawable)
    {
        selectedDrawable = drawable;
    }
}
