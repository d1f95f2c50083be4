/* Stand-in for speedviewlib (com.github.anastr:speedviewlib, not served by Maven Central): the gauge that the HUD
 * screen uses, with the members it calls. */
package com.github.anastr.speedviewlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A round gauge: an arc filled up to the speed (0 to maxSpeed) and the speed with its unit in the middle. */
public class PointerSpeedometer extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private float maxSpeed = 100f;
    private float speed;
    private String unit = "Km/h";

    public PointerSpeedometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PointerSpeedometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
        if (speed > maxSpeed) {
            speed = maxSpeed;
        }
        invalidate();
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    /** Shows the speed, kept within 0 and maxSpeed. */
    public void speedTo(float speed) {
        this.speed = Math.max(0f, Math.min(speed, maxSpeed));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        arc.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(arc, 135f, 270f, false, paint);
        paint.setColor(Color.WHITE);
        canvas.drawArc(arc, 135f, maxSpeed > 0 ? 270f * speed / maxSpeed : 0f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getHeight() / 5f);
        canvas.drawText(String.valueOf(Math.round(speed)), getWidth() / 2f, getHeight() / 2f, paint);
        paint.setTextSize(getHeight() / 12f);
        canvas.drawText(unit, getWidth() / 2f, getHeight() / 2f + getHeight() / 8f, paint);
    }
}
