/*
 * Static helpers for the remote update flow: parsing the update-list JSON into an UpdateData keyed
 * by appId, matching it against installed packages to find apps with a higher versionCode on
 * offer, starting the system installer for a downloaded APK, and checking download size and the
 * connected Wi-Fi network. parseJsonDataToObject feeds getInstalledAppsWithAvailableUpdates. The
 * AppPackage entries it returns carry the downloadUrl that isDownloadTooBigForTruckBox probes.
 * isIdemWifi hands SSID matching to isBoxWifi, and no state is kept between calls.
 */
package com.zendazo.remoteupdate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateHelper {
    // parses the downloaded json data and returns a map of packages keyed by appId.
    // If there are multiple updates, the update with the highest version is returned
    public static UpdateData parseJsonDataToObject(String strJsonData){
        JSONArray jsonAvailableUpdates = null;
        try {
            JSONObject jsonRoot = new JSONObject(strJsonData);
            // getJSONArray throws if the key is missing or is not an array; that lands in the
            // outer catch and makes the whole result null.
            jsonAvailableUpdates = jsonRoot.getJSONArray("availableUpdates");
            UpdateData ucd = new UpdateData();

            int cntAvailableUpdates = jsonAvailableUpdates.length();
            for (int i = 0; i < cntAvailableUpdates; i++) {
                // The inner try means a malformed entry skips only itself; for example, an entry
                // without versionCode is printed and the loop moves on to the next one.
                try {
                    JSONObject obj = jsonAvailableUpdates.getJSONObject(i);
                    UpdateData.AppPackage newApp = new UpdateData.AppPackage();
                    newApp.appId = obj.getString("appId");
                    newApp.versionName = obj.getString("versionName");
                    newApp.versionCode = obj.getInt("versionCode");
                    newApp.downloadUrl = obj.getString("downloadUrl");

                    UpdateData.AppPackage currentApp = ucd.availableUpdates.get(newApp.appId);
                    // The strict greater-than lets an entry with the same versionCode replace the
                    // stored one, so on ties the later array entry wins; codes 5 then 3 keep 5,
                    // codes 5 then 5 keep the second.
                    if (currentApp != null && currentApp.versionCode > newApp.versionCode) {
                        // this app version has a later version already..
                        continue;
                    }

                    ucd.availableUpdates.put(newApp.appId, newApp);
                }catch (Exception ex1){
                    ex1.printStackTrace();
                    // try the next one
                }
            }

            return ucd;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null only when the root JSON or the availableUpdates array can't be read; an empty array
        // gives an empty, non-null UpdateData.
        return null;
    }


    // returns the build.gradle flavor from the installed apk
    public static String getFlavorName(Context context){
        // examples: "com.zendazo.cargofleet.fleetdev"
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        // Returns on the first installed package with the checked prefix and a last segment other
        // than companion, so the result depends on the order the package manager lists packages.
        for (PackageInfo pi : packs) {
            if(pi.applicationInfo.packageName.contains("com.zendazo.cargofleet") == false)
                continue;
            String flavor = pi.applicationInfo.packageName;
            // Keeps the text after the last dot; a package ending in .fleetdev yields fleetdev.
            flavor = flavor.substring(flavor.lastIndexOf(".") + 1);
            if(flavor.equals("companion") == false) {
                // the cargofleet variants are not reported as flavor
                if(flavor.equals("fleetdev") || flavor.equals("standalone") || flavor.equals("maintenance"))
                    return "";
                return flavor;
            }
        }
        // Also empty when no package has the prefix or only companion packages do.
        return "";
    }

    // returns only the cargofleet "variant" of the app (fleetdev, standalone or maintenance), if it is installed
    public static String getCargofleetVariant(Context context){
        // examples: "com.zendazo.cargofleet.fleetdev" or "com.zendazo.cargofleet.standalone"
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        // Each package is tested against the three variants in this order and the first hit
        // returns; substring matching also accepts longer package names that contain one of them.
        for (PackageInfo pi : packs) {
            if(pi.applicationInfo.packageName.contains("com.zendazo.cargofleet.fleetdev")){
                return "fleetdev";
            }
            if(pi.applicationInfo.packageName.contains("com.zendazo.cargofleet.standalone")){
                return "standalone";
            }
            if(pi.applicationInfo.packageName.contains("com.zendazo.cargofleet.maintenance")){
                return "maintenance";
            }
        }
        return "";
    }

    /**
     * Returns the offered updates whose versionCode is higher than the installed package's, with
     * this app's own update first if present; packages without an entry in updData are ignored.
     * The applicationLabel is written onto the AppPackage objects held in updData, so the caller's
     * map changes too.
     */
    public static List<UpdateData.AppPackage> getInstalledAppsWithAvailableUpdates(UpdateData updData, Context context){
        String ourAppId = context.getPackageName();
        UpdateData.AppPackage ourAppUpdate = null;
        PackageManager pm = context.getPackageManager();
        ArrayList<UpdateData.AppPackage> retUpdates = new ArrayList<>();

        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for (PackageInfo pi : packs) {
            UpdateData.AppPackage newApp2Update = updData.availableUpdates.get(pi.applicationInfo.packageName);
            // get the name string of the app
            if(newApp2Update != null && newApp2Update.versionCode > pi.versionCode){
                newApp2Update.applicationLabel = (String) pm.getApplicationLabel(pi.applicationInfo);

                if(newApp2Update.appId.equals(ourAppId)){
                    // the update of this app itself is put first in the list
                    ourAppUpdate = newApp2Update;
                    continue;
                }
                retUpdates.add(newApp2Update);
            }
        }

        if(ourAppUpdate != null){
            List<UpdateData.AppPackage> ret2 = new ArrayList<>();
            ret2.add(ourAppUpdate);
            ret2.addAll(retUpdates);
            return ret2;
        }

        return retUpdates;
    }

    public static void InstallApp(File newUpdateFile, Context context){
        Intent installIntent;
        Uri updateFileUri;

        // From Android 7 a file URI can't be handed to another app, so a content URI is built
        // through the FileProvider whose authority is this package name plus .fileprovider, which
        // the app must declare.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            updateFileUri = FileProvider.getUriForFile(context.getApplicationContext(),
                    context.getApplicationContext().getPackageName() + ".fileprovider",
                    newUpdateFile);
            installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            installIntent.setData(updateFileUri);

        } else {
            // Older versions accept a plain file URI with the APK MIME type through ACTION_VIEW.
            updateFileUri = Uri.fromFile(newUpdateFile);
            installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(updateFileUri, "application/vnd.android.package-archive");
        }
        // NEW_TASK is needed because context may not be an Activity; the read grant lets the
        // installer open the content URI.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(installIntent);
    }


    /**
     * Returns true unless the server reports a known length below 20,000,000 bytes, so a
     * connection failure or missing length also counts as too big; 15,000,000 gives false,
     * 20,000,000 gives true.
     */
    static boolean isDownloadTooBigForTruckBox(String downloadUrl) {
        boolean isTooBig = true;

        try{
            URL myFileUrl= new URL(downloadUrl);
            HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();

            // Reading the length connects and fetches the response headers; -1 means the server
            // sent no length.
            long filesize = conn.getContentLength();
            if(filesize == -1L || filesize >= 20000000L){
                // unknown size or more than 20 MB
            } else {
                isTooBig = false;
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isTooBig;
    }

    public static boolean isBoxWifi(String SSID){
        // note: the SSID may be enclosed in double quotes.
        // Therefore, replace double quotes first.
        return SSID.replace("\"", "").matches("IDEM[0-9]{6}");
    }

    public static boolean isIdemWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService (Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // The SSID is checked only once association has COMPLETED; before that the result is
        // false.
        if (info.getSupplicantState() == SupplicantState.COMPLETED) {
            final String SSID = info.getSSID();
            return isBoxWifi(SSID);
        }
        return false;
    }

    public static String getAppName4Notification(){
        return "Idem Update Service";
    }
}
