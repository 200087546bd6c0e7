package com.dalsato.allevents.seekbarlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalsato.allevents.R;

/**
 * A seek bar over whole values from dsb_min to dsb_max (layout attributes; 0 and 100 by default).
 * While the thumb is dragged it grows into a bubble that shows the value as the numeric
 * transformer gives it.
 */
public class DiscreteSeekBar extends View {

    private int min;
    private int max;
    private int value;
    private boolean dragging;
    private String valueText = "";
    private OnProgressChangeListener listener;
    private NumericTransformer numericTransformer;

    private final float density;
    private final float trackHeight;
    private final float thumbRadius;
    private final float bubbleRadius;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DiscreteSeekBar);
        min = a.getInt(R.styleable.DiscreteSeekBar_dsb_min, 0);
        max = Math.max(min + 1, a.getInt(R.styleable.DiscreteSeekBar_dsb_max, 100));
        value = Math.max(min, Math.min(max, a.getInt(R.styleable.DiscreteSeekBar_dsb_value, min)));
        a.recycle();

        density = getResources().getDisplayMetrics().density;
        trackHeight = 2 * density;
        thumbRadius = 6 * density;
        bubbleRadius = 16 * density;
        trackPaint.setColor(ContextCompat.getColor(context, R.color.divider_gray));
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
        valueText = String.valueOf(value);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        this.numericTransformer = transformer;
        updateValueText();
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int progress, boolean fromUser) {
        progress = Math.max(min, Math.min(max, progress));
        if (progress != value) {
            value = progress;
            if (listener != null) {
                listener.onProgressChanged(this, value, fromUser);
            }
            updateValueText();
            invalidate();
        }
    }

    private void updateValueText() {
        valueText = String.valueOf(numericTransformer != null ? numericTransformer.transform(value) : value);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * bubbleRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float trackLeft() {
        return getPaddingLeft() + bubbleRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - bubbleRadius;
    }

    private float thumbX() {
        return trackLeft() + (trackRight() - trackLeft()) * (value - min) / (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x = thumbX();
        canvas.drawRect(trackLeft(), cy - trackHeight / 2, trackRight(), cy + trackHeight / 2, trackPaint);
        canvas.drawRect(trackLeft(), cy - trackHeight / 2, x, cy + trackHeight / 2, progressPaint);
        if (dragging) {
            canvas.drawCircle(x, cy, bubbleRadius, progressPaint);
            canvas.drawText(valueText, x, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        } else {
            canvas.drawCircle(x, cy, thumbRadius, progressPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                updateFromTouch(event.getX());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                updateFromTouch(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    // The value at a touch x, to the nearest whole step.
    private void updateFromTouch(float x) {
        float width = trackRight() - trackLeft();
        if (width <= 0) {
            return;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - trackLeft()) / width));
        setProgress(min + Math.round(fraction * (max - min)), true);
    }

    /**
     * Hears the value change and the start and end of a drag: onStartTrackingTouch (the finger
     * went down on the bar) and onStopTrackingTouch (it was lifted: the drag is over).
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    /**
     * Turns the bar's value into the number its bubble shows.
     */
    public interface NumericTransformer {
        int transform(int value);
    }
}
