// Stand-in for TileView (com.qozix.tileview): small working replacement of the members this app calls.
package com.qozix.tileview.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view group of a fixed base size (setSize) shown at a scale: every child is laid out at the
 * scaled size, the group scrolls over it by touch and zooms by pinch.
 */
public class ZoomPanLayout extends ViewGroup {

    public enum MinimumScaleMode { FIT, FILL, NONE }

    private int baseWidth, baseHeight;
    private float scale = 1f, minScale = 0f, maxScale = 1f;
    private MinimumScaleMode minimumScaleMode = MinimumScaleMode.FIT;
    private boolean dragging;
    private long lastFedDown = -1;
    private double pendingCenterX = Double.NaN, pendingCenterY;
    private ValueAnimator slide;
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;

    public ZoomPanLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        setClipChildren(false);
        // Only drag, tap and pinch are handled here, so a scroll stops when the finger lifts and a
        // double tap does not zoom, unlike TileView's ZoomPanLayout, which flings on a fast swipe
        // and zooms in on a double tap.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) { if (slide != null) slide.cancel(); return true; }
            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                dragging = true;
                scrollBy((int) dx, (int) dy);
                return true;
            }
            @Override public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap((int) e.getX() + getScrollX(), (int) e.getY() + getScrollY());
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override public boolean onScale(ScaleGestureDetector d) {
                setScaleFromPosition((int) d.getFocusX(), (int) d.getFocusY(), scale * d.getScaleFactor());
                return true;
            }
        });
    }

    /** Tap at content coordinates (scaled pixels); TileView hit-tests its markers here. */
    protected void onTap(int x, int y) {
    }

    /** Called after the scale has changed. */
    protected void onScaleChanged(float scale) {
    }

    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        setScale(scale);
        requestLayout();
    }

    public int getBaseWidth() { return baseWidth; }

    public int getBaseHeight() { return baseHeight; }

    public int getScaledWidth() { return (int) (baseWidth * scale + 0.5f); }

    public int getScaledHeight() { return (int) (baseHeight * scale + 0.5f); }

    public void setScaleLimits(float min, float max) {
        minScale = min;
        maxScale = max;
        setScale(scale);
    }

    public MinimumScaleMode getMinimumScaleMode() { return minimumScaleMode; }

    public void setMinimumScaleMode(MinimumScaleMode mode) {
        minimumScaleMode = mode;
        setScale(scale);
    }

    public float getScale() { return scale; }

    /** Zooms about the middle of the view. */
    public void setScale(float newScale) {
        setScaleFromPosition(getWidth() / 2, getHeight() / 2, newScale);
    }

    private float constrainScale(float s) {
        float min = minScale;
        if (getWidth() > 0 && getHeight() > 0 && baseWidth > 0 && baseHeight > 0 && minimumScaleMode != MinimumScaleMode.NONE) {
            float sx = getWidth() / (float) baseWidth, sy = getHeight() / (float) baseHeight;
            min = Math.max(min, minimumScaleMode == MinimumScaleMode.FIT ? Math.min(sx, sy) : Math.max(sx, sy));
        }
        return Math.max(min, Math.min(maxScale, s));
    }

    /** Changes the scale so that the content point at (offsetX, offsetY) of the view stays put. */
    public void setScaleFromPosition(int offsetX, int offsetY, float newScale) {
        newScale = constrainScale(newScale);
        if (newScale == scale) return;
        float ratio = newScale / scale;
        int x = getScrollX() + offsetX, y = getScrollY() + offsetY;
        scale = newScale;
        onScaleChanged(scale);
        requestLayout();
        scrollTo((int) (x * ratio) - offsetX, (int) (y * ratio) - offsetY);
    }

    @Override
    public void scrollTo(int x, int y) {
        int maxX = Math.max(0, getScaledWidth() - getWidth()), maxY = Math.max(0, getScaledHeight() - getHeight());
        super.scrollTo(Math.max(0, Math.min(maxX, x)), Math.max(0, Math.min(maxY, y)));
    }

    /** Centres the view on a point of the map in base (unscaled) pixels. */
    public void scrollToAndCenter(int x, int y) {
        centerOn(x, y);
    }

    protected void centerOn(double x, double y) {
        if (getWidth() == 0) {
            // Not laid out yet: centred once the size is known.
            pendingCenterX = x;
            pendingCenterY = y;
            return;
        }
        scrollTo((int) (x * scale) - getWidth() / 2, (int) (y * scale) - getHeight() / 2);
    }

    /** Animates the scroll so that the view is centred on a point in base pixels. */
    protected void slideToCenter(double x, double y) {
        if (getWidth() == 0) {
            centerOn(x, y);
            return;
        }
        if (slide != null) slide.cancel();
        final int fromX = getScrollX(), fromY = getScrollY();
        final int toX = (int) (x * scale) - getWidth() / 2, toY = (int) (y * scale) - getHeight() / 2;
        slide = ValueAnimator.ofFloat(0f, 1f);
        slide.setDuration(400);
        slide.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            scrollTo(fromX + (int) ((toX - fromX) * f), fromY + (int) ((toY - fromY) * f));
        });
        slide.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getScaledWidth(), h = getScaledHeight();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float constrained = constrainScale(scale);
        if (constrained != scale) {
            scale = constrained;
            onScaleChanged(scale);
        }
        int w = getScaledWidth(), h = getScaledHeight();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, w, h);
        }
        if (!Double.isNaN(pendingCenterX) && r > l) {
            double x = pendingCenterX;
            pendingCenterX = Double.NaN;
            centerOn(x, pendingCenterY);
        } else {
            scrollTo(getScrollX(), getScrollY());
        }
    }

    private void feed(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (ev.getEventTime() == lastFedDown) return;
            lastFedDown = ev.getEventTime();
            dragging = false;
        }
        scaleGestures.onTouchEvent(ev);
        gestures.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        feed(ev);
        return dragging || scaleGestures.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        feed(ev);
        return true;
    }
}
