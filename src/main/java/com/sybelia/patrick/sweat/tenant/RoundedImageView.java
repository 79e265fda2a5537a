/*
 * Clips the ImageView's background and image to the largest circle centred in the view, then, if
 * enabled, strokes a ring just inside that circle's edge.
 */
package com.sybelia.patrick.sweat.tenant;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.ImageView;

/** An ImageView drawn as a circle, with a ring around it once enableBorder is called. */
public class RoundedImageView extends ImageView {

    private final Path circle = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stays false until enableBorder; nothing here sets it back to false.
     */
    private boolean borderEnabled = false;

    public RoundedImageView(Context context) {
        super(context);
        // STROKE draws only the outline, so the ring does not paint over the image.
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void enableBorder() {
        borderEnabled = true;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The background and the image are both clipped to the circle.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        circle.reset();
        // The radius is half the shorter side: a 64 by 40 view gets radius 20, centred at (32,
        // 20).
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore confine the clip to the image, so the ring and the caller's later
        // drawing are not clipped.
        canvas.save();
        canvas.clipPath(circle);
        super.draw(canvas);
        canvas.restore();
        if (borderEnabled) {
            // The stroke is centred on its path, so the ring is inset by half the stroke width to
            // lie inside the circle: width 4 on radius 32 is drawn at 30 and covers 28 to 32.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius - borderPaint.getStrokeWidth() / 2f, borderPaint);
        }
    }
}
