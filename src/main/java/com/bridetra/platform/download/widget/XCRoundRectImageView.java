/*
 * Clips the canvas to a rounded rectangle the size of the view before the normal ImageView
 * drawing, so everything it draws stays inside the rounded shape.
 */
package com.bridetra.platform.download.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with rounded corners (game icons in the exit dialog).
 */
public class XCRoundRectImageView extends ImageView {
    /**
     * Reused across draws and reset each time, so no new path is allocated per frame.
     */
    private final Path clip = new Path();

    public XCRoundRectImageView(Context context) {
        super(context);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An eighth of the shorter side; for example, a 96 by 64 view gets 8-pixel corners. It is
        // recomputed on every draw so it follows size changes.
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
