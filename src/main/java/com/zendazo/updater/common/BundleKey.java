/*
 * String keys shared between components for bundle extras, intent extras and the
 * shared-preferences file name used by the update channel.
 */
package com.zendazo.updater.common;

// Share keys (bundle etc.)
public class BundleKey
{
    public static final String TIMESTAMP_LAST_UPDATE        = "timestamp_last_update";
    public static final String INTENT_EXTRA_UPDATE_CHANNEL  = "intent_extra_update_channel";
    public static final String UPDATE_CHANNEL_SHARED_PREFS  = "UpdateChannel";
    public static final String MISSING_PERMISSIONS_UPDATER  = "missing_permissions_updater";
}
