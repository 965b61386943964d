/*
 * Base for the per-state display helpers: each subclass supplies a colour, a background drawable,
 * a title and a foreground flag, using the Context and Driver kept by the constructor. The nested
 * enum maps the integer work state code to a constant, which WorkStateHelperFactory switches on to
 * pick the subclass.
 */
package eu.ralvara.app.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import eu.ralvara.common.model.Driver;

/**
 * Colour, background and title of one work state. WorkStateHelperFactory picks the subclass that
 * matches the driver's current state.
 */
public abstract class WorkStateHelper {

    protected Context mContext;
    protected Driver mDriver;

    public WorkStateHelper(Context context, Driver driver) {
        mContext = context;
        mDriver = driver;
    }

    public abstract int getWorkstateColor();

    public abstract Drawable getBackgroundDrawable();

    public abstract String getTitle();

    public abstract boolean isWhiteForeground();

    /**
     * The work state codes of the tachograph data: 0 undefined, 1 not working, 2 working,
     * 3 pause, 4 driving.
     */
    public enum WORK_STATE {
        UNDEFINED(0),
        NOT_WORKING(1),
        WORKING(2),
        PAUSE(3),
        DRIVING(4);

        private final int mIntValue;

        WORK_STATE(int intValue) {
            mIntValue = intValue;
        }

        public int getIntValue() {
            return mIntValue;
        }

        /**
         * A null or unknown code gives UNDEFINED.
         */
        public static WORK_STATE getWorkState(Integer intValue) {
            if (intValue != null) {
                for (WORK_STATE workState : values()) {
                    // The Integer is unboxed here, which the null check above lets happen without
                    // an exception; for example 3 returns PAUSE, and 7 falls through to UNDEFINED.
                    if (workState.mIntValue == intValue) {
                        return workState;
                    }
                }
            }
            return UNDEFINED;
        }
    }
}
