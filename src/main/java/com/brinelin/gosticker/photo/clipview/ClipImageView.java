/*
 * Cropping view: scaleMatrix places the bitmap, and clipRect, a centred square 80% of the shorter
 * view side, marks the crop frame. fitImage resets both whenever the bitmap or view size changes.
 * Drags and pinches then post translations and scales onto scaleMatrix, and after each one
 * keepFrameCovered grows and shifts the image so it fills the frame. onDraw shades everything
 * outside the frame and outlines it, as a square or, with drawCircleFlag, a circle of the same
 * width.
 */
package com.brinelin.gosticker.photo.clipview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An image under a square (or circular) clip frame: a drag moves it, a pinch zooms it, and it
 * always covers the frame. scaleMatrix maps the bitmap into the view; clipRect is the frame.
 */
public class ClipImageView extends AppCompatImageView {
    /**
     * Public and final: callers read it, and its contents change in place on every gesture.
     */
    public final Matrix scaleMatrix = new Matrix();
    /**
     * In view pixels; only fitImage sets it.
     */
    public final RectF clipRect = new RectF();
    /** The widest crop kept, in bitmap pixels; 0 or less keeps any width. */
    public int maxOutputWidth;
    /**
     * Changes only the drawn frame shape; the image is still kept covering the square clipRect.
     */
    public boolean drawCircleFlag;

    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private float lastX;
    private float lastY;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the view draw with the image matrix set here instead of fitting
        // the image itself.
        setScaleType(ScaleType.MATRIX);
        // Translucent black for the shade outside the frame.
        shadePaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels wide.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' midpoint; for example, a factor of 1.1 enlarges by ten
                // percent around that point. keepFrameCovered then undoes any shrink below the
                // frame.
                scaleMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepFrameCovered();
                return true;
            }
        });
    }

    public void setDrawCircleFlag(boolean drawCircleFlag) {
        this.drawCircleFlag = drawCircleFlag;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Frames the middle square of the view and scales the image to just cover it. */
    private void fitImage() {
        int width = getWidth();
        int height = getHeight();
        // Without a drawable, or before layout, there is nothing to fit; the call made once both
        // exist does it.
        if (getDrawable() == null || width == 0 || height == 0) {
            return;
        }
        float side = Math.min(width, height) * 0.8f;
        clipRect.set((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        float imageWidth = getDrawable().getIntrinsicWidth();
        float imageHeight = getDrawable().getIntrinsicHeight();
        // Scales so the shorter image side equals the frame side. Example: a 1000×800 view gives
        // side 640 and clipRect 180,80–820,720. A 2000×1000 image scales by 0.64 to 1280×640, and
        // a translation of −140,80 centres it, covering the frame exactly in height.
        float scale = side / Math.min(imageWidth, imageHeight);
        scaleMatrix.setScale(scale, scale);
        scaleMatrix.postTranslate(clipRect.centerX() - imageWidth * scale / 2, clipRect.centerY() - imageHeight * scale / 2);
        setImageMatrix(scaleMatrix);
    }

    private void keepFrameCovered() {
        if (getDrawable() == null) {
            return;
        }
        // Maps the bitmap's bounds through the current matrix to find where the image lies in the
        // view.
        RectF image = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        scaleMatrix.mapRect(image);
        if (image.width() < clipRect.width() || image.height() < clipRect.height()) {
            // Takes the larger ratio so both sides reach the frame. It scales about the frame's
            // centre, then remaps the bounds to get the new position for the shift below.
            float grow = Math.max(clipRect.width() / image.width(), clipRect.height() / image.height());
            scaleMatrix.postScale(grow, grow, clipRect.centerX(), clipRect.centerY());
            image.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            scaleMatrix.mapRect(image);
        }
        // Once the image is at least as large as the frame, a gap can open on one side only, and
        // the shift moves that edge back onto the frame. Example: a left edge at 200 with frame
        // left 180 gives dx −20.
        float dx = image.left > clipRect.left ? clipRect.left - image.left
                : image.right < clipRect.right ? clipRect.right - image.right : 0;
        float dy = image.top > clipRect.top ? clipRect.top - image.top
                : image.bottom < clipRect.bottom ? clipRect.bottom - image.bottom : 0;
        scaleMatrix.postTranslate(dx, dy);
        setImageMatrix(scaleMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a pinch is recognised before the drag branch
        // runs.
        scaleDetector.onTouchEvent(event);
        // Drags only while no pinch is in progress, so a two-finger zoom doesn't also pan.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            scaleMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            keepFrameCovered();
        }
        // Updated on every event, including the initial down, so the first move's delta starts
        // from where the finger touched.
        lastX = event.getX();
        lastY = event.getY();
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path outside = new Path();
        // The view rectangle is wound clockwise and the frame counter-clockwise, so under the
        // default winding fill the frame is a hole and only its surroundings are shaded.
        outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (drawCircleFlag) {
            outside.addCircle(clipRect.centerX(), clipRect.centerY(), clipRect.width() / 2, Path.Direction.CCW);
            canvas.drawPath(outside, shadePaint);
            canvas.drawCircle(clipRect.centerX(), clipRect.centerY(), clipRect.width() / 2, framePaint);
        } else {
            outside.addRect(clipRect, Path.Direction.CCW);
            canvas.drawPath(outside, shadePaint);
            canvas.drawRect(clipRect, framePaint);
        }
    }
}
