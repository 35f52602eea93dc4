/*
 * An ImageView that turns pinch gestures into scale changes on its own matrix and, once zoomed,
 * turns one-finger moves into translations. It switches to the MATRIX scale type on the first
 * pinch, starting from the matrix the scale type showed.
 */
package com.cyvotra.util;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that the user zooms with two fingers and moves with one.
 */
public class TouchImageView extends AppCompatImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * Position of the previous touch event, updated on every event so each move adds only its own
     * step.
     */
    private float lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling is added to the matrix at the pinch focus, so repeated pinches add up.
                startMatrix();
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    // The first zoom starts from the picture as the scale type shows it.
    private void startMatrix() {
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below is current for this event.
        scaleDetector.onTouchEvent(event);
        // Dragging works only with one finger, outside a pinch, and after the first zoom; before
        // that, moves do nothing.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress() && getScaleType() == ScaleType.MATRIX) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        lastX = event.getX();
        lastY = event.getY();
        // Long presses still reach the listener set by the activity.
        super.onTouchEvent(event);
        // Always true, so the view keeps getting the rest of every gesture.
        return true;
    }
}
