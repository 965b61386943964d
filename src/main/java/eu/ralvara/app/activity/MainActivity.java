/*
 * Builds the drawer, the action bar and the fragment stack of the main screen, and routes
 * everything that can open a screen: drawer items, action-bar items, the "target" extra of the
 * starting or a new intent, and zxing results. Notification targets and action-bar items share
 * openTarget, so both open the same screens. The onEventMainThread handlers, run on the main
 * thread by EventBus, rebuild the menu when the driver changes, close the app on logout, and
 * refetch the driver when a tour arrives. Each screen opened from the drawer or the jobs target
 * replaces the container's content and gets a back-stack entry, so Back returns to the screen
 * beneath.
 */
package eu.ralvara.app.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.event.BarcodeScannedEvent;
import eu.ralvara.app.event.DriverUpdatedEvent;
import eu.ralvara.app.event.LogoutEvent;
import eu.ralvara.app.event.NewTourAvailableEvent;
import eu.ralvara.app.fragment.AlarmsFragment;
import eu.ralvara.app.fragment.CommunicationFragment;
import eu.ralvara.app.fragment.DashboardFragment;
import eu.ralvara.app.fragment.DocumentsFragment;
import eu.ralvara.app.fragment.HelpInfoFragment;
import eu.ralvara.app.fragment.NotificationsFragment;
import eu.ralvara.app.fragment.RequestTourDialogFragment;
import eu.ralvara.app.fragment.SelectTourDialogFragment;
import eu.ralvara.app.fragment.TourFragment;
import eu.ralvara.app.helper.CPIKHelper;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.ConfigHelper;
import eu.ralvara.app.helper.ScanHelper;
import eu.ralvara.app.helper.SygicHelper;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.RequestData;

/**
 * The main screen: the dashboard first, every other screen in R.id.container on top of it. The
 * drawer toggle shows on the dashboard, the Up arrow elsewhere.
 */
public class MainActivity extends ServiceConnectedActivity
{
    /**
     * Set in onCreate and used by the toggle handling and setDrawerIndicatorEnabled; neither field
     * is null after onCreate.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the home button and its icon to the drawer; registering it as a drawer
        // listener makes its icon follow the drawer's slide.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, com.solmetor.lib_string_res.R.string.close_drawer,
                com.solmetor.lib_string_res.R.string.close_drawer);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // The home button must be enabled for the toggle's indicator, or the Up arrow, to show at
        // all.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((NavigationView) findViewById(R.id.navigation)).setNavigationItemSelectedListener(item -> {
            // Closing first leaves the drawer shut whatever the item opens.
            mDrawerLayout.closeDrawers();
            return onNavigationItemSelected(item);
        });

        FragmentManager fm = getSupportFragmentManager();
        // Only on first creation: after a rotation the fragment manager restores all fragments and
        // the back stack, and the target has already been opened.
        if (savedInstanceState == null)
        {
            // Common looks the navigation helpers up by these tags
            fm.beginTransaction()
                    .add(new CPIKHelper(), "cpik-helper")
                    .add(new SygicHelper(), "sygic-helper")
                    .replace(R.id.container, new DashboardFragment(), "dashboard")
                    .commit();
            // Queued after the dashboard's transaction, so a target screen lands above the
            // dashboard in the same container; a missing extra gives null, and openTarget then
            // does nothing.
            openTarget(getIntent().getStringExtra("target"));
            // the report writers (box configuration report, system tests' log) need the storage
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                ApiCompatHelper.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Application.Requests.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Calling syncState after the state restore makes the indicator match whether the drawer
        // is open.
        mDrawerToggle.syncState();
    }

    /**
     * Notifications start this activity with the extra "target" (CLEAR_TOP).
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        openTarget(intent.getStringExtra("target"));
    }

    /**
     * zxing's scans come back here: the one a ScanHelper asked for goes back to it, any other
     * (the checklist's) is posted as BarcodeScannedEvent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null)
        {
            ScanHelper scanHelper = (ScanHelper) getSupportFragmentManager().findFragmentByTag("scan-helper");
            // A helper that handles the result consumes it; otherwise only a scan with content is
            // posted, so a cancelled scan without a helper is dropped.
            if ((scanHelper == null || !scanHelper.handleScanResult(this, result)) && result.getContents() != null)
            {
                EventBus.getDefault().post(new BarcodeScannedEvent(result.getContents()));
            }
        }
    }

    @Override
    public void setDrawerIndicatorEnabled(boolean enable)
    {
        mDrawerToggle.setDrawerIndicatorEnabled(enable);
        // The drawer is LOCKED_CLOSED while the indicator is off, so a swipe cannot open it on a
        // screen that shows the Up arrow.
        mDrawerLayout.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // The flags are read again each time the menu is built.
        ConfigHelper config = new ConfigHelper(Application.getInstance().getDriver());
        menu.findItem(R.id.action_newmsgs).setVisible(config.isMessagingEnabled());
        menu.findItem(R.id.action_newalarms).setVisible(config.viewAlarmsEnabled());
        menu.findItem(R.id.action_newnotes).setVisible(config.viewSysNotificationsEnabled());
        menu.findItem(R.id.action_newjobs).setVisible(config.viewToursEnabled());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle gets the first look: with the indicator on, a home tap opens or closes the
        // drawer and the handling ends there.
        if (mDrawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // the Up arrow shown while the drawer indicator is off
            onBackPressed();
            return true;
        }
        if (id == R.id.action_newmsgs)
        {
            // the chat with the last chat partner, as the dashboard's messages card opens it
            CommunicationFragment.show(getSupportFragmentManager(),
                    PreferenceManager.getDefaultSharedPreferences(this).getString("last.chat.partner.id", null));
            return true;
        }
        if (id == R.id.action_newalarms)
        {
            // For newjobs openTarget returns false when no driver is loaded, so the item is
            // reported as not handled and nothing opens.
            return openTarget("newalarms");
        }
        if (id == R.id.action_newnotes)
        {
            return openTarget("newsysnotes");
        }
        if (id == R.id.action_newjobs)
        {
            return openTarget("newjobs");
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean onNavigationItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.documents)
        {
            // The back-stack entry makes Back return to the previous screen instead of finishing
            // the activity.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, DocumentsFragment.newInstance(DocumentsFragment.DOCTYPE_DOCUMENT), DocumentsFragment.FRAGMENT_TAG_DOCUMENT)
                    .addToBackStack(DocumentsFragment.FRAGMENT_TAG_DOCUMENT).commit();
            return true;
        }
        if (id == R.id.help)
        {
            // "sl": the standalone driver app; the driver's flavor picks the vendor's texts
            Driver driver = Application.getInstance().getDriver();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, HelpInfoFragment.newInstance("sl", driver != null ? driver.getAppFlavor() : null), "help")
                    .addToBackStack("help").commit();
            return true;
        }
        if (id == R.id.appsettings)
        {
            // Settings run in their own activity, outside this fragment stack.
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        if (id == R.id.logout)
        {
            // the proxy ends the session and answers with LOGOUT_RESULT (LogoutEvent)
            sendMessage(MessageHelper.createMessage(new DriverAction(Common.getLoggedInDriverId(this), DriverAction.Type.LOGOUT, null, null, null)));
            return true;
        }
        // Unknown items give false; the drawer has already been closed by then.
        return false;
    }

    /**
     * The action-bar items follow the driver's config, which arrives after the menu was made.
     */
    public void onEventMainThread(DriverUpdatedEvent event)
    {
        invalidateOptionsMenu();
    }

