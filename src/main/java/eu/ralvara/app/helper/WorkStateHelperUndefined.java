/*
 * Supplies the display values used when the work state is undefined, looked up on every call
 * through the inherited mContext; it uses the same background drawable as the not-working state,
 * so its own colour and title are what tell it apart.
 */
package eu.ralvara.app.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

import eu.ralvara.app.R;
import eu.ralvara.common.model.Driver;

public class WorkStateHelperUndefined extends WorkStateHelper {

    public WorkStateHelperUndefined(Context context, Driver driver) {
        super(context, driver);
    }

    @Override
    public int getWorkstateColor() {
        return mContext.getResources().getColor(R.color.status_undefined);
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return mContext.getResources().getDrawable(R.drawable.bg_infobar_bereitschaft);
    }

    @Override
    public String getTitle() {
        return mContext.getString(com.solmetor.lib_string_res.R.string.workstate_undefined_title);
    }

    @Override
    public boolean isWhiteForeground() {
        // Undefined workstate never uses a white foreground
        return false;
    }
}
