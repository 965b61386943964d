/*
 * Answers update-channel requests from other apps and stores the channels they send, passing both
 * tasks to UpdateCommunicationService.
 */
package com.zendazo.remoteupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateChannelBroadcastReceiver extends BroadcastReceiver {

    ///This is our main event listener of the underlying android system
    ///It listens to intents forwarded by Android
    ///If an intent comes in, this function gets executed
    ///It runs in the main thread
    @Override
    public void onReceive(Context context, Intent intent) {
        //Received a specific intent that is called when app wants to get the current update channel
        if (intent.getAction().equals(UpdateCommunicationService.INTENT_ACTION_GET_UPDATE_CHANNEL)) {
            // Replies with the stored channel through the RES broadcast.
            UpdateCommunicationService.sendUpdateChannelToApp(context);
        }
        //Received a specific intent that is called when app is sending us a valid update channel
        if (intent.getAction().equals(UpdateCommunicationService.INTENT_ACTION_SEND_UPDATE_CHANNEL)
         && intent.hasExtra(UpdateCommunicationService.INTENT_EXTRA_UPDATE_CHANNEL)) {
            // The SEND action is only honoured when the extra is present; the stored channel is
            // then overwritten and echoed back.
            String strUpdateChannel = intent.getStringExtra(UpdateCommunicationService.INTENT_EXTRA_UPDATE_CHANNEL);
            UpdateCommunicationService.setNewUpdateChannel(strUpdateChannel, context);
        }
    }
}
