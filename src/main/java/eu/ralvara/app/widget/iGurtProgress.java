/*
 * Draws a ring in three layers on every draw pass: a full shadow circle, a progress arc from the
 * top, and a short mark at the top. The arc's sweep is the value over the setpoint, and its colour
 * follows the state. Each setter stores one value and calls invalidate(), so the next onDraw shows
 * all changes together, whatever order the setters ran in. The ring fits the largest square
 * centred in the view.
 */
package eu.ralvara.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import eu.ralvara.app.R;

/**
 * Ring graphic of one iGurt: the arc shows the actual tension as a share of the target tension
 * (full ring at or above the target), a mark shows where the target is reached. The colour tells
 * the state.
 */
public class iGurtProgress extends View {

    public enum State {
        NORMAL,
        ALARM,
        TIMEOUT
    }

    private int mSetpoint = 0;
    private int mValue = 0;
    private State mState = State.NORMAL;
    private boolean mLargeShadow = false;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    public iGurtProgress(Context context) {
        super(context);
    }

    public iGurtProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public iGurtProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSetpoint(int setpoint) {
        mSetpoint = setpoint;
        invalidate();
    }

    public void setValue(int value) {
        mValue = value;
        invalidate();
    }

    public void setState(State state) {
        mState = state;
        invalidate();
    }

    public void setLargeShadow(boolean largeShadow) {
        mLargeShadow = largeShadow;
        invalidate();
    }

    /**
     * The arc's sweep in degrees: 0 without a target, 360 at or above it.
     */
    private float getSweepAngle() {
        // A setpoint of 0 also guards the division below, and a negative value draws nothing
        // rather than a backward arc.
        if (mSetpoint <= 0 || mValue <= 0) {
            return 0;
        }
        // Math.min caps the value, and the float factor keeps the fraction: value 30 with setpoint
        // 120 gives 30 * 360 / 120 = 90 degrees, a quarter ring, while value 150 gives 360.
        return Math.min(mValue, mSetpoint) * 360f / mSetpoint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // A larger shadow thickens every layer: a 96 px square gives a stroke of 12 instead of 8.
        float stroke = size / (mLargeShadow ? 8f : 12f);
        // The stroke is centred on the oval's edge, so insetting by a full stroke keeps it inside
        // the square with half a stroke to spare.
        float left = (getWidth() - size) / 2f + stroke;
        float top = (getHeight() - size) / 2f + stroke;
        mOval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.iGurt_shadow));
        // Drawn first so the progress arc paints over it.
        canvas.drawArc(mOval, 0, 360, false, mPaint);

        int color;
        if (mState == State.TIMEOUT) {
            color = R.color.iGurt_outline_1;
        } else if (mState == State.ALARM) {
            color = R.color.iGurt_main_alert;
        } else {
            color = R.color.iGurt_main;
        }
        mPaint.setColor(ContextCompat.getColor(getContext(), color));
        // Canvas angles start at three o'clock and grow clockwise, so -90 starts the arc at the
        // top.
        canvas.drawArc(mOval, -90, getSweepAngle(), false, mPaint);

        // the target is reached at the top of the ring
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.iGurt_setpoint));
        // Spans -92 to -88, centred on the top, and is drawn last so it stays visible over a full
        // arc.
        canvas.drawArc(mOval, -92, 4, false, mPaint);
    }
}
