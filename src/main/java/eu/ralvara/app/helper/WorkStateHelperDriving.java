/*
 * Supplies the driving state's display values to the shared work-state helper: a colour and a
 * background drawable looked up again on every call through the inherited mContext, and a title
 * taken from the shared string library rather than the app's own resources.
 */
package eu.ralvara.app.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import eu.ralvara.app.R;
import eu.ralvara.common.model.Driver;

public class WorkStateHelperDriving extends WorkStateHelper {

    /**
     * The getters below read mContext, which is inherited from the superclass, so nothing is
     * stored here.
     */
    public WorkStateHelperDriving(Context context, Driver driver) {
        super(context, driver);
    }

    @Override
    public int getWorkstateColor() {
        return mContext.getResources().getColor(R.color.status_driving);
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return mContext.getResources().getDrawable(R.drawable.bg_infobar_lenken);
    }

    @Override
    public String getTitle() {
        return mContext.getString(com.solmetor.lib_string_res.R.string.workstate_driving_title);
    }

    @Override
    public boolean isWhiteForeground() {
        // Driving never uses a white foreground
        return false;
    }
}