    /**
     * Logged out: the app is closed, as the login screen tells the driver. ServiceConnectedActivity
     * finishes on this action, as on ClosingDialogActivity's.
     */
    public void onEventMainThread(LogoutEvent event)
    {
        Intent kill = new Intent("com.zendazo.action.kill");
        // setPackage limits the broadcast to this app's own receivers.
        kill.setPackage(getPackageName());
        sendBroadcast(kill);
    }

    /**
     * A tour changed or came in at the proxy: the driver (his tours, his actual tour) is fetched
     * again, and a running tour request is over.
     */
    public void onEventMainThread(NewTourAvailableEvent event)
    {
        // Sent with the plain sendMessage form, with no reply listener.
        sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.DRIVER, Common.getLoggedInDriverId(this))));
        Fragment request = getSupportFragmentManager().findFragmentByTag(RequestTourDialogFragment.TAG);
        // dismissAllowingStateLoss is used because the event can arrive after the activity has
        // saved its state, when a plain dismiss would throw.
        if (request != null)
        {
            ((DialogFragment) request).dismissAllowingStateLoss();
        }
    }

    /**
     * Opens the screen of a notification target or of the action-bar item of the same name.
     */
    private boolean openTarget(String target)
    {
        // A null or unknown target falls through to false, so an intent without the extra changes
        // nothing.
        if ("newmsgs".equals(target))
        {
            // a new message may come from any partner: the chat overview, no partner preselected
            CommunicationFragment.show(getSupportFragmentManager(), null);
            return true;
        }
        if ("newalarms".equals(target))
        {
            AlarmsFragment.show(getSupportFragmentManager());
            return true;
        }
        if ("newsysnotes".equals(target))
        {
            NotificationsFragment.show(getSupportFragmentManager());
            return true;
        }
        if ("newjobs".equals(target))
        {
            // the actual tour (or the only one), as the dashboard's tour cards open it; else the tours to pick from
            Driver driver = Application.getInstance().getDriver();
            if (driver == null)
            {
                // With no driver loaded the tours are unknown, so nothing opens.
                return false;
            }
            String tourId = Common.getCurrentTourId(driver);
            if (tourId == null)
            {
                SelectTourDialogFragment.newInstance().show(getSupportFragmentManager(), "dialog-select-tour");
                return true;
            }
            // Popping any earlier tour entry, and everything above it, keeps a single tour screen
            // on the stack; opening the jobs twice still leaves one Back step to the screen
            // beneath.
            getSupportFragmentManager().popBackStack("tour", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, TourFragment.newInstance(tourId), "tour")
                    .addToBackStack("tour").commit();
            return true;
        }
        return false;
    }
}
