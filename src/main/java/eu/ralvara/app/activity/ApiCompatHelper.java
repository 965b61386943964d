/*
 * Static one-line wrappers that forward to newer platform calls: notification channels,
 * foreground-service start, runtime permission requests and rationale checks, each for specific
 * activity types. They make no version check themselves, so callers must test the SDK level first,
 * as ServiceConnectedActivity.doBindService does before starting a foreground service.
 */
package eu.ralvara.app.activity;

import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

public final class ApiCompatHelper
{
    public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance)
    {
        return new NotificationChannel(id, name, importance);
    }

    /**
     * Returns the started service's component, as Context.startForegroundService does; the started
     * service must then put itself in the foreground.
     */
    public static ComponentName startForegroundService(com.zendazo.remoteupdate.MainActivity context, Intent intent)
    {
        return context.startForegroundService(intent);
    }
    public static ComponentName startForegroundService(ServiceConnectedActivity context, Intent intent)
    {
        return context.startForegroundService(intent);
    }

    public static void requestPermissions(FragmentActivity context, String[] permission, int requestCode)
    {
        context.requestPermissions(permission, requestCode);
    }
    public static void requestPermissions(com.zendazo.remoteupdate.MainActivity context, String[] permission, int requestCode)
    {
        context.requestPermissions(permission, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(com.zendazo.remoteupdate.MainActivity activity, String permission)
    {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
    public static boolean shouldShowRequestPermissionRationale(MainActivity activity, String permission)
    {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
