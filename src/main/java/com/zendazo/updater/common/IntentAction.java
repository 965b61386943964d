/*
 * Intent action strings for the updater channel's send, request and response messages, plus two
 * further string keys; these are constants only, so every sender and receiver must use identical
 * values.
 */
package com.zendazo.updater.common;

// Share intent actions
public class IntentAction
{
    public static final String ACTION_CHANNEL_SEND                 = "com.zendazo.action.updater.SEND";
    public static final String ACTION_CHANNEL_REQ                  = "com.zendazo.action.updater.REQ";
    public static final String ACTION_CHANNEL_RES                  = "com.zendazo.action.updater.RES";
    public static final String MISSING_APP_PERMISSIONS             = "missing_permissions";
    public static final String TIMESTAMP_LAST_UPDATE_CHECK         = "last_update_check";
}
