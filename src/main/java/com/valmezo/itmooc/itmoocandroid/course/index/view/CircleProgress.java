/*
 * Draws a grey track circle, then an arc from the top swept clockwise by value/100 of a turn, with
 * a sweep gradient when two or more colours are given. TextView then draws the percentage text on
 * top. setValue stores the clamped value and rewrites the text; onDraw reads the stored value.
 */
package com.valmezo.itmooc.itmoocandroid.course.index.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A ring showing a percentage (0 to 100): the arc is drawn in the colours given, the value as text
 * in the middle.
 */
public class CircleProgress extends TextView {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] colors = {Color.GRAY, Color.GRAY};
    private float value;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Six dp in pixels, e.g. 12 px at density 2, used as both stroke width and inset.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#E6E6E6"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        setGravity(Gravity.CENTER);
        setValue(0);
    }

    public void setValue(float value, int[] gradientColors) {
        this.colors = gradientColors;
        setTextColor(gradientColors[0]);
        setValue(value);
    }

    public void setValue(float value) {
        this.value = Math.max(0, Math.min(100, value));
        // Whole numbers drop the decimals (42.0 gives "42%", 42.5 gives "42.5%"); the text uses
        // the argument before clamping, so 150 shows "150%" over a full ring.
        setText((value == (int) value ? String.valueOf((int) value) : String.valueOf(value)) + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * inset;
        // A centred square inset by the stroke width: 200×160 with a 12 px stroke gives size 136
        // and the oval (32, 12, 168, 148).
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        canvas.drawOval(oval, trackPaint);
        arcPaint.setShader(colors.length > 1 ? new SweepGradient(oval.centerX(), oval.centerY(), colors, null) : null);
        arcPaint.setColor(colors[0]);
        canvas.drawArc(oval, -90, 360 * value / 100, false, arcPaint);
        super.onDraw(canvas);
    }
}
