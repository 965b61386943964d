/*
 * Covers the login screen's outcomes through the real start path. An accepted user reaches the
 * dashboard with name and work state filled and the storage permission granted. The tests also
 * cover logout from the drawer, a refused user and the disabled button for blank input. The
 * refused and blank cases call bindStandIn and startApp themselves so they keep the LoginActivity
 * to inspect.
 */
package eu.ralvara.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.Application;
import eu.ralvara.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login through the proxy stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
    @Test
    public void aDriverOfTheStandInsDataLogsInAndSeesTheDashboard()
    {
        MainActivity main = AppHost.loginAs("1001");
        assertNotNull(main);
        // The name comes from the driver record the service returns for login 1001.
        assertEquals("Anna Berger", ((TextView) main.findViewById(R.id.name)).getText().toString());
        // the work state of the driver's tachograph data
        assertEquals(main.getString(com.solmetor.lib_string_res.R.string.workstate_working_title),
                ((TextView) main.findViewById(R.id.timerCurrentState)).getText().toString());
    }

    @Test
    public void theMainScreenAsksForTheStoragePermissionAndGetsIt()
    {
        MainActivity main = AppHost.loginAs("1001");
        // Granted because AppHost.login grants whatever the main screen last requested; the check
        // reads the application's permission state in Robolectric.
        assertEquals(PackageManager.PERMISSION_GRANTED, ContextCompat.checkSelfPermission(main, Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void logoutInTheDrawerEndsTheSessionAndClosesTheApp()
    {
        MainActivity main = AppHost.loginAs("1001");
        main.findViewById(R.id.logout).performClick();
        AppHost.idle();
        assertTrue(main.isFinishing());
        assertNull(Application.getInstance().getDriver());
    }

    @Test
    public void anUnknownLoginIsRefusedAndSaysSo()
    {
        AppHost.bindStandIn();
        LoginActivity login = AppHost.startApp();
        // Null means no MainActivity start was recorded after the click and the idle.
        assertNull(AppHost.login(login, "9999"));
        // Searched in the window's visible texts, so the error must appear in a view of the login
        // screen and not only outside its decor view.
        assertTrue(AppHost.texts(login.getWindow().getDecorView())
                .contains(login.getString(com.solmetor.lib_string_res.R.string.toast_login_error)));
        assertTrue(login.findViewById(R.id.login_wrapper).isShown());
    }

    @Test
    public void anEmptyLoginCannotBeSent()
    {
        AppHost.bindStandIn();
        LoginActivity login = AppHost.startApp();
        ((TextView) login.findViewById(R.id.user)).setText("  ");
        assertFalse(login.findViewById(R.id.login).isEnabled());
        ((TextView) login.findViewById(R.id.user)).setText("1001");
        assertTrue(login.findViewById(R.id.login).isEnabled());
    }
}
