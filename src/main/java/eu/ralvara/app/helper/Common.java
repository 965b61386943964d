/*
 * Static helpers for an Android driver app. The largest part picks a navigation integration from
 * installed packages and driver configuration, then sends an address, coordinates or a tour's
 * stops to it through a fragment helper, an explicit service intent, a permission-guarded
 * broadcast or a server message. Each of the four navigation entry points first calls
 * findInstalledNavigation and switches on the id it returns. Another group fills timer and text
 * views with drive and work times taken from the driver's tachograph data. The private calc
 * methods read the current clock, so those views only stay current if the populate methods are
 * called again. The rest classifies tour stops, edits alert lists, turns coupling states into text
 * and icons, and sets action bar titles, snackbars and version text; the only shared state is two
 * static mode flags and a few default shared preference keys.
 */
package eu.ralvara.app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.torlerel.rt.core.util.StringUtils;
import com.google.android.material.snackbar.Snackbar;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.FragmentInteraction;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.widget.TimerView;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Alert;
import eu.ralvara.common.model.ChecklistItem;
import eu.ralvara.common.model.CouplingRequest;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.DrivingTime;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.Shipment;
import eu.ralvara.common.model.Task;
import eu.ralvara.common.model.Tour;
import eu.ralvara.common.model.TourStop;
import eu.ralvara.common.model.Trailer;
import eu.ralvara.common.model.Vehicle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

public class Common {

    /**
     * Package names used as explicit component targets for the update check service and the update
     * activity; getRemoteUpdatePackageName chooses between these two.
     */
    private static final String remote_update_package = "com.zendazo.remoteupdate";
    private static final String remote_update_package_koegel = "com.zendazo.remoteupdate.koegel";
    /**
     * Navigation ids returned by findInstalledNavigation and matched in the switch statements
     * below; an empty string means none was found and falls to each switch's default branch.
     */
    public static final String navi_id_tomtom = "tomtom";
    public static final String navi_id_tomtom_fleetboard = "tomtom_fleetboard";
    public static final String navi_id_cpik = "cpik";
    public static final String navi_id_sygic = "sygic";
    public static final String navi_id_svr_navi_req = "svr_navi_req";
    /**
     * Request kinds for the server navigation DriverAction: the address variant is sent by the
     * address launchNavigation, the geo variant by the coordinate one.
     */
    public static final String svr_navi_req_adr = "adr_req";
    public static final String svr_navi_req_geo = "geo_req";

    /**
     * Day/night flags filled by readDayNightModeCfg from default shared preferences. As
     * package-private statics they keep the last values read for the whole process.
     */
    static boolean bDayNightAuto, bNightMode;

