/*
 * Draws two stroked arcs on one square bounds rectangle computed in onDraw. Stroke width and
 * colours come from the TimerView styleable attributes, with resource values as defaults. The
 * colours can be changed later, and setLevel stores a clamped percentage and requests a redraw.
 */
package eu.ralvara.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import eu.ralvara.app.R;

/**
 * A ring that shows a level from 0 to 100: from the top, clockwise, the elapsed part in the
 * elapsed colour, the rest in the remain colour.
 */
public class TimerView extends View {

    private static final float DEFAULT_ARC_WIDTH_DP = 8;

    private final Paint mElapsedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRemainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    /**
     * Stays within 0 to 100, since setLevel is its only writer besides the initial 0.
     */
    private int mLevel = 0;

    public TimerView(Context context) {
        this(context, null);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 8 dp converted to pixels, e.g. 24 px at density 3.0; it is used unless the arcWidth
        // attribute is set.
        float arcWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_ARC_WIDTH_DP,
                getResources().getDisplayMetrics());
        int elapsedColor = getResources().getColor(R.color.status_circle);
        int remainColor = getResources().getColor(R.color.bg_status_circle);

        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TimerView,
                0, 0);
        // The finally block recycles the TypedArray even if reading an attribute throws.
        try {
            arcWidth = a.getDimension(R.styleable.TimerView_arcWidth, arcWidth);
            elapsedColor = a.getColor(R.styleable.TimerView_elapsedColor, elapsedColor);
            remainColor = a.getColor(R.styleable.TimerView_remainColor, remainColor);
        } finally {
            a.recycle();
        }

        mElapsedPaint.setStyle(Paint.Style.STROKE);
        mElapsedPaint.setStrokeWidth(arcWidth);
        mElapsedPaint.setColor(elapsedColor);
        mRemainPaint.setStyle(Paint.Style.STROKE);
        mRemainPaint.setStrokeWidth(arcWidth);
        mRemainPaint.setColor(remainColor);
    }

    public void setElapsedColor(int color) {
        mElapsedPaint.setColor(color);
        invalidate();
    }

    public void setRemainColor(int color) {
        mRemainPaint.setColor(color);
        invalidate();
    }

    /**
     * @param level elapsed part in percent; values outside 0..100 are clamped
     */
    public void setLevel(int level) {
        mLevel = Math.max(0, Math.min(100, level));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The ring is centred in the view; half the stroke stays inside the bounds.
        float inset = mElapsedPaint.getStrokeWidth() / 2;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The ring fits the smaller side and is centred along the larger one: a 200 by 100 content
        // area gives a diameter of 100 and a left offset of 50.
        float diameter = Math.min(width, height);
        float left = getPaddingLeft() + (width - diameter) / 2;
        float top = getPaddingTop() + (height - diameter) / 2;
        // Both paints get the same width in the constructor, so insetting by half the elapsed
        // stroke keeps either arc inside the square.
        mArcBounds.set(left + inset, top + inset, left + diameter - inset, top + diameter - inset);

        // Level 25 gives a 90 degree elapsed arc from the top (-90) to three o'clock, and a 270
        // degree remain arc from 0 back around to the top.
        float elapsedSweep = 360f * mLevel / 100;
        // Canvas angles start at three o'clock and grow clockwise, so -90 is the top of the ring.
        canvas.drawArc(mArcBounds, -90 + elapsedSweep, 360 - elapsedSweep, false, mRemainPaint);
        canvas.drawArc(mArcBounds, -90, elapsedSweep, false, mElapsedPaint);
    }
}
