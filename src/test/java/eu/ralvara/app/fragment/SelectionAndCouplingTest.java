/*
 * Covers the dashboard's vehicle and trailer selection dialogs, coupling a trailer by barcode scan
 * on the coupling screen, decoupling it, the wifi scan card, and the coupling screen after a
 * recreation. Scans go through a fake scanner. loginWithScanner registers a resolve entry for the
 * SCAN action, and scanReturns takes the next scan request started for a result and hands back
 * RESULT_OK with the code. clickCard and clickItem are package-visible helpers, and dashboard
 * collects the texts of the main container for the checks.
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
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.app.helper.ScanHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Vehicle and trailer from the dashboard's selection dialogs, trailer coupling by scan on the
 * coupling screen, decoupling, and the wifi scan card (stand-in data: drivers.json, vehicles.json,
 * trailers.json).
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionAndCouplingTest
{
    /**
     * loginWithScanner resolves this action, and scanReturns asserts that the started request
     * carries it.
     */
    private static final String SCAN = "com.google.zxing.client.android.SCAN";

    /** Clicks the dashboard card with that title. */
    static void clickCard(MainActivity main, int title)
    {
        RecyclerView actions = main.findViewById(R.id.actions);
        for (int i = 0; i < actions.getAdapter().getItemCount(); i++)
        {
            // Scrolling to each position and running queued work binds its row;
            // findViewHolderForAdapterPosition returns null for a position that has no bound view
            // holder.
            actions.scrollToPosition(i);
            AppHost.idle();
            View card = actions.findViewHolderForAdapterPosition(i).itemView;
            if (AppHost.texts(card).contains(main.getString(title)))
            {
                card.performClick();
                break;
            }
        }
        AppHost.idle();
    }

    static void clickItem(ListView list, int position)
    {
        // getView builds the row from the adapter without a recycled view, so the click works even
        // for a position that is not laid out on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.idle();
    }

    private static String dashboard(MainActivity main)
    {
        return AppHost.texts(main.findViewById(R.id.container));
    }

    /** Lets IntentIntegrator find a scanner app and returns the scan it then starts with that result. */
    private static void scanReturns(MainActivity main, String contents)
    {
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SCAN, request.getAction());
        // The code under test reads the scanned text from the SCAN_RESULT extra of this result
        // intent.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        AppHost.idle();
    }

    private static MainActivity loginWithScanner()
    {
        MainActivity main = AppHost.loginAs("1001");
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        // Resolving an implicit intent for an activity start needs the default category as well as
        // the action, so the entry is registered with both.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(SCAN).addCategory(Intent.CATEGORY_DEFAULT), scanner);
        return main;
    }

    @Test
    public void aVehicleAndATrailerChosenFromTheListsShowOnTheDashboard()
    {
        MainActivity main = AppHost.loginAs("1001");
        assertFalse(dashboard(main).contains("MU-CD 456"));

        clickCard(main, com.solmetor.lib_string_res.R.string.select_vehicle);
        DialogFragment vehicles = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog-select-vehicle");
        // Position 1 is the vehicle whose plate is checked below; the plate was absent before, so
        // the dashboard shows it only because of this pick.
        clickItem(((AlertDialog) vehicles.getDialog()).getListView(), 1);

        clickCard(main, com.solmetor.lib_string_res.R.string.select_trailer);
        DialogFragment trailers = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog-select-trailer");
        // entry 0 is "automatic"
        clickItem(trailers.getDialog().findViewById(android.R.id.list), 2);

        String dashboard = dashboard(main);
        assertTrue(dashboard, dashboard.contains("MU-CD 456"));
        assertTrue(dashboard, dashboard.contains("Reefer 2"));
    }

    @Test
    public void aTrailerCoupledByScanIsDecoupledAfterConfirming()
    {
        MainActivity main = loginWithScanner();
        clickCard(main, com.solmetor.lib_string_res.R.string.vehicle_coupling);
        // Tapping the trailer name opens a dialog whose scan button starts the scan request that
        // scanReturns answers.
        main.findViewById(R.id.value_name_trailer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.scanTrailerName).performClick();
        AppHost.idle();
        scanReturns(main, "trailer:Reefer 2");
        // Accept keeps the scanned trailer, and back returns to the dashboard, which must now show
        // it.
        main.findViewById(R.id.btn_accept).performClick();
        main.findViewById(R.id.btn_back).performClick();
        AppHost.idle();
        assertTrue(dashboard(main).contains("Reefer 2"));

        clickCard(main, com.solmetor.lib_string_res.R.string.decouple_trailer);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog decouples, and the dashboard then shows the select-trailer label
        // where the trailer name was.
        AppHost.idle();
        String dashboard = dashboard(main);
        assertFalse(dashboard, dashboard.contains("Reefer 2"));
        assertTrue(dashboard, dashboard.contains(main.getString(com.solmetor.lib_string_res.R.string.select_trailer)));
    }

    @Test
    public void aScanThatIsNoWifiCodeIsRefused()
    {
        MainActivity main = loginWithScanner();
        clickCard(main, com.solmetor.lib_string_res.R.string.action_scan_wifi);
        // A code in the trailer format is not a wifi code, so the screen must answer with the
        // refusal toast.
        scanReturns(main, "trailer:Reefer 1");
        assertEquals(main.getString(com.solmetor.lib_string_res.R.string.scancode_notawifi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWifiCodeSuggestsItsNetwork()
    {
        // A backslash escapes a semicolon inside a value, so pa\;ss yields the passphrase pa;ss;
        // the method returns the SSID.
        assertEquals("Depot 7", ScanHelper.handleWifiScan("WIFI:T:WPA;S:Depot 7;P:pa\\;ss;;"));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
        // get(0) relies on this suggestion being the first one added in the test's fresh
        // application.
        WifiNetworkSuggestion suggestion = wifi.getNetworkSuggestions().get(0);
        assertEquals("Depot 7", suggestion.getSsid());
        assertEquals("pa;ss", suggestion.getPassphrase());
    }

    @Test
    public void theTrailerListOpensWhenAnEntryHasNoName()
    {
        MainActivity main = AppHost.loginAs("1001");
        clickCard(main, com.solmetor.lib_string_res.R.string.select_trailer);
        DialogFragment trailers = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog-select-trailer");
        clickItem(trailers.getDialog().findViewById(android.R.id.list), 2);
        // The entry made by createDummy with null arguments is added after the pick, so the
        // coupling screen's list must still open with it at the front.
        eu.ralvara.app.Application.getInstance().getDriver().getTrailers().add(0, eu.ralvara.common.model.ListItem.createDummy("T0", null, null));

        clickCard(main, com.solmetor.lib_string_res.R.string.vehicle_coupling);
        main.findViewById(R.id.value_name_trailer).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // The count includes the added entry.
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void theCouplingScreenIsFilledAgainAfterTheScreenIsRecreated()
    {
        MainActivity main = AppHost.loginAs("1001");
        clickCard(main, com.solmetor.lib_string_res.R.string.vehicle_coupling);
        // A one-element array lets the anonymous callback pass the new activity out of its method.
        MainActivity[] recreated = new MainActivity[1];
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks()
        {
            @Override public void onActivityCreated(Activity activity, android.os.Bundle state) { recreated[0] = (MainActivity) activity; }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, android.os.Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        // recreate creates a new MainActivity instance, so the old reference no longer holds the
        // screen; the callback captures the new one.
        main.recreate();
        AppHost.idle();
        // A hidden progress view and a visible content view show that the coupling screen loaded
        // its data again in the new instance.
        assertEquals(View.GONE, recreated[0].findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, recreated[0].findViewById(R.id.content).getVisibility());
    }
}
