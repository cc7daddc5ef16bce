/*
 * Clips its image to a circle centred in the view, with a diameter equal to the shorter side,
 * before normal ImageView drawing runs.
 */
package edu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Round avatar image. */
public class ImageViewR extends ImageView {
    public Path path = new Path();

    public ImageViewR(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Rebuilt on every draw so the circle follows size changes while one Path object is
        // reused.
        path.reset();
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
