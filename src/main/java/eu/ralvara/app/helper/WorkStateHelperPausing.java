/*
 * Supplies the pause state's display values to the shared work-state helper: colour, background
 * drawable and title are looked up on every call through the inherited mContext, and the title
 * comes from the shared string library.
 */
package eu.ralvara.app.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import eu.ralvara.app.R;
import eu.ralvara.common.model.Driver;

public class WorkStateHelperPausing extends WorkStateHelper {

    public WorkStateHelperPausing(Context context, Driver driver) {
        super(context, driver);
    }

    @Override
    public int getWorkstateColor() {
        return mContext.getResources().getColor(R.color.status_pause);
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return mContext.getResources().getDrawable(R.drawable.bg_infobar_ruhe);
    }

    @Override
    public String getTitle() {
        return mContext.getString(com.solmetor.lib_string_res.R.string.workstate_pause_title);
    }

    @Override
    public boolean isWhiteForeground() {
        // Pause always in white, so return true
        return true;
    }
}
