/*
 * Base receiver that logs, through UpdateLogger, the action of each broadcast it gets and does
 * nothing else; a null action is ignored. CheckService subclasses it to stop itself on the
 * kill_all action.
 */
package com.zendazo.remoteupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//
// Base receiver for the kill-all broadcast, logs the received action
//

public class KillAllBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "KillAllBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        UpdateLogger logger = UpdateLogger.getInstance();

        String action = intent.getAction();
        if (action == null)
            return;

        logger.d(TAG, "Started with " + action);
    }
}
