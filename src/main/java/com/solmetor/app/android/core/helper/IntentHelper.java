/*
 * Builds intents for other apps and starts them through the one private startActivity, which turns
 * a missing handler into a false return instead of an ActivityNotFoundException.
 * isPackageInstalled gives the same kind of yes/no answer from the PackageManager. The share
 * methods add FLAG_GRANT_READ_URI_PERMISSION so the receiving app can read the content uri without
 * its own storage access.
 */
package com.solmetor.app.android.core.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Starts other apps: viewers and share targets for the app's files, settings screens, and tells
 * whether an app is installed.
 */
public class IntentHelper {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 is enough because only the existence of the package matters;
            // NameNotFoundException is the not-installed answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the content (a FileProvider uri) with an app that handles the action for that type.
     * False when no such app is installed.
     */
    public static boolean startContentShareActivity(Context context, String action, Uri uri, String mimeType) {
        Intent intent = new Intent(action);
        // setDataAndType is needed here, since setData and setType each clear the other.
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return startActivity(context, intent);
    }

    /**
     * Offers the file (a FileProvider uri) to the apps that take it, in a chooser with that title.
     */
    public static boolean startAssetFileShareActivity(Context context, String action, Uri uri, String mimeType, String chooserTitle) {
        Intent intent = new Intent(action);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is the intent that gets started; the read grant is set on the inner share
        // intent it wraps.
        return startActivity(context, Intent.createChooser(intent, chooserTitle));
    }

    public static boolean startActivity(Context context, String action, Uri uri) {
        return startActivity(context, new Intent(action, uri));
    }

    private static boolean startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
