/*
 * ImageView that clips its drawing to a rounded rectangle with 8dp corners. The radius is
 * converted to pixels once, in the constructor. The path is rebuilt on every draw from the current
 * width and height, so the clip follows size changes.
 */
package com.meta.android.mpg.common.api.internal.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.core.DensityUtil;

/**
 * 圆角 ImageView (活动横幅)
 */
public class RoundImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = DensityUtil.dp2px(context, 8.0F);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // The clip must be in place before super.onDraw, or the image is drawn with square
        // corners.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
