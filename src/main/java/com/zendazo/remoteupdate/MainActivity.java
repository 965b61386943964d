/*
 * Shows the update dashboard once storage read and write permissions are held, and otherwise shows
 * a tappable error view that opens the app's system settings page. Every resume re-checks storage
 * access, reports a changed status through UpdateCommunicationService, refreshes the UI, and on
 * API 26+ prompts for permission to install packages, either at once or through a five-second
 * timer while an earlier install dialog is still held. An intent with IsAutoLaunch or StartSearch
 * starts CheckService at most once per activity instance. A kill-all broadcast finishes the
 * activity, and the options menu opens a password-gated preferences screen or a help fragment.
 */
package com.zendazo.remoteupdate;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.solmetor.app.android.core.helper.IntentHelper;

import eu.ralvara.app.fragment.HelpInfoFragment;

public class MainActivity extends AppCompatActivity {
    private static String TAG = "RU_MainActivity";
    /**
     * The request code passed by requestPermission, and the only one onRequestPermissionsResult
     * acts on.
     */
    private static final int REQUEST_WRITE_PERMISSION = 786;
    private TextView mErrorView = null;
    /**
     * The last known storage status; onResume compares it with a fresh check to detect a grant or
     * revoke, and initUi uses it to choose between the error view and the dashboard.
     */
    private boolean mbPermissionsGranted = false;
    /**
     * Set at the end of the first onResume, so a later intent from onNewIntent that carries
     * StartSearch does not start the service again.
     */
    private boolean mAutoLaunchDone = false;
    /**
     * Cleared once the user denies and the system gives no rationale; after that, onResume stops
     * checking and requesting, and mbPermissionsGranted keeps its last value.
     */
    private boolean mCanStillRequestPermissions = true;
    /**
     * Non-null while an install-permission dialog exists and has not been aborted; onResume then
     * schedules a delayed recheck instead of opening a new dialog.
     */
    private AlertDialog mDialog = null;
    private CountDownTimer mRecheckTimer = null;

    @SuppressLint("InlinedApi")
    private boolean checkAndRequestReadWriteAccess() {
        int readPermission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED)
            return true;
        requestPermission();

