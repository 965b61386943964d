/*
 * Process-wide Android application object that publishes itself as a static singleton, holds
 * grouped constants (preference keys, notification ids, request codes, file and timing limits) and
 * keeps the currently known Driver. onCreate must run before getInstance is useful. It also
 * creates the remote-update state, prepares the external data folder, seeds default preferences
 * and registers with the default EventBus. Driver, login and logout events then move the held
 * driver through updateDriver and clearDriver, and each updateDriver call is announced with a
 * DriverUpdatedEvent.
 */
package eu.ralvara.app;

import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.event.DriverEvent;
import eu.ralvara.app.event.DriverUpdatedEvent;
import eu.ralvara.app.event.LoginEvent;
import eu.ralvara.app.event.LogoutEvent;
import eu.ralvara.common.model.Alert;
import eu.ralvara.common.model.ConfigItem;
import eu.ralvara.common.model.Driver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Application extends android.app.Application
{
    public final static String LOG_TAG = "Idem App";

    /**
     * Keys for SharedPreferences entries; only the key strings live here, and the stored types are
     * decided by the code that reads and writes them.
     */
    public final static class Preferences
    {
        /**
         * DRIVER and PREFERENCE_PERSO_ID hold the same string, so both address one stored entry.
         */
        public final static String DRIVER = "driver";

        public static final String PREFERENCE_PERSO_ID                              = "driver";

        public static final String LAST_VEHICLE_TAB = "last.vehicle.tab";
        public static final String LAST_TRAILER_TAB = "last.trailer.tab";

        public static final String CACHED_USERNAME                         = "cache.username";
        public static final String CACHED_PASSWORD                         = "cache.password";
        public static final String CACHED_OBUID                            = "cache.obuid";
        public static final String CACHED_DEFDRV_NAME                      = "cache.defdrvname";
        public static final String CACHED_DEFDRV_ID                        = "cache.defdrvid";
        public static final String CACHED_LOGINTIME                        = "cache.logintime";
        public static final String CACHED_PASSWORD_DEVCFG                  = "cache.devcfg.pwdcheck";
        public static final String CACHED_REMOTEUPDATE_CHANNEL             = "cache.remoteupdate.channel";
        public static final String CACHED_POI_DATA                         = "cache.poi_data";
        public static final String CACHED_POI_DATA_TIMESTAMP               = "cache.poi_data_timestamp";
        public static final String CACHED_POI_DATA_LAST_UPDATE             = "cache.poi_data_last_udpated";

        public static final String CPIK_LICENSE_VALID_UNTIL                = "cpik.license.valid";

        public static final String LAUNCH_ON_BOOT                          = "launch.on.boot";

        public static final String LAST_WORK_BEGIN                         = "last.work.begin";
        public static final String LAST_WORK_END                           = "last.work.end";

        /** Stores boolean value if completed stops between begin and end of selected tour should be shown in stops list **/
        public static final String FILTER_COMPLETED_STOPS                  = "filter.completed.stops";

        /** Stores the last tour id used */
        public static final String LAST_TOUR_ID               = "last.tour.id";

        /** Stores the users id of the last chat */
        public static final String LAST_CHAT_PARTNER_ID       = "last.chat.partner.id";

        /** Show the new tour dialog on next start when it opens on a tour */
        public static final String SHOW_NEW_TOUR_DIALOG_ON_NEXT_START_WITH_TOUR      =  "show.new.tour.dialog";

        public static final String TEMP_REC_CALIB_RESUME_DATA = "trc.resume";

        public static final String LOCATIONS                               = "locations";
        public static final String ALERT_NOTIFICATION_COUNTER       = "alert.notification.counter";

        public static final String SESSION_DRIVER_ID = "session.driver.id";
    }

    /**
     * Notification ids passed to NotificationManager; every value in this group is distinct, so
     * posting one does not replace another. ClosingDialogActivity cancels APP_IS_ACTIVE.
     */
    public final static class Notifications
    {
        public final static int APP_IS_ACTIVE               = 0x00000001;
        public final static int NEW_MESSAGES                = 0x00000000;
        public final static int NEW_ALERT                   = 0x00000539;
        public final static int NEW_TOUR                    = 0x00000002;
        public final static int NEW_ALARM                   = 0x00000004;
        public final static int NEW_SYSNOTE                 = 0x00000003;
    }

    /**
     * Request codes for activity results and permission requests; the twelve values are 0 through
     * 11 with none repeated, so a result callback can tell them apart by code alone.
     */
    public final static class Requests
    {
        public final static int NOTIFICATION_ALERT                      = 0x00000000;
        public final static int ENABLE_GPS                              = 0x00000001;
        public final static int TAKE_PICTURE_STOP_PROBLEM               = 0x00000002;
        public final static int TAKE_PICTURE_TASK_PROBLEM               = 0x00000003;
        public final static int TAKE_PICTURE_CHECKLISTITEM              = 0x00000004;
        public final static int NOTIFICATION_NEW_MESSAGES               = 0x00000006;
        public final static int NOTIFICATION_NEW_SYSNOTE                = 0x00000007;
        public final static int TAKE_MAINTENANCE_PICTURE                = 0x00000008;
        public final static int TAKE_MESSAGE_ATTACHMENT_PICTURE         = 0x0000000A;
        public final static int TAKE_SYSTEMTEST_PICTURE                 = 0x00000009;
        public final static int NOTIFICATION_NEW_TOUR                   = 0x00000005;
        public final static int WRITE_EXTERNAL_STORAGE                  = 0x0000000B;
    }

    public static final class Constants
    {
        /**
         * ServiceConnectedActivity drops a response listener once it is more than 60 000 ms old,
         * checked only when another message is sent.
         */
        public static final int RESPONSE_LISTENER_TIMEOUT_MS        = 60_000;   // 1 min.
        /**
         * Resolved once, when Constants is first loaded, as the idem folder under the external
         * storage root; initDataDirectory creates it.
         */
        public static final File DATA_FOLDER                        = new File(Environment.getExternalStorageDirectory(), "idem/");
        public static final int MAX_AUDIO_RECORD_DURATION_MS        = 10000;
        public static final float DIMMED_BRIGHTNESS                 = 0.25f;
    }

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static Application INSTANCE;
    /**
     * The driver known to this process: replaced by updateDriver, set to null by clearDriver and
     * created empty by setConfig.
     */
    private Driver mDriver;

    public static Application getInstance()
    {
        return INSTANCE;
    }

    /**
     * Static map keyed by integer; getFakeAlerts hands out this same instance, so all callers
     * share and mutate one map.
     */
    private static Map<Integer, Alert> mFakeAlerts = new HashMap<>();

    public static Map<Integer, Alert> getFakeAlerts()
    {
        return mFakeAlerts;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        INSTANCE = this;
        // The remote-update part runs in this process: create its state as UpdateApplication does
        new com.zendazo.remoteupdate.UpdateState(this);
        initDataDirectory();
        // With readAgain false, defaults from R.xml.settings are written only if they have not
        // been applied before, so values the user changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
        // This registration routes DriverEvent, LoginEvent and LogoutEvent to the onEvent methods
        // below; onTerminate undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Acts only when the folder is missing: mkdirs creates it with any parents, then an empty
     * .nomedia file is added. An existing folder is left as is, even without .nomedia, and a
     * failed file creation is only logged.
     */
    private void initDataDirectory()
    {
        if(!Constants.DATA_FOLDER.exists())
        {
            //create folder
            Constants.DATA_FOLDER.mkdirs();

            //create a .nomedia file so that the media placed in this folder
            //are no longer shown in the mobile's gallery app
            File nomedia = new File(Constants.DATA_FOLDER, ".nomedia");

            if(!nomedia.exists())
            {
                try
                {
                    nomedia.createNewFile();
                }
                catch(IOException ioe)
                {
                    Log.w(LOG_TAG, "Error creating .nomedia file", ioe);
                }
            }
        }
    }

    public Driver getDriver()
    {
        return mDriver;
    }

    /**
     * Replaces the held driver and posts a DriverUpdatedEvent so listeners can reload it;
     * clearDriver and setConfig post nothing.
     */
    public void updateDriver(Driver driver)
    {
        mDriver = driver;
        EventBus.getDefault().post(new DriverUpdatedEvent());
    }

    public void clearDriver()
    {
        mDriver = null;
    }

    public void onEvent(DriverEvent event)
    {
        // Adopts the event's driver when none is held, when the held one has no unique id, or when
        // the ids match; a driver with another id is ignored. Example: while holding id A, an
        // event for B leaves A in place until a successful login by B or a logout clears it.
        if(mDriver == null || (mDriver != null && mDriver.getUniqueId() == null) || mDriver.getUniqueId().equals(event.getDriver().getUniqueId()))
        {
            updateDriver(event.getDriver());
        }
    }

    /**
     * Only successful logins count; a login by the driver already held, or one made while no
     * driver or no id is held, keeps the current state.
     */
    public void onEvent(LoginEvent event)
    {
        // Another driver logged in: the held driver is not his, and his own would be ignored.
        if(event.isSuccess() && mDriver != null && mDriver.getUniqueId() != null && !mDriver.getUniqueId().equals(event.getDriverId()))
        {
            clearDriver();
        }
    }

    /**
     * Every logout drops the held driver without posting an event.
     */
    public void onEvent(LogoutEvent event)
    {
        clearDriver();
    }

    /**
     * Creates an empty Driver when none is held so the config has an owner, then stores the list
     * on it; no DriverUpdatedEvent follows.
     */
    public void setConfig(ArrayList<ConfigItem> config)
    {
        if(mDriver == null)
        {
            mDriver = new Driver();
        }
        mDriver.setConfig(config);

    }
}
