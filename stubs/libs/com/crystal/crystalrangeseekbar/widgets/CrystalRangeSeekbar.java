// Stand-in for the unserved library com.crystal.crystalrangeseekbar (no registry here serves it),
// written from its callers in this app (activity/SearchProductActivity and its layout): only the
// members they call.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

/**
 * Range bar with two thumbs. A touch drags the nearer thumb; values snap to the steps (when set) and
 * the thumbs cannot cross. The listener gets the selected range on every change and once when it is
 * set. Setting the minimum or maximum moves the thumbs to the whole range.
 */
public class CrystalRangeSeekbar extends View {
    private float minValue = 0;
    private float maxValue = 100;
    private float steps = 0;
    private float selectedMin = minValue;
    private float selectedMax = maxValue;
    private int pressedThumb = -1;
    private OnRangeSeekbarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float barHeight;

    /**
     * The attribute set is only handed to View: this stub reads no XML attributes such as
     * min_value, max_value or steps, unlike the library, which takes them from the layout, so the
     * range stays 0 to 100 with no steps until the setters are called.
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        barHeight = 4 * density;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
        selectedMin = minValue;
        selectedMax = Math.max(maxValue, minValue);
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        selectedMin = Math.min(minValue, maxValue);
        selectedMax = maxValue;
        invalidate();
    }

    public void setSteps(float steps) {
        this.steps = steps;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.valueChanged(selectedMin, selectedMax);
        }
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float right() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float toX(float value) {
        float range = maxValue - minValue;
        return range <= 0 ? left() : left() + (value - minValue) / range * (right() - left());
    }

    private float toValue(float x) {
        float width = right() - left();
        float fraction = width <= 0 ? 0 : Math.max(0, Math.min(1, (x - left()) / width));
        float value = minValue + fraction * (maxValue - minValue);
        if (steps > 0) {
            value = minValue + Math.round((value - minValue) / steps) * steps;
        }
        return Math.max(minValue, Math.min(maxValue, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float xMin = toX(selectedMin);
        float xMax = toX(selectedMax);
        // The colours are fixed here: this stub has no colour settings, unlike the library, whose
        // bar, highlight and thumb colours can be set from the layout.
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(left(), cy - barHeight / 2, right(), cy + barHeight / 2, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(xMin, cy - barHeight / 2, xMax, cy + barHeight / 2, paint);
        canvas.drawCircle(xMin, cy, thumbRadius, paint);
        canvas.drawCircle(xMax, cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float dMin = Math.abs(x - toX(selectedMin));
                float dMax = Math.abs(x - toX(selectedMax));
                // equal distance (thumbs together): the side of the touch decides
                pressedThumb = dMin < dMax || (dMin == dMax && x < toX(selectedMin)) ? 0 : 1;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb >= 0) {
                    moveThumb(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = -1;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                return true;
        }
    }

    private void moveThumb(float x) {
        float value = toValue(x);
        float oldMin = selectedMin;
        float oldMax = selectedMax;
        if (pressedThumb == 0) {
            selectedMin = Math.min(value, selectedMax);
        } else {
            selectedMax = Math.max(value, selectedMin);
        }
        if (selectedMin != oldMin || selectedMax != oldMax) {
            invalidate();
            notifyListener();
        }
    }
}
