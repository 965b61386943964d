/*
 * Exercises the service-activation screen reached from the PIN change screen of the connected
 * unit. Each test logs in, puts the PIN change screen straight into the container, clicks its
 * start button and idles the main looper before checking anything. The tests cover a typed code
 * that fails the app's check, a scanned code that fails it, and a refusal reported by the unit.
 * Answers from the unit arrive in one of two ways: through the screen's own polling, advanced with
 * DevicesScreens.letPass, or as a BleDataEvent posted directly on the default EventBus.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.app.event.BleDataEvent;
import eu.ralvara.common.model.connect.BleAuth;
import eu.ralvara.common.model.connect.BleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The PIN change screen of the connected BLE unit and its service activation (stand-in data:
 * devices.json, a unit whose service waits for activation).
 */
@RunWith(RobolectricTestRunner.class)
public class BleServiceActivationFragmentTest
{
    @Test
    public void theActivationScreenRefusesACodeThatFailsTheCheck()
    {
        MainActivity main = AppHost.loginAs("1001");
        // opened as the PIN dialog of BlePinView opens it
        DevicesScreens.show(main, BlePINChangeFragment.newInstance(main));
        View startActivation = main.findViewById(R.id.btn_start_service_activation);
        // isShown is true only if the view and every ancestor are visible and attached, so the
        // start button must really be reachable on the PIN change screen.
        assertTrue(startActivation.isShown());

        startActivation.performClick();
        // The click starts a fragment transaction; idling runs it, so the container then holds the
        // activation fragment.
        AppHost.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BleServiceActivationFragment);
        ((EditText) main.findViewById(R.id.editTextActivationCodePinChange)).setText("ABCDEF123456");
        // Setting the text fires the field's input handling; idling lets any work it posted finish
        // before the message and button are read.
        AppHost.idle();

        assertTrue(main.findViewById(R.id.codeNotValidMessageConnect).isShown());
        // The activate button must stay disabled while the entered code fails the check.
        assertFalse(main.findViewById(R.id.btn_activate).isEnabled());
    }

    @Test
    public void aScannedCodeThatFailsTheCheckIsNotTakenForActivation()
    {
        MainActivity main = AppHost.loginAs("1001");
        // Builds a resolvable activity for the scanner's SCAN intent with the default category, so
        // the intent the scan button sends finds a target in the shadow package manager.
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(scan, scanner);
        DevicesScreens.show(main, BlePINChangeFragment.newInstance(main));
        main.findViewById(R.id.btn_start_service_activation).performClick();
        AppHost.idle();

        main.findViewById(R.id.scan_qr_for_pin_change).performClick();
        AppHost.idle();
        // The scan request is the next activity started for a result; receiveResult hands back
        // RESULT_OK with a SCAN_RESULT extra, as the scanner itself would.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QWERTY987654"));
        // the device's next state update brings back what it stored
        DevicesScreens.letPass(5);

        // Five seconds later the field is still empty and activation is still disabled, so the
        // failing scanned code was never kept.
        assertEquals("", ((EditText) main.findViewById(R.id.editTextActivationCodePinChange)).getText().toString());
        assertFalse(main.findViewById(R.id.btn_activate).isEnabled());
    }

    @Test
    public void aRefusedActivationOfTheRequestedServiceSaysWhy()
    {
        MainActivity main = AppHost.loginAs("1001");
        DevicesScreens.show(main, BlePINChangeFragment.newInstance(main));
        main.findViewById(R.id.btn_start_service_activation).performClick();
        AppHost.idle();

        // the unit reports the requested service, its activation refused: the code is not known
        BleAuth auth = new BleAuth("356938035643809", BleAuth.activation_state.NOK_CODE_NOT_FOUND,
                BleAuth.pin_state.NONE, BleAuth.service_state.WAIT4ACT);
        // The service value marks which service the refusal applies to; the screen reacts to the
        // requested service.
        auth.setServValue(BleAuth.service_value.SIGNALS_TEMPLOG);
        // Only the auth part is filled; the other four BleData fields are null.
        EventBus.getDefault().post(new BleDataEvent(new BleData(null, null, null, null, auth)));

        assertTrue(main.findViewById(R.id.codeNotAcceptedMessage).isShown());
        // The scan button stays enabled, so another code can be tried after the refusal.
        assertTrue(main.findViewById(R.id.scan_qr_for_pin_change).isEnabled());
    }
}
