/*
 * Shared single instance that sets a window's status bar colour, and does nothing on Android
 * versions below Lollipop.
 */
package eu.ralvara.app.compat;

import android.app.Activity;
import android.os.Build;

/**
 * Window colours that only newer Android versions have.
 */
public class ActionBarCompat
{
    private static final ActionBarCompat sInstance = new ActionBarCompat();

    public static ActionBarCompat getInstance()
    {
        return sInstance;
    }

    public void setStatusBarColor(Activity activity, int color)
    {
        // Window.setStatusBarColor exists only from API 21, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