    private static void readDayNightModeCfg(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Night mode defaults to true on every device except where the manufacturer string equals
        // the one literal checked here.
        boolean defaultNightMode = !Build.MANUFACTURER.equals("TomTom");
        // The default is written once when the key is missing, so the manufacturer rule only
        // decides the first stored value; commit writes synchronously before the read below.
        if (!prefs.contains("night_manually")) {
            prefs.edit().putBoolean("night_manually", defaultNightMode).commit();
        }
        bNightMode = prefs.getBoolean("night_manually", defaultNightMode);
        // The automatic switch defaults to false when never stored.
        bDayNightAuto = prefs.getBoolean("dayNight_auto", false);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and places no call. The
     * resolveActivity check skips the start on devices without a dialer instead of throwing
     * ActivityNotFoundException.
     */
    public static void call(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + extractPhoneNumber(phoneNumber)));
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            context.startActivity(intent);
        }
    }

    public static String extractPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }
        // Only the first span the platform phone pattern finds is kept; for example "call 555-0100
        // now" gives "555-0100". Text with no match comes back unchanged, and null becomes an
        // empty string.
        Matcher matcher = Patterns.PHONE.matcher(phoneNumber);
        if (matcher.find()) {
            return phoneNumber.substring(matcher.start(), matcher.end());
        } else {
            return phoneNumber;
        }
    }

    public static boolean isActiveStop(Tour tour, TourStop tourstop) {
        TourStop activeTourStop = getActiveStop(tour);
        // Stops are compared by unique id, not by reference. The result is false when either stop
        // is null or the tour has no open stop; the given stop's unique id must be non-null.
        boolean isActiveStop = activeTourStop != null && tourstop != null
                && tourstop.getUniqueId().equals(activeTourStop.getUniqueId());
        return isActiveStop;
    }

    public static TourStop getActiveStop(Tour t) {
        if (t != null) {
            // The active stop is the first stop in list order that is not in a final state, so an
            // earlier open stop wins over later ones. A null tour, or one whose stops are all
            // final, gives null; getStops() must not return null.
            for (TourStop tourStop : t.getStops()) {
                if (!tourStop.isInFinalState()) {
                    return tourStop;
                }
            }
        }
        return null;
    }

    /**
     * @return true if the current device is an in-vehicle-device from
     * TomTom/Daimler (or an emulator with its screen size)
     */
    @SuppressWarnings("deprecation")
    public static boolean isFleetboardHub() {
        // The emulator branch identifies a hub only by its screen size, 1536 x 624 in either
        // orientation, because the emulator's model string is shared by all emulator images.
        if (android.os.Build.MODEL.toUpperCase().equals("ANDROID SDK BUILT FOR X86")) {
            WindowManager wm = (WindowManager) Application.getInstance().getSystemService(Context.WINDOW_SERVICE);
            @SuppressWarnings("ConstantConditions")
                Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return ((size.x == 1536 && size.y == 624) || (size.y == 1536 && size.x == 624));
        } else {
            // Real devices match by model string only, compared after toUpperCase so the case of
            // the reported model does not matter.
            return android.os.Build.MODEL.toUpperCase().equals("TOMTOM HUB");
        }

    }

    public static void forceOrientation(Activity activity) {
        // Checks run in fixed order and the first match wins: portrait list, landscape list,
        // tablet resource flag, hub detection, then portrait as the fallback. List entries are
        // compared against the uppercased model, so they must be stored in upper case to match.
        List<String> portraitWhiteList = Arrays.asList(activity.getResources().getStringArray(R.array.portrait_whitelist));
        List<String> landscapeWhiteList = Arrays.asList(activity.getResources().getStringArray(R.array.landscape_whitelist));
        if (portraitWhiteList.contains(Build.MODEL.toUpperCase())) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (landscapeWhiteList.contains(android.os.Build.MODEL.toUpperCase())) {
            // SENSOR_LANDSCAPE lets the sensor choose between both landscape directions while
            // never allowing portrait.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (activity.getResources().getBoolean(R.bool.is_tablet)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (isFleetboardHub()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else { // default
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static boolean isNaviInstalledOnDevice(Context c) {
        String nav = findInstalledNavigation(c);
        // True for any non-empty id other than the server request id, which needs no app on the
        // device; false when findInstalledNavigation returned an empty string.
        return !StringUtils.isEmpty(nav) && !navi_id_svr_navi_req.equals(nav);
    }

    public static String findInstalledNavigation(Context c) {
        PackageManager p = c.getPackageManager();
        // CPIK navi available?
        if (isAppInstalled(p, "com.zendazo.navictrl_alk")) {
            return navi_id_cpik;
        } else if (isAppInstalled(p, "com.zendazo.app_navictrl_sygic")) {
            // else sygic?
            return navi_id_sygic;
        } else if (isAppInstalled(p, "com.zendazo.app_navictrl_tomtom")) {
            // else tomtom?
            return navi_id_tomtom;
        }
        // else server navi?
        Driver driver = Application.getInstance().getDriver();
        // Configuration is read from the driver the application currently holds, so the result can
        // change after a driver logs in or out.
        ConfigHelper ch = new ConfigHelper(driver);
        if (ch.useSvrNaviReq()) {
            return navi_id_svr_navi_req;
        }
        // else fleetboard?
        else if (ch.isFleetboardHardware()) {
            return navi_id_tomtom_fleetboard;
        }
        return "";
    }

    private static boolean isAppInstalled(PackageManager p, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package; any exception is
            // treated as not installed and the package info itself is discarded.
            p.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static String getRemoteUpdatePackageName(String UPDATE_PACKAGE_VARIANT) {
        // Only that exact variant string selects the alternative package; null or any other value
        // gives the default. Calling equals on the literal keeps a null argument from throwing.
        if ("koegel".equals(UPDATE_PACKAGE_VARIANT)) {
            return remote_update_package_koegel;
        }
        return remote_update_package;
    }

    /**
     * Starts the update check service of the selected package when a usable one resolves;
     * otherwise launches that package's main activity once, as a one-time fallback remembered in
     * default shared preferences.
     */
    public static void launchRemoteUpdateService(Context context, boolean autostart, String UPDATE_PACKAGE_VARIANT) {
        PackageManager pm = context.getPackageManager();
        final Intent intent = new Intent();
        intent.setClassName(getRemoteUpdatePackageName(UPDATE_PACKAGE_VARIANT), "com.zendazo.remoteupdate.CheckService");
        // NEW_TASK is set because the context may not be an Activity; the same intent is also used
        // for the service query below.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        long Count = 0;
        if (pm != null) {
            List<ResolveInfo> matches = pm.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (matches != null) {
                // Count holds the number of matching services. A single match that is not exported
                // cannot be started from this app, so it is treated as none; with two or more
                // matches the export flag is not checked.
                Count = matches.size();
                if (Count == 1) {
                    if (matches.get(0).serviceInfo.exported == false) {
                        Count = 0;
                    }
                }
            }
        }
        if (Count > 0) {
            // From API 26 the service is started with startForegroundService, so it is expected to
            // call startForeground soon after it starts.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } else { // no usable remote update service found -> launch the remote update activity once
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The fallback activity is launched at most once per stored preferences: the
            // started_remote_update flag blocks every later attempt until app data is cleared.
            if (!prefs.getBoolean("started_remote_update", false)) {

                final Intent intent2 = new Intent();
                intent2.setClassName(getRemoteUpdatePackageName(UPDATE_PACKAGE_VARIANT), "com.zendazo.remoteupdate.MainActivity");
                // The IsAutoLaunch extra is added only when autostart is true; otherwise the
                // activity receives no extras at all.
                if (autostart) {
                    Bundle b = new Bundle();
                    b.putBoolean("IsAutoLaunch", autostart);
                    intent2.putExtras(b);
                }
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (pm != null) {
                    List<ResolveInfo> activities = pm.queryIntentActivities(intent2, PackageManager.MATCH_DEFAULT_ONLY);
                    // Count is reused here and now holds the number of matching activities instead
                    // of services.
                    Count = activities.size();
                }
                if (Count > 0) {
                    // The flag is only set when an activity resolves, and commit writes
                    // synchronously, so it is stored before the activity starts.
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("started_remote_update", true);
                    prefsEditor.commit();
                    context.startActivity(intent2);
                }
            }
            // Count is still zero here when the flag was already set or when no activity resolved,
            // so both cases write this debug line.
            if (Count <= 0) {
                Log.d("Fleet App", "failed to find fleet remoteupdate -> no autostart");
            }
        }
    }

    public static void launchNavigation(Context c, String strCountry, String strStreet,
                                        String strCity, String strZip) {
        // Sends a street address to the integration chosen by findInstalledNavigation; the switch
        // never sees null because that method returns constants or an empty string, which reaches
        // the default toast.
        String naviId = findInstalledNavigation(c);
        switch (naviId) {
            case "google": {
                // Locale.US fixes the formatting; the address parts are inserted as given, so a
                // null part appears as the text null in the query.
                String strUri = String.format(Locale.US, "http://maps.google.com/maps?daddr=%1$s, %2$s %3$s", strStreet, strCity, strZip);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
                intent.setPackage("com.google.android.apps.maps");
                // Without an app that handles the maps intent, the store page for that app is
                // opened instead.
                if (intent.resolveActivity(c.getPackageManager()) != null) {
                    c.startActivity(intent);
                } else {
                    c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")));
                }
                break;
            }

            case navi_id_cpik:
                // A boolean resource gates each integration per build; when it is off, a snackbar
                // on the activity's content view explains this and nothing else runs. This needs c
                // to be an Activity.
                if (!c.getResources().getBoolean(R.bool.use_alk_cpik_navigation)) {
                    showIdemColoredSnackbar(((Activity)c).findViewById(android.R.id.content), "Copilot CPIK integration is not integrated in this app!", Snackbar.LENGTH_SHORT);
                    return;
                }
                // The helper fragment must already be attached under the tag cpik-helper, because
                // findFragmentByTag returns null otherwise; c must be a FragmentActivity for the
                // cast.
                CPIKHelper helper = (CPIKHelper) ((FragmentActivity)c).getSupportFragmentManager().findFragmentByTag("cpik-helper");
                helper.showNavigation(strCountry, strStreet, strCity, strZip);
                break;

            case navi_id_sygic:
                if (!c.getResources().getBoolean(R.bool.use_sygic_navigation)) {
                    showIdemColoredSnackbar(((Activity)c).findViewById(android.R.id.content), "Sygic integration is not integrated in this app!", Snackbar.LENGTH_SHORT);
                    return;
                }
                // Same rule as the cpik branch, with the fragment looked up under the tag
                // sygic-helper.
                SygicHelper sygicHelper = (SygicHelper) ((FragmentActivity) c).getSupportFragmentManager().findFragmentByTag("sygic-helper");
                sygicHelper.showNavigation(strCountry, strStreet, strCity, strZip);
                break;

            case "copilot": {
                // Country is passed as the state parameter of this query, and Locale.US keeps the
                // formatting independent of the device locale.
                String strUri = String.format(Locale.US,
                        "http://www.copilotlive.com/copilot/android?type=LOCATION&action=GOTO&address=%1$s&city=%2$s&state=%3$s&zip=%4$s",
                        strStreet, strCity, strCountry, strZip);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
                intent.setPackage("com.alk.copilot.mapviewer");
                if (intent.resolveActivity(c.getPackageManager()) != null) {
                    c.startActivity(intent);
                } else {
                    c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alk.copilot.mapviewer")));
                }
                break;
            }

            case navi_id_tomtom: {
                // An explicit service intent carries the address fields and all display options to
                // the control service as extras.
                Intent intent = new Intent();
                intent.setClassName("com.zendazo.app_navictrl_tomtom",
                        "com.zendazo.app_navictrl_tomtom.NaviControlService");
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("package", Application.getInstance().getPackageName());
                intent.putExtra("showNavigation", true);
                intent.putExtra("street", strStreet);
                intent.putExtra("zip", strZip);
                intent.putExtra("city", strCity);
                intent.putExtra("country", strCountry);
                Driver driver = Application.getInstance().getDriver();
                ConfigHelper ch = new ConfigHelper(driver);
                // Only one of workstate or custom_status is sent. A failure in getObuWorkStatus is
                // logged and only leaves workstate out, while the intent is still sent; the custom
                // status branch needs a non-null driver.
                if (ch.workstateViewEnabled()) {
                    try {
                        intent.putExtra("workstate", driver.getObuWorkStatus());
                    } catch (Exception e) {
                        Log.e("Fleet App", "Error getting driver-workstate", e);
                    }
                } else {
                    intent.putExtra("custom_status", driver.getCustomStatus());
                }
                // These display options are read from ConfigHelper at send time, so a
                // configuration change takes effect with the next navigation request.
                intent.putExtra("view_tours", ch.viewToursEnabled());
                intent.putExtra("view_alarms", ch.viewAlarmsEnabled());
                intent.putExtra("view_sysnotes", ch.viewSysNotificationsEnabled());
                intent.putExtra("hide_sidebar", ch.hideNaviSidebar());
                intent.putExtra("hide_langsel", ch.hideLanguageSelection());
                intent.putExtra("view_temperatures", ch.isTemperatureSurveillanceEnabled());
                intent.putExtra("temp_ranges_enabled", ch.areTemperatureRangesAvailable());
                intent.putExtra("view_eco_assist", ch.viewEcoAssistEnabled());
                // The control service is started in the foreground on API 26 and later, and as a
                // plain service before that.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    c.startForegroundService(intent);
                } else {
                    c.startService(intent);
                }
            }
            break;

            case navi_id_tomtom_fleetboard: {
                Intent intent = new Intent("com.zendazo.action.proxy.NOTIFICATION");
                intent.putExtra("type", 14);
                intent.putExtra("street", strStreet);
                intent.putExtra("zip", strZip);
                intent.putExtra("city", strCity);
                intent.putExtra("country", strCountry);
                intent.putExtra("package", Application.getInstance().getPackageName());
                intent.putExtra("showNavigation", true);
                // The second argument of sendBroadcast is a receiver permission, so only receivers
                // granted it get this intent; the destination travels in the same extra names as
                // for the service.
                c.sendBroadcast(intent, "com.zendazo.permission.NAVI_INTERFACE");
                break;
            }
            case navi_id_svr_navi_req:
                try {
                    // Server navigation sends the address to the backend through the connected
                    // activity's message channel. c must be a ServiceConnectedActivity; any
                    // failure, including a failed cast, is only logged and then no toast appears.
                    DriverAction action = new DriverAction(null, DriverAction.Type.SVR_NAVI_REQ, svr_navi_req_adr,
                            strCountry, strStreet, strCity, strZip);
                    ((ServiceConnectedActivity) c).sendMessage(MessageHelper.createMessage(action));
                    Toast.makeText(c, com.solmetor.lib_string_res.R.string.toast_svr_navi_req, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e("Fleet App", "Error trying to request server navigation (driveraction)", e);
                }
                break;
            default:
                // Reached for an empty id, meaning no integration was found, and also for any id
                // not listed above.
                Toast.makeText(c, com.solmetor.lib_string_res.R.string.navi_not_installed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public static void showJobsInNavi(Context context, ArrayList<TourStop> stops) {
        // Sends a tour's stop list to the chosen integration; of all the branches only the two
        // fragment helpers receive the stops themselves.
        String naviId = findInstalledNavigation(context);
        switch (naviId) {
            case navi_id_cpik:
                if (!context.getResources().getBoolean(R.bool.use_alk_cpik_navigation)) {
                    showIdemColoredSnackbar(((Activity)context).findViewById(android.R.id.content), "Copilot CPIK integration is not integrated in this app!", Snackbar.LENGTH_SHORT);
                    return;
                }
                // A null list makes the cpik branch do nothing, but only after the build flag
                // check has passed.
                if (stops != null) {
                    CPIKHelper helper = (CPIKHelper) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("cpik-helper");
                    helper.showTourJobs(stops);
                }
                break;
            case navi_id_sygic:
                // Unlike the cpik branch, the flag is checked only for a non-null list, so a null
                // list gives no snackbar here.
                if (stops != null) {
                    if (!context.getResources().getBoolean(R.bool.use_sygic_navigation)) {
                        showIdemColoredSnackbar(((Activity) context).findViewById(android.R.id.content), "Sygic integration is not integrated in this app!", Snackbar.LENGTH_SHORT);
                        return;
                    }
                    SygicHelper helper = (SygicHelper) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("sygic-helper");
                    helper.showTourJobs(stops);
                }
                break;
            case navi_id_tomtom:
                if (stops != null) {
                    // The intent built here carries no stop data; it brings the control service up
                    // with the current display options.
                    Intent intent = new Intent();
                    intent.setClassName("com.zendazo.app_navictrl_tomtom",
                            "com.zendazo.app_navictrl_tomtom.NaviControlService");
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("package", Application.getInstance().getPackageName());
                    intent.putExtra("showNavigation", true);
                    Driver driver = Application.getInstance().getDriver();
                    ConfigHelper ch = new ConfigHelper(driver);
                    if (ch.workstateViewEnabled()) {
                        try {
                            intent.putExtra("workstate", driver.getObuWorkStatus());
                        } catch (Exception e) {
                            Log.e("Fleet App", "Error getting driver-workstate", e);
                        }
                    } else {
                        intent.putExtra("custom_status", driver.getCustomStatus());
                    }
                    intent.putExtra("view_tours", ch.viewToursEnabled());
                    intent.putExtra("view_alarms", ch.viewAlarmsEnabled());
                    intent.putExtra("view_sysnotes", ch.viewSysNotificationsEnabled());
                    intent.putExtra("hide_sidebar", ch.hideNaviSidebar());
                    intent.putExtra("hide_langsel", ch.hideLanguageSelection());
                    intent.putExtra("view_temperatures", ch.isTemperatureSurveillanceEnabled());
                    intent.putExtra("temp_ranges_enabled", ch.areTemperatureRangesAvailable());
                    intent.putExtra("view_eco_assist", ch.viewEcoAssistEnabled());
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                }
                break;
            case navi_id_tomtom_fleetboard:
                // Same broadcast as the address variant, but without destination fields or stop
                // data.
                Intent intent = new Intent("com.zendazo.action.proxy.NOTIFICATION");
                intent.putExtra("type", 14);
                intent.putExtra("package", Application.getInstance().getPackageName());
                intent.putExtra("showNavigation", true);
                context.sendBroadcast(intent, "com.zendazo.permission.NAVI_INTERFACE");
                break;
            case navi_id_svr_navi_req:
                // The server request option has no form for a tour's jobs, so only a long toast is
                // shown.
                Toast.makeText(context, context.getResources().getString(com.solmetor.lib_string_res.R.string.feature_not_supported_toast), Toast.LENGTH_LONG).show();
                break;
            default:
                // Any other id, including an empty one, gets this snackbar; the context must be an
                // Activity for findViewById.
                showIdemColoredSnackbar(((Activity)context).findViewById(android.R.id.content), "Show Tour Jobs only works with integrated Copilot Navigation.", Snackbar.LENGTH_SHORT);
                break;
        }
    }

    public static void launchNavigation(Context context, double latitude, double longitude) {
        // Coordinate variant of the address method above; the branches mirror it, with latitude
        // and longitude in place of address parts.
        String naviId = findInstalledNavigation(context);
        switch (naviId) {
            case "google": {
                // Locale.US with %.6f always gives six decimals and a dot separator, for example
                // 48.1 and 11.5 become daddr=48.100000,11.500000 whatever the device locale is.
                String strUri = String.format(Locale.US, "http://maps.google.com/maps?daddr=%1$.6f,%2$.6f", latitude, longitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
                intent.setPackage("com.google.android.apps.maps");
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")));
                }
                break;
            }
            case navi_id_cpik:
                if (!context.getResources().getBoolean(R.bool.use_alk_cpik_navigation)) {
                    showIdemColoredSnackbar(((Activity)context).findViewById(android.R.id.content), "Copilot CPIK integration is not integrated in this app!", Snackbar.LENGTH_SHORT);
                    return;
                }
                CPIKHelper helper = (CPIKHelper) ((FragmentActivity)context).getSupportFragmentManager().findFragmentByTag("cpik-helper");
                // The helpers get the coordinates as doubles here rather than as strings.
                helper.showNavigation(latitude, longitude);

                break;
            case navi_id_sygic:
                if (!context.getResources().getBoolean(R.bool.use_sygic_navigation)) {
                    showIdemColoredSnackbar(((Activity)context).findViewById(android.R.id.content), "Sygic integration is not integrated in this app!", Snackbar.LENGTH_SHORT);
                    return;
                }
                SygicHelper sygicHelper = (SygicHelper) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("sygic-helper");
                sygicHelper.showNavigation(latitude, longitude);
                break;
            case "copilot": {
                String strUri = String.format(Locale.US,
                        "http://www.copilotlive.com/copilot/android?type=LOCATION&action=GOTO&lat=%1$f&long=%2$f",
                        latitude, longitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
                intent.setPackage("com.alk.copilot.mapviewer");
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alk.copilot.mapviewer")));
                }
                break;
            }
            case navi_id_tomtom: {
                Intent intent = new Intent();
                intent.setClassName("com.zendazo.app_navictrl_tomtom",
                        "com.zendazo.app_navictrl_tomtom.NaviControlService");
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Coordinates travel as double extras named lat and lng rather than as address
                // strings.
                intent.putExtra("lat", latitude);
                intent.putExtra("lng", longitude);
                intent.putExtra("showNavigation", true);
                intent.putExtra("package", Application.getInstance().getPackageName());
                Driver driver = Application.getInstance().getDriver();
                ConfigHelper ch = new ConfigHelper(driver);
                if (ch.workstateViewEnabled()) {
                    try {
                        intent.putExtra("workstate", driver.getObuWorkStatus());
                    } catch (Exception e) {
                        Log.e("Fleet App", "Error getting driver-workstate", e);
                    }
                } else {
                    intent.putExtra("custom_status", driver.getCustomStatus());
                }
                intent.putExtra("view_tours", ch.viewToursEnabled());
                intent.putExtra("view_alarms", ch.viewAlarmsEnabled());
                intent.putExtra("view_sysnotes", ch.viewSysNotificationsEnabled());
                intent.putExtra("hide_sidebar", ch.hideNaviSidebar());
                intent.putExtra("hide_langsel", ch.hideLanguageSelection());
                intent.putExtra("view_temperatures", ch.isTemperatureSurveillanceEnabled());
                intent.putExtra("temp_ranges_enabled", ch.areTemperatureRangesAvailable());
                intent.putExtra("view_eco_assist", ch.viewEcoAssistEnabled());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            }
            break;
            case navi_id_tomtom_fleetboard: {
                Intent intent = new Intent("com.zendazo.action.proxy.NOTIFICATION");
                intent.putExtra("type", 14);
                // The broadcast uses the same lat and lng double extras as the service intent
                // above.
                intent.putExtra("lat", latitude);
                intent.putExtra("lng", longitude);
                intent.putExtra("showNavigation", true);
                intent.putExtra("package", Application.getInstance().getPackageName());
                context.sendBroadcast(intent, "com.zendazo.permission.NAVI_INTERFACE");
                break;
            }
            case navi_id_svr_navi_req:
                try {
                    // Coordinates are sent as strings from Double.toString, for example 48.1 gives
                    // "48.1", together with the geo request kind instead of the address kind.
                    DriverAction action = new DriverAction(null, DriverAction.Type.SVR_NAVI_REQ, svr_navi_req_geo,
                            Double.toString(latitude), Double.toString(longitude), null);
                    ((ServiceConnectedActivity) context).sendMessage(MessageHelper.createMessage(action));
                    Toast.makeText(context, com.solmetor.lib_string_res.R.string.toast_svr_navi_req, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e("Fleet App", "Error trying to request server navigation (driveraction)", e);
                }
                break;
            default:
                Toast.makeText(context, com.solmetor.lib_string_res.R.string.navi_not_installed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public static void launchNavigation(Context context) {
        // Opens the chosen integration without a destination; the server request option cannot do
        // this and only shows a toast.
        String naviId = findInstalledNavigation(context);
        switch (naviId) {
            case "google": {
                // getLaunchIntentForPackage returns null when the package has no launcher entry,
                // in which case the store page is opened; NEW_TASK is added since the context need
                // not be an Activity here.
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.maps");
                if (launchIntent != null && launchIntent.resolveActivity(context.getPackageManager()) != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                } else {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")));
                }
                break;
            }

            case navi_id_cpik:
                if (!context.getResources().getBoolean(R.bool.use_alk_cpik_navigation)) {
                    showIdemColoredSnackbar(((Activity) context).findViewById(android.R.id.content), "Copilot CPIK integration is not integrated in this app!", Snackbar.LENGTH_SHORT);
                    return;
                }
                CPIKHelper helper = (CPIKHelper) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("cpik-helper");
                // Null arguments ask the helper to show its navigation view without a destination.
                helper.showNavigation(null, null);
                break;

            case navi_id_sygic:
                if (!context.getResources().getBoolean(R.bool.use_sygic_navigation)) {
                    showIdemColoredSnackbar(((Activity) context).findViewById(android.R.id.content), "Sygic integration is not integrated in this app!", Snackbar.LENGTH_SHORT);
                    return;
                }
                SygicHelper sygicHelper = (SygicHelper) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("sygic-helper");
                sygicHelper.showNavigation(null, null);
                break;

            case "copilot": {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.alk.copilot.mapviewer");
                if (launchIntent != null && launchIntent.resolveActivity(context.getPackageManager()) != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                } else {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.alk.copilot.mapviewer")));
                }
                break;
            }

            case navi_id_tomtom: {
                Intent intent = new Intent();
                intent.setClassName("com.zendazo.app_navictrl_tomtom",
                        "com.zendazo.app_navictrl_tomtom.NaviControlService");
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("package", Application.getInstance().getPackageName());
                intent.putExtra("showNavigation", true);
                Driver driver = Application.getInstance().getDriver();
                ConfigHelper ch = new ConfigHelper(driver);
                if (ch.workstateViewEnabled()) {
                    try {
                        intent.putExtra("workstate", driver.getObuWorkStatus());
                    } catch (Exception e) {
                        Log.e("Fleet App", "Error getting driver-workstate", e);
                    }
                } else {
                    intent.putExtra("custom_status", driver.getCustomStatus());
                }
                intent.putExtra("view_tours", ch.viewToursEnabled());
                intent.putExtra("view_alarms", ch.viewAlarmsEnabled());
                intent.putExtra("view_sysnotes", ch.viewSysNotificationsEnabled());
                // This variant sends two extras, view_temps and view_eco, that the address and
                // coordinate variants do not send.
                intent.putExtra("view_temps", ch.viewTempMonitorActBtnEnabled());
                intent.putExtra("view_eco", ch.viewEcoAssistEnabled());
                intent.putExtra("hide_sidebar", ch.hideNaviSidebar());
                intent.putExtra("hide_langsel", ch.hideLanguageSelection());
                intent.putExtra("view_temperatures", ch.isTemperatureSurveillanceEnabled());
                intent.putExtra("temp_ranges_enabled", ch.areTemperatureRangesAvailable());
                intent.putExtra("view_eco_assist", ch.viewEcoAssistEnabled());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            }
            break;
            case navi_id_tomtom_fleetboard: {
                Intent intent = new Intent("com.zendazo.action.proxy.NOTIFICATION");
                intent.putExtra("type", 14);
                intent.putExtra("package", Application.getInstance().getPackageName());
                intent.putExtra("showNavigation", true);
                context.sendBroadcast(intent, "com.zendazo.permission.NAVI_INTERFACE");
                break;
            }
            case navi_id_svr_navi_req:
                // With no destination to forward, the server option only shows the not-supported
                // toast.
                Toast.makeText(context, context.getResources().getString(com.solmetor.lib_string_res.R.string.feature_not_supported_toast), Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(context, com.solmetor.lib_string_res.R.string.navi_not_installed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public static String getLoggedInDriverId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when no driver session id has been stored in default shared preferences.
        return prefs.getString("session.driver.id", null);
    }

    public static String getCurrentTourId(Driver driver) {
        // The actual tour is preferred; otherwise a tour id is returned only when the driver has
        // exactly one tour. Zero or several tours without an actual tour give null, and the driver
        // must be non-null.
        if (driver.getActualTour() != null) {
            return driver.getActualTour().getUniqueId();
        } else if (driver.getTours() != null && driver.getTours().size() == 1) {
            return driver.getTours().get(0).getUniqueId();
        }
        return null;
    }

    public static void populateWorkstateView(TextView statusTextView, boolean coloredState) {
        Driver driver = Application.getInstance().getDriver();
        // The view is left unchanged when the view, the application's driver or its driving data
        // is missing; the text colour is only set when coloredState is true.
        if (statusTextView != null && driver != null && driver.getDrivingTimeData() != null) {

            WorkStateHelper wsHelper = WorkStateHelperFactory.createWorkStateHelper(statusTextView.getContext(), true);
            statusTextView.setText(wsHelper.getTitle());
            if (coloredState) {
                statusTextView.setTextColor(wsHelper.getWorkstateColor());
            }
        }
    }

    /**
     * Calculates the time that is spent in the current state. For drive and
     * work states the used block time is taken from the TCO data and the time
     * passed since the data request is added. Otherwise the time since the
     * start of the state is returned.
     *
     * @param driver
     * @return time in millis
     */
    private static long calcWorkStateTimeInternal(Driver driver) {
        // Stays 0 and is returned as such when any field the chosen branch needs is missing.
        long ts = 0;
        if (driver != null && driver.getDrivingTimeData() != null && driver.getDrivingTimeData().getTCOWorkStatus() != null
                && driver.getDrivingTimeData().getTimestampDataRequest() != null) {
            // Status 4 is handled as the drive state and 2 as the work state. Example: 30 used
            // minutes and a data request 90 s ago give 1,800,000 + 90,000 = 1,890,000 ms.
            if (driver.getDrivingTimeData().getTCOWorkStatus() == 4
                    && driver.getDrivingTimeData().getBlockDrivingTimeUsed() != null) {
                // Drive-State: used driving minutes as millis plus the time
                // passed since the data request
                ts = driver.getDrivingTimeData().getBlockDrivingTimeUsed() * 60 * 1000;
                long drivingRequestAge = (new Date().getTime() - driver.getDrivingTimeData().getTimestampDataRequest());
                ts += drivingRequestAge;
            } else if (driver.getDrivingTimeData().getTCOWorkStatus() == 2
                    && driver.getDrivingTimeData().getBlockWorkUsed() != null) {
                // Work-State: used work minutes as millis plus the time
                // passed since the data request
                ts = driver.getDrivingTimeData().getBlockWorkUsed() * 60 * 1000;
                long drivingRequestAge = (new Date().getTime() - driver.getDrivingTimeData().getTimestampDataRequest());
                ts += drivingRequestAge;
            }
            // Otherwise: Just return the difference between
            // start-time of the state and the current system time
            else if (driver.getDrivingTimeData().getStateSinceWithOffset() != null) {
                // Any other status falls back to time since the state start with offset; if that
                // value is null too, the result stays 0.
                ts = System.currentTimeMillis() - driver.getDrivingTimeData().getStateSinceWithOffset();
            }
        }
        return ts;
    }

    /**
     * Returns the remaining block time in ms for status 4 or 2 and 0 otherwise; the two ifs test
     * different statuses, so at most one of them assigns.
     */
    private static long calcBlockTimeLeftTimeInternal(Driver driver) {
        long ts = 0;
        if (driver != null) {
            // in the case of Drive-State: driving minutes left as millis,
            // minus the time passed since the request for driving relevant data
            if (driver.getDrivingTimeData() != null && driver.getDrivingTimeData().getTCOWorkStatus() != null && driver.getDrivingTimeData().getTCOWorkStatus() == 4
                    && driver.getDrivingTimeData().getBlockDrivingTimeLeft() != null && driver.getDrivingTimeData().getTimestampDataRequest() != null) {
                // Example: 100 minutes left and a request 61 s ago give 6,000,000 - (61,000 -
                // 1,000) = 5,940,000 ms. The subtracted age is one second less than the real age,
                // and the result turns negative once the age passes the remaining time.
                ts = driver.getDrivingTimeData().getBlockDrivingTimeLeft() * 60 * 1000 - (new Date().getTime() - driver.getDrivingTimeData().getTimestampDataRequest() - 1000);
            }
            // in the case of Work-State: work minutes left as millis,
            // minus the time passed since the request for driving relevant data
            if (driver.getDrivingTimeData() != null && driver.getDrivingTimeData().getTCOWorkStatus() != null && driver.getDrivingTimeData().getTCOWorkStatus() == 2
                    && driver.getDrivingTimeData().getBlockWorkTimeLeft() != null && driver.getDrivingTimeData().getTimestampDataRequest() != null) {
                ts = driver.getDrivingTimeData().getBlockWorkTimeLeft() * 60 * 1000 - (new Date().getTime() - driver.getDrivingTimeData().getTimestampDataRequest() - 1000);
            }
        }
        return ts;

    }

    /**
     * Returns today's remaining driving time in ms. Only the drive state counts down since the
     * request, so other states return the stored minutes as they are, for example 120 minutes give
     * 7,200,000 ms.
     */
    private static long calcDrivingTimeTodayLeftInternal(Driver driver) {
        long ts = 0;
        // driving minutes left today as millis; in the case of Drive-State
        // the time passed since the request for driving relevant data is
        // subtracted
        if (driver != null && driver.getDrivingTimeData() != null && driver.getDrivingTimeData().getDrivingTimeTodayLeft() != null
                && driver.getDrivingTimeData().getTimestampDataRequest() != null && driver.getDrivingTimeData().getTCOWorkStatus() != null) {
            if (driver.getDrivingTimeData().getTCOWorkStatus() == 4) {
                ts = driver.getDrivingTimeData().getDrivingTimeTodayLeft() * 60 * 1000 - (new Date().getTime() - driver.getDrivingTimeData().getTimestampDataRequest());
            } else {
                ts = driver.getDrivingTimeData().getDrivingTimeTodayLeft() * 60 * 1000;
            }
        }
        return ts;
    }

    /**
     * Fills the work state timer views with the title and colour from the helper and the time
     * spent in the current state, on a pie scale of up to nine hours.
     */
    public static void populateWorkstateTimer(ViewGroup contentView) {
        Driver driver = Application.getInstance().getDriver();
        if (contentView != null && driver != null) {
            TimerView timerView = (TimerView) contentView.findViewById(R.id.timerCurrentStatus);
            TextView statusView = (TextView) contentView.findViewById(R.id.timerCurrentState);
            TextView timeView = (TextView) contentView.findViewById(R.id.timerCurrentTime);

            // All three views must exist in contentView; if any is missing, nothing at all is
            // changed.
            if (timerView != null && statusView != null && timeView != null) {
                WorkStateHelper wsHelper = WorkStateHelperFactory.createWorkStateHelper(contentView.getContext(), false);

                statusView.setText(wsHelper.getTitle());
                if (driver.getDrivingTimeData() != null && driver.getDrivingTimeData().getTcoStateSince() != null) {
                    // millisLeft actually holds the elapsed time in the current state as computed
                    // by calcWorkStateTimeInternal, which can be 0 when its own required fields
                    // are missing.
                    long millisLeft = calcWorkStateTimeInternal(driver);
                    // set color of pie-chart depending on the current
                    // workstate
                    int drawColor = wsHelper.getWorkstateColor();
                    timerView.setElapsedColor(drawColor);

                    // 9 hours in millis
                    long millisMax = 32400000L;

                    // value between 0 and 9h in millis
                    long humanReadableMillis = Math.min(millisLeft, millisMax);
                    // Never show values < 0
                    humanReadableMillis = Math.max(humanReadableMillis, 0);

                    // Level is a 0 to 100 share of 9 h, for example 4.5 h elapsed = 16,200,000 ms
                    // gives 50. The product is computed in long, since 32,400,000 * 100 would
                    // overflow an int.
                    timerView.setLevel((int) (humanReadableMillis * 100 / millisMax));
                    long timeSeconds = (millisLeft / 1000);
                    // The text uses the unclamped value truncated to whole minutes, so 10 h 5 min
                    // shows 10:05 while the pie chart stays full at 100.
                    timeView.setText(formatDuration((int) timeSeconds, false));
                    timeView.setTextColor(contentView.getContext().getResources().getColor(R.color.text_highlight));
                } else {
                    // Without a state start time the chart is emptied and placeholder text is
                    // shown in the neutral circle colour.
                    timerView.setLevel(0);
                    timeView.setTextColor(contentView.getContext().getResources().getColor(R.color.bg_status_circle));
                    timeView.setText("--:--");

                }
            }
        }
    }

    public static void populateDrivingTimeDayView(TextView drivingTimeView, Driver driver, int crossfaderOffset) {
        DrivingTime drivingTimeData = driver != null ? driver.getDrivingTimeData() : null;
        if (drivingTimeView != null && driver != null && drivingTimeData != null) {
            Integer driveMinUsed = drivingTimeData.getDrivingTimeTodayUsed();
            if (driveMinUsed != null) {
                // Example: 125 used minutes with offset -30 give 95, shown as " 01:35"; 15 with
                // -90 give -75, shown in red as " -01:15". Both parts use abs because Java
                // division and remainder keep the sign of the dividend.
                Integer dtMinutes = driveMinUsed + crossfaderOffset;
                Integer dtHours = Math.abs(dtMinutes / 60);
                Integer dtMins = Math.abs(dtMinutes % 60);
                String timeString = " ";
                if (dtMinutes < 0) {
                    timeString += "-";
                    drivingTimeView.setTextColor(Color.parseColor("#FF0000"));
                } else {
                    drivingTimeView.setTextColor(drivingTimeView.getTextColors().getDefaultColor());
                }
                timeString += String.format("%02d:%02d", dtHours, dtMins);
                // The label string is followed directly by the time string, which already begins
                // with a space.
                drivingTimeView.setText(drivingTimeView.getContext().getString(com.solmetor.lib_string_res.R.string.format_driving_time_day) + timeString);
            }
        }
    }

    /**
     * Shows time left until the next required break on the timer views; the pie grows as the break
     * comes closer.
     */
    public static void populateDrivingTimeUntilBreakView(ViewGroup contentView, Driver driver, int crossfaderOffset) {
        if (contentView == null)
            return;

        TimerView timerView = (TimerView) contentView.findViewById(R.id.timerCurrentStatus);
        TextView statusView = (TextView) contentView.findViewById(R.id.timerCurrentState);
        TextView timeView = (TextView) contentView.findViewById(R.id.timerCurrentTime);

        if (timerView != null && statusView != null && timeView != null) {
            statusView.setText(contentView.getContext().getResources().getString(com.solmetor.lib_string_res.R.string.label_pause_in));
            int drawColor = contentView.getContext().getResources().getColor(R.color.bg_status_circle);
            timerView.setElapsedColor(drawColor);
            int drawColor2 = contentView.getContext().getResources().getColor(R.color.status_pause);
            timerView.setRemainColor(drawColor2);

            // The guard requires status 4 or 2, which makes leftMax below non-zero and the
            // division safe; both left-time fields must be present even though each status only
            // reads one of them.
            if (driver != null && driver.getDrivingTimeData() != null && driver.getDrivingTimeData().getTCOWorkStatus() != null
                    && (driver.getDrivingTimeData().getTCOWorkStatus() == 4 || driver.getDrivingTimeData().getTCOWorkStatus() == 2)
                    && driver.getDrivingTimeData().getBlockWorkTimeLeft() != null && driver.getDrivingTimeData().getBlockDrivingTimeLeft() != null) {
                long left = calcBlockTimeLeftTimeInternal(driver);
                long leftMax = 0;
                if (driver.getDrivingTimeData().getTCOWorkStatus() == 4) {
                    // 270 min == 4,5 hours
                    leftMax = 270 * 60 * 1000;
                } else if (driver.getDrivingTimeData().getTCOWorkStatus() == 2) {
                    // 360 min == 6 hours
                    leftMax = 360 * 60 * 1000;
                }
                long secondsLeftInt = left;
                secondsLeftInt = Math.min(secondsLeftInt, leftMax);
                secondsLeftInt = Math.max(secondsLeftInt, 0);
                // level 0-100: 100 when no time is left, 0 when the full
                // block time is left
                int value = 100 - (int) (secondsLeftInt * 100 / leftMax);
                timerView.setLevel(value);
                // The colour uses the unclamped value, so the alert colour appears as soon as left
                // is negative.
                int textColor = contentView.getContext().getResources().getColor(left < 0 ? R.color.text_alert : R.color.text_highlight);
                timeView.setTextColor(textColor);
                // With rounding enabled, partial minutes round toward positive infinity: 90 s
                // shows 00:02 and -90 s shows -00:01.
                timeView.setText(formatDuration((int) (left / 1000), true));
            } else {
                // Without usable data the pie is drawn full and the placeholder text is shown in
                // the neutral circle colour.
                timerView.setLevel(100);
                timeView.setTextColor(contentView.getContext().getResources().getColor(R.color.bg_status_circle));
                timeView.setText("--:--");
            }
        }
    }

    /**
     * Shows the driving time left for today on the timer views, using the same level and colour
     * rules as the break view.
     */
    public static void populateDrivingTimeToDayEndView(ViewGroup contentView, Driver driver, int crossfaderOffset) {
        if (contentView == null)
            return;

        TimerView timerView = (TimerView) contentView.findViewById(R.id.timerCurrentStatus);
        TextView statusView = (TextView) contentView.findViewById(R.id.timerCurrentState);
        TextView timeView = (TextView) contentView.findViewById(R.id.timerCurrentTime);

        if (timerView != null && statusView != null && timeView != null) {
            statusView.setText(contentView.getContext().getResources().getString(com.solmetor.lib_string_res.R.string.label_remaining_drive_time));
            int drawColor = contentView.getContext().getResources().getColor(R.color.bg_status_circle);
            timerView.setElapsedColor(drawColor);
            int drawColor2 = contentView.getContext().getResources().getColor(R.color.status_circle);
            timerView.setRemainColor(drawColor2);

            if (driver != null && driver.getDrivingTimeData() != null && driver.getDrivingTimeData().getDrivingTimeTodayLeft() != null) {
                long left = calcDrivingTimeTodayLeftInternal(driver);

                DrivingTime dt = driver.getDrivingTimeData();
                // An extended day, meaning a positive add driving time left, raises the scale
                // maximum from 9 h to 10 h.
                boolean shortTimeActive = dt.getAddDrivingTimeLeft() != null && dt.getAddDrivingTimeLeft() > 0;
                long leftMax = (shortTimeActive ? 10 : 9) * 60 * 60 * 1000;
                long secondsLeftInt = left;
                secondsLeftInt = Math.min(secondsLeftInt, leftMax);
                secondsLeftInt = Math.max(secondsLeftInt, 0);
                // level 0-100: 100 when no time is left, 0 when the full
                // daily driving time is left
                int value = 100 - (int) (secondsLeftInt * 100 / leftMax);
                timerView.setLevel(value);
                int textColor = contentView.getContext().getResources().getColor(left < 0 ? R.color.text_alert : R.color.text_highlight);
                timeView.setTextColor(textColor);
                timeView.setText(formatDuration((int) (left / 1000), true));
            } else {
                timerView.setLevel(100);
                timeView.setTextColor(contentView.getContext().getResources().getColor(R.color.bg_status_circle));
                timeView.setText("--:--");
            }
        }
    }

    public static void updateTimeHint(View rowView, View timeHintView, Driver driver) {
        // timeHintView must be non-null and hold both text views; with a null driver or no driving
        // data, neither view's visibility is changed.
        TextView timeHintText = (TextView) timeHintView.findViewById(R.id.old_data_text);
        TextView timeHintTime = (TextView) timeHintView.findViewById(R.id.old_data_time);
        if (driver != null && driver.getDrivingTimeData() != null) {
            // Show timestamp extra info in case data was not refreshed for
            // longer than 1 min
            if (driver.getDrivingTimeData().getTimestampDataRequest() != null
                    && isDataOlderThanOneMin(driver.getDrivingTimeData().getTimestampDataRequest())) {
                // Stale data hides the regular row and shows the hint with the time elapsed since
                // the last data request.
                rowView.setVisibility(View.GONE);
                timeHintView.setVisibility(View.VISIBLE);
                timeHintText.setText(timeHintView.getContext().getResources().getString(com.solmetor.lib_string_res.R.string.label_last_driving_data_time));
                timeHintTime.setText(getTimeDifference(driver.getDrivingTimeData().getTimestampDataRequest(), timeHintView.getContext()));
            }
            // show workstats which are synced in case obu and tco values are not
            // equal
            else if (driver.getDrivingTimeData().getOBUWorkStatus() != null
                    && driver.getDrivingTimeData().getTCOWorkStatus() != null
                    && driver.getDrivingTimeData().getTCOWorkStatus() != driver.getDrivingTimeData().getOBUWorkStatus()) {
                // Here only the hint becomes visible and its time text is left as it was; rowView
                // keeps whatever visibility it had before.
                timeHintText.setText(timeHintView.getContext().getResources().getString(com.solmetor.lib_string_res.R.string.rlz_data_sync));
                timeHintView.setVisibility(View.VISIBLE);
            } else {
                // Fresh, consistent data shows the regular row again and hides the hint.
                rowView.setVisibility(View.VISIBLE);
                timeHintView.setVisibility(View.GONE);
            }
        }
    }

    private static Boolean isDataOlderThanOneMin(Long tsDataRequest) {

        long timeDiffMillis = (new Date().getTime() - tsDataRequest);
        // toMinutes truncates, so 119 s gives 1 and counts as fresh while 120 s gives 2 and counts
        // as old; a timestamp in the future gives a negative value and counts as fresh.
        long timeDiffMins = TimeUnit.MILLISECONDS.toMinutes(timeDiffMillis);

        return timeDiffMins > 1;
    }

    /**
     * Returns difference between current time and last info we received.
     */

    private static String getTimeDifference(Long last, Context ctx) {

        Long now = Long.valueOf(System.currentTimeMillis());
        // Whole minutes since last, truncated. Example: 3,725 s give 62 minutes, so hours 1 and
        // minutes 2 produce "1 <hour unit> 2 <minute unit>"; under 60 minutes only the minute part
        // is returned.
        Long deltaSeconds = (now - last) / 1000;
        Long deltaMinutes = deltaSeconds / 60;

        // Return minutes only

        Long hours = Long.valueOf(deltaMinutes.intValue() / 60);
        Long minutes = Long.valueOf(deltaMinutes.intValue() % 60);
        if (hours == 0) {
            return minutes + " " + ctx.getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_unit_minute);
        }
        // Return hours and minutes
        else {
            return hours + " " + ctx.getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_unit_hour) + " " + minutes + " " + ctx.getResources().getString(com.solmetor.lib_string_res.R.string.rlz_label_unit_minute);
        }
    }

    // Check network connection
    public static boolean isOnline(Context context) {
        // getActiveNetworkInfo returns null when there is no default network, which gives false
        // here; a network that is present but not connected also gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isDropoffStop(TourStop stop) {
        for (Task task : eu.ralvara.common.helper.Common.nonNullIterable(stop.getTasks())) {
            // Task types 2, 4 and 6 count as dropoff; a null task list is iterated as empty and
            // gives false.
            if (task.getType() == 2 || task.getType() == 4 || task.getType() == 6) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPickupStop(TourStop stop) {
        for (Task task : eu.ralvara.common.helper.Common.nonNullIterable(stop.getTasks())) {
            // Task types 1, 3 and 5 count as pickup, so a stop can be both a pickup and a dropoff
            // at once.
            if (task.getType() == 1 || task.getType() == 3 || task.getType() == 5) {
                return true;
            }
        }
        return false;
    }

    public static int getStopIcon(Tour t, TourStop tourStop) {
        // A stop with tasks from both groups gets the exchange icon; no tasks or only other types
        // give the other icon. Each group then picks its active or inactive variant through
        // isActiveStop.
        if (isDropoffStop(tourStop) && isPickupStop(tourStop)) {
            if (isActiveStop(t, tourStop)) {
                return R.drawable.ic_xchange_active;
            } else {
                return R.drawable.ic_xchange_inactive;
            }
        } else if (isDropoffStop(tourStop)) {
            if (isActiveStop(t, tourStop)) {
                return R.drawable.ic_dropoff_active;
            } else {
                return R.drawable.ic_dropoff_inactive;
            }
        } else if (isPickupStop(tourStop)) {
            if (isActiveStop(t, tourStop)) {
                return R.drawable.ic_pickup_active;
            } else {
                return R.drawable.ic_pickup_inactive;
            }
        } else {
            if (isActiveStop(t, tourStop)) {
                return R.drawable.ic_other_active;
            } else {
                return R.drawable.ic_other_inactive;
            }
        }
    }

    public static ArrayList<Alert> getAlertsWithType(List<Alert> alerts, int type) {
        // A new list is always returned, empty for null input, keeping the original order of the
        // matching alerts.
        ArrayList<Alert> filteredAlerts = new ArrayList<Alert>();
        for (Alert a : eu.ralvara.common.helper.Common.nonNullIterable(alerts)) {
            if (a.getType() == type) {
                filteredAlerts.add(a);
            }
        }
        return filteredAlerts;
    }

    public static void removeAlert(String uniqueId, Trailer trailer, Vehicle cabin) {
        // The trailer takes precedence; the cabin's alerts are only touched when trailer is null,
        // and with both null nothing is changed.
        List<Alert> alerts = trailer != null ? trailer.getTrailerAlerts() : (cabin != null ? cabin.getVehicleAlerts() : Collections
                .<Alert>emptyList());

        ArrayList<Alert> newAlerts = new ArrayList<Alert>();
        for (Alert a : eu.ralvara.common.helper.Common.nonNullIterable(alerts)) {
            // Every alert whose unique id differs is kept, so all entries with that id are
            // removed; each alert must have a non-null unique id.
            if (!a.getUniqueId().equals(uniqueId)) {
                newAlerts.add(a);
            }
        }

        // The filtered list replaces the old list on its owner rather than editing the original in
        // place.
        if (trailer != null) {
            trailer.setTrailerAlerts(newAlerts);
        } else if (cabin != null) {
            cabin.setVehicleAlerts(newAlerts);
        }
    }

    public static boolean containsCriticalAlert(List<Alert> alerts) {
        // A null or empty list gives false; the first critical alert ends the loop.
        for (Alert a : eu.ralvara.common.helper.Common.nonNullIterable(alerts)) {
            if (a.isCritical()) {
                return true;
            }
        }
        return false;
    }

    public static MainActivity castMainActivity(Context context) {
        if (context instanceof MainActivity) {
            return (MainActivity) context;
        }
        // An Activity that is not a MainActivity is still a ContextWrapper, so the search goes on
        // into its base context; a chain that ends in a plain Context gives null.
        if (context instanceof ContextWrapper) {
            return castMainActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    /* A task without name in confirm-complete mode that contains exactly one checklist item of type
       dropdown, barcode, picture or signature is treated differently from "ordinary" tasks. */
    public static boolean isSingleChecklistItemTask(Task task) {
        if (task == null)
            return false;

        // nonNullCollection makes a null checklist count as empty, so get(0) is only reached once
        // the size is exactly 1.
        return task.getMode() == Task.Mode.CONFIRM_COMPLETE &&
                eu.ralvara.common.helper.Common.nonNullCollection(task.getChecklist()).size() == 1 &&
                (TextUtils.isEmpty(task.getName()) && (task.getChecklist().get(0).getValueType() == ChecklistItem.ValueType.DROPDOWN
                        || task.getChecklist().get(0).getValueType() == ChecklistItem.ValueType.BARCODE
                        || task.getChecklist().get(0).getValueType() == ChecklistItem.ValueType.PICTURE
                        || task.getChecklist().get(0).getValueType() == ChecklistItem.ValueType.SIGNATURE));
    }

    /**
     * Removes pending updates of the same request type and, if secondsTillRetry is positive,
     * sends the request again after that many seconds.
     */
    public static void postDelayedUpdate(final View deliverToThisView, final RequestData uploadMsg, Integer secondsTillRetry) {
        // Without a handler, when the view is not attached, the method returns before any
        // cancellation, so earlier retries remain queued.
        if ((deliverToThisView == null) || (deliverToThisView.getHandler() == null))
            return;

        // The request type serves as the token for both removal and posting, so at most one retry
        // per type is pending on this handler; a null or non-positive delay only cancels.
        deliverToThisView.getHandler().removeCallbacksAndMessages(uploadMsg.getType());
        if ((secondsTillRetry != null) && (secondsTillRetry > 0)) {
            // Scheduled on the uptime clock, for example 30 s means uptime now plus 30,000 ms. The
            // message is only sent if the view's context implements FragmentInteraction when the
            // callback runs.
            deliverToThisView.getHandler().postAtTime(() -> {
                if (deliverToThisView.getContext() instanceof FragmentInteraction) {
                    ((FragmentInteraction) deliverToThisView.getContext()).sendMessage(MessageHelper.createMessage(uploadMsg), null, 0L, false);
                }
            }, uploadMsg.getType(), SystemClock.uptimeMillis() + secondsTillRetry * 1000);
        }
    }

    /**
     * Tints the cursor by writing private TextView and editor fields through reflection; when any
     * field is missing or inaccessible, the warning is logged and the cursor stays as it was.
     */
    public static void setEditTextCursorColor(EditText editText, int color) {
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(editText);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(editText);

            // Get the drawable and set a color filter
            Drawable drawable[] = new Drawable[2];
            drawable[0] = editText.getContext().getResources().getDrawable(drawableResId);
            drawable[1] = editText.getContext().getResources().getDrawable(drawableResId);
            drawable[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawable[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            field.set(editor, drawable);
        } catch (Exception e) {
            Log.w("Fleet App", "Error changing EditText cursor color", e);
        }
    }

    public static ArrayList<Shipment> getAllShipments(Driver driver) {
        // A fresh list is always returned; it stays empty without a driver or an actual tour.
        ArrayList<Shipment> allShipments = new ArrayList<>();
        if (driver != null && driver.getActualTour() != null) {
            allShipments.addAll(eu.ralvara.common.helper.Common.nonNullCollection(driver.getActualTour().getShipments()));
        }
        return allShipments;
    }

    // Helper methods for formatting values

    private static String formatDuration(int seconds, boolean containsPlusOrMinus) {
        // Round to full minutes
        if (containsPlusOrMinus) {
            // The Java remainder keeps the sign of the dividend: -125 % 60 = -5, and subtracting
            // it gives -120. So both signs round toward positive infinity, 125 to 180 and -125 to
            // -120.
            int mod = seconds % 60;
            if (mod != 0) {
                if (seconds > 0) {
                    seconds += (60 - mod);
                } else {
                    seconds -= mod;
                }
            }
        }
        int value = seconds / 60;
        int h = Math.abs((value / 60));
        int m = Math.abs((value % 60));
        // The minus sign is dropped when the result is zero minutes, for example -30 s without
        // rounding gives 00:00.
        String sign = seconds < 0 && (h + m > 0) ? "-" : "";
        // Locale.US keeps ASCII digits regardless of the device locale.
        Locale l = Locale.US;
        return sign + String.format(l, "%02d:%02d", h, m);
    }

    public static void updateActionbarTitle(android.app.Activity activity, int title) {
        String strTitle = null;
        try {
            // A value that is not a valid string resource leaves strTitle null, which the String
            // overload then turns into an empty title.
            strTitle = activity.getString(title);
        } catch (Exception e) {
            //"title" not a resource ID -> was already a string or empty string (not set)
        }
        updateActionbarTitle(activity, strTitle);
    }

    public static void updateActionbarTitle(android.app.Activity activity, int title, boolean bForceTitle) {
        String strTitle = null;
        try {
            // Same lookup as the overload above, but passes bForceTitle through.
            strTitle = activity.getString(title);
        } catch (Exception e) {
            //"title" not a resource ID -> was already a string or empty string (not set)
        }
        updateActionbarTitle(activity, strTitle, bForceTitle);
    }

    public static void updateActionbarTitle(android.app.Activity activity, String strTitle) {
        // A null title becomes an empty string, and the title is not forced.
        updateActionbarTitle(activity, strTitle == null ? "" : strTitle, false);
    }

    public static void updateActionbarTitle(android.app.Activity activity, String strTitle, boolean bForceTitle) {
        // Only an AppCompatActivity with a support action bar is changed; any other activity is
        // ignored.
        if (activity instanceof AppCompatActivity) {
            ActionBar ab = ((AppCompatActivity) activity).getSupportActionBar();
            if (ab != null) {
                // title only shown in landscape unless forced
                if (!bForceTitle && activity.getResources().getConfiguration().orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                    ab.setTitle("");
                } else {
                    ab.setTitle(strTitle);
                }
                // The logo is switched off on every call, whatever the title is.
                ab.setDisplayUseLogoEnabled(false);
            }
        }
    }

    public static void showIdemColoredSnackbar(View parentView, String text, int amountTime)
    {
        // Nothing is shown when the parent view or the text is null.
        if(parentView != null && text != null) {
            Snackbar snackbar = Snackbar.make(parentView, text, amountTime);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(parentView.getContext(), R.color.bg_content));
            // The text view is found by the material library's snackbar text id to set its colour.
            TextView textViewSnackbar = snackbarView.findViewById(com.google.android.material.R.id.snackbar_text);
            textViewSnackbar.setTextColor(ContextCompat.getColor(parentView.getContext(), R.color.text_default));
            snackbar.show();
        }
    }

    public static String getIdemAppsVersionInfo(Context ctx, Boolean detailed) {
        // A null context gives null. The app's own entry always comes first, or the placeholder
        // "-----" if it is missing from the list, and the other matching packages follow in the
        // order returned, each after a newline.
        if (ctx == null)
            return null;

        String strAppName = "";
        String strLauncherAppName = "-----";
        String pkg_name = ctx.getPackageName();
        PackageManager pm = ctx.getPackageManager();
        // The own package always comes first. Other matching packages follow, one per line.
        for (PackageInfo pi : pm.getInstalledPackages(0)) {
            // Besides the own package, packages whose names start with either of the two prefixes
            // are listed.
            if (pi.packageName.equals(pkg_name) || pi.applicationInfo.packageName.startsWith("com.zendazo") ||  pi.applicationInfo.packageName.startsWith("com.torlerel")) {
                String strApp;
                // detailed must be non-null because it is unboxed here. The detailed form reads
                // label (package) version: name-code; the short form skips argument 2 and uses
                // only %1, %3, %4 and %5.
                if(detailed)
                    strApp = String.format("%1$s (%2$s) %3$s: %4$s-%5$d", pm.getApplicationLabel(pi.applicationInfo),
                        pi.packageName, ctx.getResources().getString(com.solmetor.lib_string_res.R.string.settings_version), pi.versionName, pi.versionCode);
                else
                    strApp = String.format("%1$s %3$s: %4$s-%5$d", pm.getApplicationLabel(pi.applicationInfo),
                    "", ctx.getResources().getString(com.solmetor.lib_string_res.R.string.settings_version), pi.versionName, pi.versionCode);
                if (pi.packageName.equals(pkg_name))
                    strLauncherAppName = strApp;
                else
                    strAppName += "\n" + strApp;
            }
        }
        return strLauncherAppName + strAppName;
    }

    public static Activity getActivityFromContext(Context context) {
        // Walks the wrapper chain iteratively and returns the first Activity found, or null when
        // the chain ends without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    public static String getTrailerText2Display(Context ctx, Trailer trailer)
    {
        String strText = null;
        // A null trailer leaves strText null, which the final check turns into an empty string.
        if(trailer != null)
        {
            strText = "";
            if(trailer.getName() != null)
                strText = trailer.getName();

            // A requested suffix is only added when both the requested name and the requested
            // state are set.
            if(trailer.getRequestedName() != null && trailer.getRequestedState() != null)
            {
                // Example: name T1, requested name T2 and state REQUESTED give "T1 <requested
                // label>: T2"; with an empty name there is no leading space.
                if(!trailer.getRequestedName().equals(trailer.getName()))
                    strText += ((strText.length() > 0) ? " " : "") + Common.translateCouplingReqState(ctx, trailer.getRequestedState()) + ": "
                        + trailer.getRequestedName();
                else if(trailer.getRequestedState() == CouplingRequest.CouplingRequestState.REQUESTED ||
                        trailer.getRequestedState() == CouplingRequest.CouplingRequestState.DECOUPLE_REQUESTED)
                    strText += " " + Common.translateCouplingReqState(ctx, trailer.getRequestedState());
            }
        }

        // Both null and empty text come back as an empty string, never null.
        if(!StringUtils.isEmpty(strText))
            return strText;
        else return "";
    }

    /**
     * Same rules as getTrailerText2Display, applied to the truck's name and requested name and
     * state.
     */
    public static String getTruckText2Display(Context ctx, Vehicle truck)
    {
        String strText = null;
        if(truck != null)
        {
            strText = "";
            if(truck.getName() != null)
                strText = truck.getName();

            if(truck.getRequestedName() != null && truck.getRequestedState() != null)
            {
                if(!truck.getRequestedName().equals(truck.getName()))
                    strText += ((strText.length() > 0) ? " " : "") + Common.translateCouplingReqState(ctx, truck.getRequestedState()) + ": "
                            + truck.getRequestedName();
                else if(truck.getRequestedState() == CouplingRequest.CouplingRequestState.REQUESTED ||
                            truck.getRequestedState() == CouplingRequest.CouplingRequestState.DECOUPLE_REQUESTED)
                    strText += " " + Common.translateCouplingReqState(ctx, truck.getRequestedState());
            }
        }

        if(!StringUtils.isEmpty(strText))
            return strText;
        else return "";
    }

    public static String translateCouplingReqState(Context ctx, CouplingRequest.CouplingRequestState state)
    {
        // A null context gives "ERROR" and a null state an empty string; any state not listed
        // falls back to its enum name.
        if(ctx != null) {
            if (state != null) {
                switch (state) {
                    case REQUESTED:
                        return ctx.getString(com.solmetor.lib_string_res.R.string.coupling_reqstate_req);
                    case SUCCESS:
                        return ctx.getString(com.solmetor.lib_string_res.R.string.coupling_reqstate_success);
                    case DENIED:
                        return ctx.getString(com.solmetor.lib_string_res.R.string.coupling_reqstate_denied);
                    case FAILED:
                        return ctx.getString(com.solmetor.lib_string_res.R.string.coupling_reqstate_failed);
                    case LOST:
                        return ctx.getString(com.solmetor.lib_string_res.R.string.coupling_reqstate_lost);
                    case CHANGED:
                        return ctx.getString(com.solmetor.lib_string_res.R.string.coupling_reqstate_changed);
                    case DECOUPLE_REQUESTED:
                        return ctx.getString(com.solmetor.lib_string_res.R.string.coupling_reqstate_de_req);
                    case DECOUPLE_SUCCESS:
                        return ctx.getString(com.solmetor.lib_string_res.R.string.coupling_reqstate_de_success);
                    case DECOUPLE_FAILED:
                        return ctx.getString(com.solmetor.lib_string_res.R.string.coupling_reqstate_de_failed);
                    default:
                        return state.toString();
                }
            } else
                return "";
        }
        else return "ERROR";
    }

    public static String translateCouplingAction2Request(Context ctx, CouplingRequest.CouplingAction action)
    {
        // COUPLE and DECOUPLE give their label followed by the confirm label in parentheses; other
        // actions, a null action and a null context give an empty string or "ERROR" as in
        // translateCouplingReqState.
        if(ctx != null) {
            if (action != null) {
                switch (action) {
                    case COUPLE:
                        return ctx.getString(com.solmetor.lib_string_res.R.string.coupling_state_couple_req) + " (" + ctx.getString(com.solmetor.lib_string_res.R.string.coupling_reqstate_confirm) + ")";
                    case DECOUPLE:
                        return ctx.getString(com.solmetor.lib_string_res.R.string.coupling_state_decouple_req) + " (" + ctx.getString(com.solmetor.lib_string_res.R.string.coupling_reqstate_confirm) + ")";
                    default:
                        return "";
                }
            } else
                return "";
        }
        else return "ERROR";
    }

    public static void updateStateIcon(CouplingRequest.CouplingRequestState state, ImageView iconStateView, Context ctx)
    {
        if(iconStateView != null && ctx != null) {
            Drawable d;
            // Pending states show the inactive icon in the warning colour, success states the
            // active icon in the ok colour, and failure states the active icon in the red alert
            // colour.
            if(state == CouplingRequest.CouplingRequestState.REQUESTED || state == CouplingRequest.CouplingRequestState.DECOUPLE_REQUESTED) {
                d = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.ic_trailer_indicator_inactive, null);
                // mutate gives this drawable its own state, so the colour filter does not change
                // other users of the same resource.
                if (d != null)
                    d.mutate().setColorFilter(ctx.getResources().getColor(R.color.content_warning), PorterDuff.Mode.SRC_IN);
            }
            else if(state == CouplingRequest.CouplingRequestState.SUCCESS || state == CouplingRequest.CouplingRequestState.DECOUPLE_SUCCESS) {
                d = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.ic_trailer_indicator_active, null);
                if (d != null)
                    d.mutate().setColorFilter(ctx.getResources().getColor(R.color.content_ok), PorterDuff.Mode.SRC_IN);
            }
            else if(state == CouplingRequest.CouplingRequestState.DENIED ||
                    state == CouplingRequest.CouplingRequestState.FAILED ||
                    state == CouplingRequest.CouplingRequestState.LOST ||
                    state == CouplingRequest.CouplingRequestState.DECOUPLE_FAILED ||
                    state == CouplingRequest.CouplingRequestState.CHANGED) {
                d = ResourcesCompat.getDrawable(ctx.getResources(), R.drawable.ic_trailer_indicator_active, null);
                if (d != null)
                    d.mutate().setColorFilter(ctx.getResources().getColor(R.color.content_redalert), PorterDuff.Mode.SRC_IN);
            }
            else {
                // Any other state, including null, hides the icon and returns without replacing
                // the image.
                iconStateView.setVisibility(View.GONE);
                return;
            }
            iconStateView.setImageDrawable(d);
            iconStateView.setVisibility(View.VISIBLE);
        }
    }
}
