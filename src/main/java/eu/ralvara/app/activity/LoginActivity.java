/*
 * Puts LoginFragment in the container on first creation and forwards to it what reaches the
 * activity instead. New intents go straight to the fragment, found by its tag. zxing scan results
 * go out as LoginBarcodeScannedEvent on the default EventBus. gotoDashboard ends this activity
 * after starting MainActivity.
 */
package eu.ralvara.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.R;
import eu.ralvara.app.event.LoginBarcodeScannedEvent;
import eu.ralvara.app.fragment.LoginFragment;

/**
 * The launcher: hosts the login screen and hands over to MainActivity once logged in.
 */
public class LoginActivity extends ServiceConnectedActivity
{
    private static final String TAG_LOGIN = "login";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        if (savedInstanceState == null)
        {
            // onNewIntent finds the fragment again through TAG_LOGIN, so both places must use the
            // same tag.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LoginFragment(), TAG_LOGIN)
                    .commit();
        }
    }

    /**
     * NFC tags reach the running instance here (LoginFragment's foreground dispatch).
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(TAG_LOGIN);
        // The fragment can be missing before it is added or after it is removed; the intent is
        // then dropped.
        if (loginFragment != null)
        {
            loginFragment.onNewIntent(intent);
        }
    }

    /**
     * A zxing scan started on the login screen (the trailer selection's scan) goes to the login
     * screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult gives null for request codes that are not zxing's, and null content
        // means the scan was cancelled; neither case posts anything.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null)
        {
            EventBus.getDefault().post(new LoginBarcodeScannedEvent(result.getContents()));
        }
    }

    public void gotoDashboard()
    {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the login screen from the task, so Back from the dashboard does not
        // return to it.
        finish();
    }
}
