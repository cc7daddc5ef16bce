/*
 * Draws a horizontal track with one dot per entry of ExamActivity.textSizes, with the selected dot
 * drawn larger. Any touch is mapped to the nearest dot, and a change of index redraws the view and
 * notifies the listener.
 */
package edu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slider with one stop per font size (ExamActivity.textSizes); tapping or dragging picks the nearest stop.
 */
public class RangeSliderView extends View {
    public int index;
    public OnSlideListener listener;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public interface OnSlideListener {
        void onSlide(int index);
    }

    public RangeSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF0099FF);
        paint.setStrokeWidth(4);
    }

    public void setInitialIndex(int i) {
        index = i;
        invalidate();
    }

    public void setOnSlideListener(OnSlideListener l) {
        listener = l;
    }

    /**
     * Stops are spread evenly between insets of a quarter of the height at each end; e.g. width
     * 500, height 40 and five sizes give r=10 and stops at 10, 130, 250, 370, 490.
     */
    public float stopX(int i) {
        int r = getHeight() / 4;
        return r + i * (getWidth() - 2f * r) / (ExamActivity.textSizes.length - 1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        int n = ExamActivity.textSizes.length;
        canvas.drawLine(stopX(0), y, stopX(n - 1), y, paint);
        for (int i = 0; i < n; i++)
            canvas.drawCircle(stopX(i), y, i == index ? y / 2 : y / 5, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int n = ExamActivity.textSizes.length;
        // Inverts stopX and rounds: with the stops above, x=200 gives 190*4/480 = 1.58, which
        // rounds to 2, the nearer stop at 250; the next line clamps touches past either end to 0
        // or n-1.
        int i = Math.round((e.getX() - stopX(0)) * (n - 1) / (stopX(n - 1) - stopX(0)));
        i = Math.max(0, Math.min(n - 1, i));
        // The listener fires only on a real change, not on every move event within the same stop.
        if (i != index) {
            index = i;
            invalidate();
            if (listener != null)
                listener.onSlide(i);
        }
        // Returning true keeps the rest of the gesture coming here, so dragging updates
        // continuously.
        return true;
    }
}
