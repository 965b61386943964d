/*
 * Checks each listed permission against the grant state of the given activity and collects the
 * missing ones in input order.
 */
package eu.ralvara.common.android.helper;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper
{
    /**
     * Returns the permissions of the list that are not granted, or null when all are granted.
     */
    public static String[] getMissingPermissions(Activity activity, String[] permissions)
    {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions)
        {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
            {
                missing.add(permission);
            }
        }
        // Null rather than an empty array means nothing is missing, also for an empty input; for a
        // and b with only a granted the result is [b].
        return missing.isEmpty() ? null : missing.toArray(new String[0]);
    }
}
