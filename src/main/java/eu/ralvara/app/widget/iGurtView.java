/*
 * Wraps an inflated layout holding an iGurtProgress graphic and two text views, and forwards its
 * setters to them. The optional text1Size and text2Size attributes replace the layout's text sizes
 * when they are positive. setValue updates the graphic and the number text together and sets the
 * unit label.
 */
package eu.ralvara.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import eu.ralvara.app.R;

public class iGurtView extends FrameLayout {
    private TextView mValueView;
    private TextView mUnitView;
    private iGurtProgress mIgurtProgress;
    private boolean largeShadow;

    public iGurtView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the two size attributes. The TypedArray is recycled in finally, even if a read
        // throws.
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.iGurtView,
                0, 0);


        // Zero means the attribute is absent, and the layout keeps its own text size.
        float valueTextSize = 0;
        float unitTextSize = 0;
        try {
            valueTextSize = a.getDimension(R.styleable.iGurtView_text1Size, 0);
            unitTextSize = a.getDimension(R.styleable.iGurtView_text2Size, 0);
        } finally {
            a.recycle();
        }

        // The layout is inflated with no parent and then added, so its root becomes the only child
        // of this frame.
        final View view = inflate(getContext(), R.layout.view_igurt, null);

        mIgurtProgress = (iGurtProgress) view.findViewById(R.id.graphic);
        mValueView = (TextView) view.findViewById(R.id.text1);
        if(valueTextSize > 0) {
            // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX.
            mValueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
        }
        mUnitView = (TextView) view.findViewById(R.id.text2);
        if(unitTextSize > 0) {
            mUnitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitTextSize);
        }


        addView(view);
    }

    public void setSetpoint(int setpoint) {
        mIgurtProgress.setSetpoint(setpoint);
    }

    /**
     * Sends the value to the graphic, shows it as decimal text, and sets the unit label string.
     */
    public void setValue(int value) {
        mIgurtProgress.setValue(value);
        mValueView.setText(String.valueOf(value));
        mUnitView.setText(com.solmetor.lib_string_res.R.string.igurt_dan);
    }
    
    public void setState(iGurtProgress.State state) {
        mIgurtProgress.setState(state);
    }

    /**
     * A null argument leaves the earlier setting in place. A non-null value is stored and passed
     * to the graphic.
     */
    public void setLargeShadow(Boolean largeShadow) {
        if(largeShadow != null) {
            this.largeShadow = largeShadow;
            mIgurtProgress.setLargeShadow(largeShadow);
        }
    }
}
