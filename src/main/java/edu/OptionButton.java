/*
 * Draws a fixed-size answer option as a circle or rounded rectangle, with a letter, number or mark
 * inside and a color that follows its answer state. Callers set type, index and state through the
 * setters and then call refresh, because the setters only change fields and never redraw. onDraw
 * picks the shape color through stateColorIndex, outlines the normal and half-right states and
 * fills the others, then draws the label on top. Size comes from a static 36dp value computed in
 * the first init of any instance.
 */
package edu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * オプションボタンクラスです。
 *
 */
public class OptionButton extends View {

    /**
     * Circle, 1234 and X all draw a circle. Any other type value draws a rounded rectangle.
     */
    public static final int TYPE_CIRCLE     = 1;
    public static final int TYPE_1234       = -1;
    public static final int TYPE_X          = 4;

    public static final int STATE_NORMAL    = 0;
    public static final int STATE_SELECTED  = 1;
    public static final int STATE_RIGHT     = 2;
    public static final int STATE_WRONG     = 3;
    public static final int STATE_HALF_RIGHT= 4;

    /**
     * Maps a state to an entry in colors: normal 3, selected 0, right 1, wrong 2, half right 1.
     * Right and half right share a color and differ only in fill versus outline. A state outside
     * 0–4 throws ArrayIndexOutOfBoundsException in onDraw.
     */
    public static final int[] stateColorIndex = {3, 0, 1, 2, 1};
    public static int[] colors = {
        0xFF0099FF,
        0xFF2BC8A0,
        0xFFFF5A5A,
        0xFF666666,
    };

    /**
     * Shared by all instances and set only while it is still 0. onMeasure returns it for both
     * dimensions.
     */
    public static int defaultSize;

    public Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF rect = new RectF();

    public int index = 0;
    public int type = TYPE_CIRCLE;
    public int state = STATE_NORMAL;
    /**
     * Sum of the font's negative top and positive bottom metrics, used to center text vertically
     * in onDraw.
     */
    public int textOffset;

    public OptionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public OptionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OptionButton(Context context) {
        super(context);
        init();
    }

    public final void init(){
        if (defaultSize == 0) {
            defaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        }
        setClickable(false);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getContext().getResources().getDisplayMetrics());
        textPaint.setStyle(Style.FILL);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Align.CENTER);
        FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Example: top -40 and bottom 10 give -30. With a height of 100, onDraw then puts the
        // baseline at (100 + 30) / 2 = 65.
        textOffset = fontMetrics.top + fontMetrics.bottom;
    }

    public final boolean isNormal() {
        return state == STATE_NORMAL;
    }

    public void toggle() {
        // Flips only between selected and normal. From right, wrong or half right it goes to
        // selected.
        state = state == STATE_SELECTED ? STATE_NORMAL : STATE_SELECTED;
    }

    public final int getIndex() {
        return this.index;
    }

    public final int getState() {
        return this.state;
    }

    public final int getType() {
        return this.type;
    }

    @Override
    public final boolean isSelected() {
        return state == STATE_SELECTED;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int width = getWidth() - paddingLeft - paddingRight;
        int height = getHeight() - paddingTop - paddingBottom;
        // The integer division happens before conversion to float. An odd width such as 35
        // therefore gives a center of 17 plus padding.
        float cx = width / 2 + paddingLeft;
        float cy = height / 2 + paddingTop;
        float cr = Math.min(width, height) / 2;

        int theme = App.instance.getThemeMode();
        int textColor = theme == 0 ? Color.WHITE : Color.GRAY;

        int shapeColor = colors[stateColorIndex[state]];
        if (state == STATE_NORMAL) {
            textColor = colors[3];
            // Shrinking the radius by half the stroke width keeps the 1-pixel outline inside the
            // view. The half-right branch does the same for its 8-pixel stroke.
            cr -= 0.5f;
            shapePaint.setStrokeWidth(1);
            shapePaint.setStyle(Style.STROKE);
        } else if (state == STATE_HALF_RIGHT) {
            textColor = colors[3];
            cr -= 4.0f;
            shapePaint.setStrokeWidth(8);
            shapePaint.setStyle(Style.STROKE);
        } else {
            shapePaint.setStyle(Style.FILL);

            if (theme == 1) { // is night mode
                // Adding to an opaque color wraps the alpha byte: 0xFF + 0x45 leaves 0x44 once the
                // carry falls out of the int, so the night-mode fill is largely transparent.
                shapeColor += 0x45000000;
            }
        }
        shapePaint.setColor(shapeColor);
        // draw shape (circle or rounded rect)
        if (type == TYPE_CIRCLE || type == TYPE_X || type == TYPE_1234) {
            canvas.drawCircle(cx, cy, cr, shapePaint);
        } else {
            // The inset matches the stroke handling: 0.5 for the thin outline and 4 otherwise.
            // Right and bottom are taken from width and height without adding padding back.
            rect.left = state == STATE_NORMAL ? 0.5f : 4;
            rect.top = state == STATE_NORMAL ? 0.5f : 4;
            rect.right = width - rect.left;
            rect.bottom = height - rect.top;
            canvas.drawRoundRect(rect, 20, 20, shapePaint);
        }

        textPaint.setColor(textColor);
        if (type == TYPE_X) {
            textPaint.setStrokeWidth(3);

            // Index 0 draws a two-stroke tick that starts about width / 4.5 left of center. Other
            // indexes draw an X whose arms reach width / 6 from the center. Example: width 96
            // gives edge 16, so the X spans cx - 16 to cx + 16.
            if (index == 0) {
                int s = (int) (cx - width / 4.5);
                int h = (int) (cr / 3);
                canvas.drawLine(s, cy, s + h, cy + h, textPaint);
                canvas.drawLine(s + h, cy + h, s + cx, cy - h, textPaint);
            } else {
                int edge = width / 6;
                int s = (int) (cx - edge);
                int e = (int) (cx + edge);
                int top = (int) (cy - edge);
                int bottom = (int) (cy + edge);
                canvas.drawLine(s, top, e, bottom, textPaint);
                canvas.drawLine(s, bottom, e, top, textPaint);
            }
        } else {
            // The baseline uses the full padded height and ignores top padding.
            int ty = (height - textOffset) / 2;
            if (type == TYPE_1234) {
                // Shows index + 1, so index 0 reads 1.
                canvas.drawText(String.valueOf(index + 1), cx, ty, textPaint);
            } else {
                int offset = 65; // A: 0 to A, 1 to B
                // Letters count up from 65: index 0 gives A and index 2 gives C.
                char text = (char) (offset + index);
                canvas.drawText(new char[]{text}, 0, 1, cx, ty, textPaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always asks for a defaultSize square.
        setMeasuredDimension(defaultSize, defaultSize);
    }

    public void refresh() {
        // Runs layout and then redraw, so changes made through the setters become visible.
        requestLayout();
        invalidate();
    }

    public final void setHalfRight() {
        setState(STATE_HALF_RIGHT);
    }

    public final void setIndex(int i) {
        this.index = i;
    }

    public final void setNormal() {
        setState(STATE_NORMAL);
    }

    public final void setRight() {
        setState(STATE_RIGHT);
    }

    public final void setSelected() {
        setState(STATE_SELECTED);
    }

    /**
     * No range check is done here; onDraw indexes stateColorIndex with this value.
     */
    public final void setState(int state) {
        this.state = state;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setWrong() {
        setState(STATE_WRONG);
    }
}
