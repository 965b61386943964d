/*
 * Supplies the not-working state's display values to the shared work-state helper, each looked up
 * on every call through the inherited mContext; its background drawable is the same one the
 * undefined state uses, so only the colour and title set the two apart.
 */
package eu.ralvara.app.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import eu.ralvara.app.R;
import eu.ralvara.common.model.Driver;

public class WorkStateHelperNotWorking extends WorkStateHelper {

    public WorkStateHelperNotWorking(Context context, Driver driver) {
        super(context, driver);
    }

    @Override
    public int getWorkstateColor() {
        return mContext.getResources().getColor(R.color.status_not_working);
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return mContext.getResources().getDrawable(R.drawable.bg_infobar_bereitschaft);
    }

    @Override
    public String getTitle() {
        return mContext.getString(com.solmetor.lib_string_res.R.string.workstate_not_working_title);
    }

    @Override
    public boolean isWhiteForeground() {
        // NotWorking never uses a white foreground
        return false;
    }
}
