/*
 * Custom view that records touch input into one Path and strokes it in onDraw. Every stroke since
 * the last clear stays in that single Path. clear resets it, and saveToFile renders the whole view
 * into a bitmap.
 */
package eu.ralvara.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A pad to sign on with a finger: black strokes on white, saved as a PNG file.
 */
public class SignatureView extends View {

    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Four density-independent pixels; at density 2.0 the stroke is 8 pixels wide.
        mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starting a new contour at the touch point keeps separate strokes from being
                // joined by a straight line.
                mPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                mPath.lineTo(event.getX(), event.getY());
                break;
            default:
                // Other actions, such as cancel or pointer events, are left unconsumed and trigger
                // no redraw.
                return false;
        }
        invalidate();
        return true;
    }

    public void clear() {
        mPath.reset();
        invalidate();
    }

    /**
     * Writes the pad as it is shown (size of the view) to a PNG file.
     */
    public void saveToFile(File file) throws IOException {
        // At least one pixel per side, because createBitmap throws for a zero width or height, as
        // before the first layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        // draw also paints the white background, so the PNG is opaque around the strokes.
        draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
