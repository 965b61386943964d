/*
 * Title-less confirmation dialog, shown as an activity, that asks whether to close the app, with
 * wording picked by the calling package. Yes broadcasts two kill actions, finishes this dialog and
 * removes the APP_IS_ACTIVE notification. No finishes the dialog and removes its task.
 */
package eu.ralvara.app.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;

public class ClosingDialogActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_closing_dialog);
        TextView tvCurrentTab = (TextView) findViewById(R.id.text);

        // The message is chosen by the prefix of the referrer's host, checked in the order
        // maintenance, companion, connect; any other caller gets the standalone text.
        tvCurrentTab.setText(
                this.getReferrer().getHost().startsWith("com.zendazo.cargofleet.maintenance") ? this.getResources().getString(com.solmetor.lib_string_res.R.string.gw_pro_close_app) :
                        this.getReferrer().getHost().startsWith("com.zendazo.cargofleet.companion") ? this.getResources().getString(com.solmetor.lib_string_res.R.string.companion_close_app) :
                                this.getReferrer().getHost().startsWith("com.zendazo.cargofleet.connect") ? this.getResources().getString(com.solmetor.lib_string_res.R.string.connect_close_app) :
                                        this.getResources().getString(com.solmetor.lib_string_res.R.string.standalone_app_closing_alert_message)
        );
        Button buttonYes = (Button) findViewById(R.id.btn_yes);
        buttonYes.setOnClickListener(v->
        {
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the global kill_all action reach packages in the
            // stopped state as well. The second kill action is restricted to this package, and
            // every ServiceConnectedActivity answers it by finishing.
            Intent killIntent = new Intent("com.zendazo.action.kill_all");
            killIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            this.sendBroadcast(killIntent);
            Intent kill = new Intent("com.zendazo.action.kill");
            kill.setPackage(getPackageName());
            this.sendBroadcast(kill); // stop all components
            this.finish();

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(Application.Notifications.APP_IS_ACTIVE);
        });

        Button buttonNo = (Button) findViewById(R.id.btn_no);
        // finishAndRemoveTask also drops the task from the recent-apps list.
        buttonNo.setOnClickListener(v -> this.finishAndRemoveTask());
    }
}
