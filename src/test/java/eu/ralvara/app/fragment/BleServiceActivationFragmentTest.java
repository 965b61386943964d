package eu.ralvara.app.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;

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
        assertTrue(startActivation.isShown());

        startActivation.performClick();
        AppHost.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BleServiceActivationFragment);
        ((EditText) main.findViewById(R.id.editTextActivationCodePinChange)).setText("ABCDEF123456");
        AppHost.idle();

        assertTrue(main.findViewById(R.id.codeNotValidMessageConnect).isShown());
        assertFalse(main.findViewById(R.id.btn_activate).isEnabled());
    }
}
