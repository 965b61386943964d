/*
 * Creates the UpdateState when the application process starts, before any of its components run.
 */
package com.zendazo.remoteupdate;

import android.app.Application;

public class UpdateApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        //Create the update state
        UpdateState updateState = new UpdateState(this);


    }

}
