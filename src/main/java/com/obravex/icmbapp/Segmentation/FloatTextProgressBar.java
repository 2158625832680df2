/*
 * Custom view that measures itself as one text line plus a bar. It draws a gray track, a red fill
 * in proportion to progress out of 100, and the percent label above the end of the fill.
 * setProgress stores the value and invalidates, so onDraw repaints with it. All sizes are dp
 * values scaled by the display density read in the constructor.
 */
package com.obravex.icmbapp.Segmentation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obravex.icmbapp.R;

/**
 * A horizontal bar filled to progress (0-100), with the percent written above the end of the
 * filled part.
 */
public class FloatTextProgressBar extends View {

    int progress;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float density;

    public FloatTextProgressBar(Context context) {
        this(context, null);
    }

    public FloatTextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // The text size is 14dp in pixels, for example 42px at density 3, and both onMeasure and
        // onDraw build on it.
        paint.setTextSize(14 * density);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * At density 3 the wanted height is 42 + 36 = 78px plus padding, and resolveSize lets an exact
     * or smaller parent limit win.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Text line, a small gap and the bar.
        int height = Math.round(paint.getTextSize() + 12 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float top = bottom - 8 * density;
        // End of the fill in pixels: with a 1000px track and progress 50 it ends at 500.
        float end = left + (right - left) * progress / 100f;

        paint.setColor(getResources().getColor(R.color.colorTCGray));
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setColor(getResources().getColor(R.color.colorTCRed));
        canvas.drawRect(left, top, end, bottom, paint);

        // The text is centred on the end of the fill, kept inside the view.
        String text = progress + "%";
        float textWidth = paint.measureText(text);
        // The label is clamped to both edges. A 40px label at end 500 starts at 480, and at end
        // 1000 it is pulled back to 960. If the label is wider than the track, it starts at left.
        float x = Math.max(left, Math.min(end - textWidth / 2, right - textWidth));
        // The baseline sits 4dp above the bar, and the bar's 8dp height plus this gap is the 12dp
        // added in onMeasure.
        canvas.drawText(text, x, top - 4 * density, paint);
    }
}