        return  false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces the light theme before any content is inflated.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        getDelegate().applyDayNight();

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.btn_color_idem_blue)));

        setContentView(R.layout.activity_main);
        mErrorView = findViewById(R.id.permissionserror);

        UpdateCommunicationService.sendMissingPermissionsToCfApp(MainActivity.this);

        // Tapping the error opens this app's details page in system settings, so the user can
        // grant permissions by hand.
        mErrorView.setOnClickListener(view -> IntentHelper.startActivity(MainActivity.this,
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
        IntentFilter filter = new IntentFilter("com.zendazo.action.kill_all");
        // Paired with the unregister call in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(mKillReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mKillReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops a pending recheck so it cannot open a dialog while the activity is paused.
        if (mRecheckTimer != null) {
            mRecheckTimer.cancel();
            mRecheckTimer = null;
        }
        super.onPause();
    }
    //Finishes the activity when the kill-all broadcast arrives
    private final KillAllBroadcastReceiver mKillReceiver = new KillAllBroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.zendazo.action.kill_all".equals(intent.getAction()))
                finish();
        }
    };

    void initUi() {
        // Nothing to update until onCreate has found the view.
        if (mErrorView == null)
            return;

        if (mbPermissionsGranted == false)
            mErrorView.setVisibility(View.VISIBLE);
        else {
            mErrorView.setVisibility(View.GONE);

            try {
                // Only start new fragment if not already shown
                if (getSupportFragmentManager().findFragmentById(R.id.container) == null)
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, new UpdateDashboardFragment(), "dashboard")
                            .commitAllowingStateLoss();
            }catch(Exception ee) {

            }
        }
    }

    private void checkAndOpenPermissionDialog()  {
        // Per-app install-source permission exists only from API 26, so on older devices this
        // method does nothing.
        if (Build.VERSION.SDK_INT >= 26) {
            if (this.getPackageManager().canRequestPackageInstalls() == false) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.permission_dialog, null);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyleDiag);
                dialogBuilder.setView(dialogView);

                TextView msgText = (TextView)dialogView.findViewById(R.id.message);
                Button btnAbort = (Button)dialogView.findViewById(R.id.abort);
                Button btnSettings = (Button)dialogView.findViewById(R.id.settings);

                // Kept in a field so the button listeners and onResume can reach the same dialog.
                mDialog = dialogBuilder.create();

                if (msgText != null)
                    msgText.setText(getResources().getString(R.string.ru_dialog_allow_installation));

                // if decline button is clicked, close the custom dialog
                btnAbort.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing mDialog makes the next resume open the dialog again at once,
                        // and the error view explains why installs will fail.
                        mDialog.dismiss();
                        mDialog = null;
                        mErrorView.setVisibility(View.VISIBLE);
                        mErrorView.setText(getResources().getString(R.string.ru_hint_missing_installatin_permission));
                    }
                });

                btnSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    // mDialog stays non-null here, so when the user returns from settings,
                    // onResume waits five seconds before re-checking.
                    mDialog.dismiss();
                    Uri packageUri = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    }
                });

                mDialog.show();
            } else if (mbPermissionsGranted)
                mErrorView.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        if(mCanStillRequestPermissions) {
            // This can re-trigger the system request on each resume until the user grants or
            // permanently denies.
            boolean hasPermissions = checkAndRequestReadWriteAccess();
            if (mbPermissionsGranted != hasPermissions) {
                //If permissions have just been granted or revoked we send an update to CheckForUpdate to get permission status in sync
                UpdateCommunicationService.sendMissingPermissionsToCfApp(getApplicationContext());
            }
            mbPermissionsGranted = hasPermissions;
        }

        initUi();
        // With no dialog held, check now; otherwise a dialog was sent to settings, so recheck
        // after a delay.
        if (mDialog == null)
            checkAndOpenPermissionDialog();
        else {
            if (mRecheckTimer != null)
                mRecheckTimer.cancel();
            // A one-shot 5000 ms countdown; its 1000 ms ticks do nothing, and only onFinish
            // matters.
            mRecheckTimer = new CountDownTimer(5 * 1000, 1000) {
                public void onFinish() {
                    checkAndOpenPermissionDialog();
                }
                public void onTick(long millisUntilFinished) { }
            }.start();
        }

        // start CheckService if launched automatically or asked to start a search
        Intent intent = getIntent();
        // A missing intent counts as all flags false.
        boolean isAutoLaunch = intent != null ? intent.getBooleanExtra("IsAutoLaunch", false) : false;
        boolean bStartSearch = intent != null ? intent.getBooleanExtra("StartSearch", false) : false;
        boolean disableRestartAlarm = intent != null ? intent.getBooleanExtra("DisableRestartAlarm",false) : false;
        // Example: the first resume with IsAutoLaunch true starts CheckService and sends the task
        // to the background; every later resume skips this because mAutoLaunchDone is true.
        if((isAutoLaunch || bStartSearch) && !mAutoLaunchDone) {
            Intent serviceIntent = new Intent(this, CheckService.class);
            // The extra is forwarded only when true; otherwise the service gets no extras.
            if (disableRestartAlarm) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("DisableRestartAlarm", disableRestartAlarm);
                serviceIntent.putExtras(bundle);
            }
            // On API 26+, the started service has to call startForeground shortly after starting.
            if (Build.VERSION.SDK_INT >= 26)
                startForegroundService(serviceIntent);
            else
                startService(serviceIntent);

         if (isAutoLaunch) {
                moveTaskToBack(true);
            }
        }
        mAutoLaunchDone = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that onResume reads the new extras.
        this.setIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        // Colors each item's whole title with a span, so the menu text uses primary_text.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            SpannableString spanString = new SpannableString(item.getTitle());
            int end = spanString.length();
            spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_text)), 0, end, 0);
            item.setTitle(spanString);
        }
        return true;
    }

    public void onClickPreferences(MenuItem item) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View promptsView = inflater.inflate(R.layout.password_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyleDiag);
        alertDialogBuilder.setView(promptsView);

        final MainActivity intentContext = this;

        final EditText editPwdInput = (EditText) promptsView.findViewById(R.id.editPwdInput);
        AlertDialog dialog = alertDialogBuilder
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The input is lowercased before it is compared with a fixed value, so
                        // letter case does not matter; on a mismatch the dialog just closes.
                        String pwdInput = (editPwdInput.getText().toString().toLowerCase());

                        if (pwdInput.equals("etadmin")) {
                            Intent intent = new Intent(intentContext, UpdatePreferencesActivity.class);
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();

        dialog.show();
    }

    public void onClickInfoPreferences(MenuItem item) {
        // Pops the whole back stack, then puts help in the container as a single back-stack entry,
        // so Back restores the earlier content.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, HelpInfoFragment.newInstance("ru", "standard"), "help").addToBackStack("help").commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The results follow requestPermission's order, with index 0 for write and index 1 for
        // read.
        if(requestCode == REQUEST_WRITE_PERMISSION && grantResults.length >= 2 && grantResults.length >= 2) {
            //permission granted successfully
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission granted", Toast.LENGTH_LONG).show();
                mbPermissionsGranted = true;
                initUi();
            }
            else if(grantResults[0] == -1 ||  grantResults[1] == -1) {
                //permission denied
                boolean should_we_ask = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
                if(should_we_ask == false) {
                    mCanStillRequestPermissions = false;
                }
                else
                    requestPermission();
            }
        }
    }

    private void requestPermission() {
        // Before API 23, permissions are granted at install time, so no runtime request is made.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_WRITE_PERMISSION);
        }
    }

    private boolean canReadWriteExternal() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }
}
