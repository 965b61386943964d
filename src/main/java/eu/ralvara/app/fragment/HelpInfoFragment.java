/*
 * Shows a help and information screen whose content depends on which app variant hosts it.
 * newInstance maps a short app code plus a build flavor to an InfoAppType and stores both in
 * fields. onCreateView copies them into the fragment arguments, or restores them from there after
 * recreation, then uses the type to choose the introduction text, contact block, version info and
 * which buttons appear. The buttons open dialogs built from raw HTML resources, show separate
 * dialog fragments, or start an installed updater app through its launch intent.
 */
package eu.ralvara.app.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solmetor.app.android.core.helper.IntentHelper;
import com.solmetor.lib_string_res.R;

import eu.ralvara.app.Application;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.ConfigHelper;
import eu.ralvara.app.helper.TelemetryUiHelper;
import eu.ralvara.app.helper.UpdateCheckHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * display help/information infos to user
 */
public class HelpInfoFragment extends Fragment {

    /**
     * Each constant selects one screen variant; the three *_KOEGEL constants are the
     * flavor-specific twins that newInstance picks when the flavor string matches.
     */
    public enum InfoAppType {CARGOFLEET_DRIVER, COMPANION, REMOTE_UPDATE, CONNECT, SERVICE, SL_KOEGEL, COMPANION_KOEGEL, UPDATE_KOEGEL}

    TextView introduction;
    LinearLayout btn_dats_wrapper;
    LinearLayout btn_dats_connect_wrapper;
    Button btn_dats;
    Button btn_dats_connect;
    TextView idem_app_versions;
    TextView phone_number_company;
    TextView phone_number_support;
    TextView mail_adress_support;
    TextView city_company;
    TextView street_company;
    TextView contact_company;
    Button download_updater;
    TextView update_app_hint_text;
    LinearLayout update_app_hint;
    Button btn_launch_updater;
    Button show_faq;

    LinearLayout content;

    /**
     * Null until setAppType runs or onCreateView restores it from the arguments; every visibility
     * and text decision in onCreateView reads it afterwards.
     */
    private HelpInfoFragment.InfoAppType appType = null;
    /**
     * May stay null; onCreateView passes it to Common.getRemoteUpdatePackageName to choose which
     * updater package to look for.
     */
    private String appFlavor = null;

    /**
     * currentAppIdem must not be null because equals is called on it, while flavor may be null
     * because the literal is compared first. Example: ("ru", matching flavor) gives UPDATE_KOEGEL,
     * ("ca", anything) gives CONNECT, and ("xyz", null) gives CARGOFLEET_DRIVER.
     */
    public static HelpInfoFragment newInstance(final String currentAppIdem, String flavor) {
        HelpInfoFragment.InfoAppType type;
        if (currentAppIdem.equals("gw")) {
            type = HelpInfoFragment.InfoAppType.SERVICE;
        } else if (currentAppIdem.equals("ru")){
           if ("koegel".equals(flavor)){
               type = HelpInfoFragment.InfoAppType.UPDATE_KOEGEL;
           }else{
               type = HelpInfoFragment.InfoAppType.REMOTE_UPDATE;
           }
        } else if (currentAppIdem.equals("ca")){
            type = HelpInfoFragment.InfoAppType.CONNECT;
        }  else if (currentAppIdem.equals("co")){
            if ("koegel".equals(flavor)) {
                type = HelpInfoFragment.InfoAppType.COMPANION_KOEGEL;
            }else{
                type = HelpInfoFragment.InfoAppType.COMPANION;
            }

        } else {
            // Any app code not listed above lands here, so unknown codes get the driver variant or
            // its flavor twin.
            if ("koegel".equals(flavor)) {
                type = HelpInfoFragment.InfoAppType.SL_KOEGEL;
            }else{
                type = HelpInfoFragment.InfoAppType.CARGOFLEET_DRIVER;
            }

        }

        // Values go into fields, not arguments; they only reach the arguments bundle once
        // onCreateView calls saveFragmentData.
        HelpInfoFragment fragment = new HelpInfoFragment();
        fragment.setAppType(type);
        fragment.setAppFlavor(flavor);
        return fragment;

    }


    public void setAppFlavor(String appFlavor) {
        this.appFlavor = appFlavor;
    }


    public void setAppType(HelpInfoFragment.InfoAppType appType) {
        this.appType = appType;
    }

    /**
     * The framework recreates fragments through this empty constructor, so such an instance starts
     * with both fields null and depends on the saved arguments.
     */
    public HelpInfoFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawer indicator is disabled only when the host is a MainActivity; the cast then
        // treats that host as a ServiceConnectedActivity.
        if (getActivity() instanceof MainActivity) {
            ((ServiceConnectedActivity) getActivity()).setDrawerIndicatorEnabled(false);
        }
        if (getActivity() instanceof AppCompatActivity) {
            // The last argument is true only for REMOTE_UPDATE, SERVICE, CONNECT and COMPANION;
            // the driver type and all flavor-specific types pass false.
            Common.updateActionbarTitle(getActivity(), R.string.nav_drawer_help, appType == HelpInfoFragment.InfoAppType.REMOTE_UPDATE || appType == HelpInfoFragment.InfoAppType.SERVICE || appType == HelpInfoFragment.InfoAppType.CONNECT || appType == HelpInfoFragment.InfoAppType.COMPANION ? true : false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the enum name so that valueOf can parse it back later. appType must be non-null here,
     * which the check in onCreateView guarantees. setArguments replaces any bundle already
     * attached.
     */
    private void saveFragmentData(){
        Bundle bundle = new Bundle();
        bundle.putString("appType", appType.toString());
        bundle.putString("appFlavor", appFlavor);
        this.setArguments(bundle);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (appType !=null){ // keep the values in the arguments so they survive a recreation
            saveFragmentData();
        }else{
            if (getArguments() !=null) {
                try{
                    // valueOf throws for a null string as well as for an unknown name, so the
                    // catch below covers both cases.
                    appType = HelpInfoFragment.InfoAppType.valueOf(getArguments().getString("appType"));
                }catch (Exception e){ // unknown or missing value, use fallback
                    appType = HelpInfoFragment.InfoAppType.CARGOFLEET_DRIVER;
                }

                // The flavor is still restored when the type fell back, so a saved flavor survives
                // even an unreadable type.
                appFlavor = getArguments().getString("appFlavor");
            }else{ // in case all is null .... we need some fallback ...
                appType = HelpInfoFragment.InfoAppType.CARGOFLEET_DRIVER;
                appFlavor=null;

            }
        }

        // Views are looked up by id. Most of the blocks below check their view for null before
        // using it, so a layout without that view just skips the block.
        final View view = inflater.inflate(eu.ralvara.app.R.layout.fragment_help, container, false);
        content = (LinearLayout) view.findViewById(eu.ralvara.app.R.id.content_wrapper);
        introduction = (TextView) view.findViewById(eu.ralvara.app.R.id.introduction);
        btn_dats_wrapper = (LinearLayout) view.findViewById(eu.ralvara.app.R.id.btn_dats_wrapper);
        btn_dats_connect_wrapper = (LinearLayout) view.findViewById(eu.ralvara.app.R.id.btn_dats_connect_wrapper);
        btn_dats = (Button) view.findViewById(eu.ralvara.app.R.id.btn_dats);
        btn_dats_connect = (Button) view.findViewById(eu.ralvara.app.R.id.btn_dats_connect);
        idem_app_versions = (TextView) view.findViewById(eu.ralvara.app.R.id.idem_app_versions);
        download_updater =(Button) view.findViewById(eu.ralvara.app.R.id.btn_download_updater);
        update_app_hint = (LinearLayout) view.findViewById(eu.ralvara.app.R.id.update_app_hint);
        btn_launch_updater = (Button) view.findViewById(eu.ralvara.app.R.id.btn_launch_updater);
        show_faq = (Button) view.findViewById(eu.ralvara.app.R.id.show_faq);
        contact_company = (TextView) view.findViewById(eu.ralvara.app.R.id.contact_company);
        street_company = (TextView) view.findViewById(eu.ralvara.app.R.id.street_company);
        city_company = (TextView) view.findViewById(eu.ralvara.app.R.id.city_company);
        phone_number_company = (TextView) view.findViewById(eu.ralvara.app.R.id.phone_number_company);
        phone_number_support = (TextView) view.findViewById(eu.ralvara.app.R.id.phone_number_support);
        mail_adress_support = (TextView) view.findViewById(eu.ralvara.app.R.id.mail_adress_support);
        update_app_hint_text = (TextView) view.findViewById(eu.ralvara.app.R.id.update_app_hint_text);


        // Only SERVICE and CONNECT get the FAQ button, and those are exactly the two types for
        // which setFAQText has a raw resource.
        if (appType == HelpInfoFragment.InfoAppType.SERVICE || appType == HelpInfoFragment.InfoAppType.CONNECT) {
            show_faq.setVisibility(View.VISIBLE);
            show_faq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setFAQText(appType == HelpInfoFragment.InfoAppType.SERVICE , appType == HelpInfoFragment.InfoAppType.CONNECT );
                    TelemetryUiHelper.sendEvent(getActivity(), "help/faq");
                }
            });
        } else {
            show_faq.setVisibility(View.GONE);
        }


        if (introduction != null) {
            // Each type maps to one string; SL_KOEGEL and CARGOFLEET_DRIVER share the final
            // generic info text.
            if (appType == HelpInfoFragment.InfoAppType.SERVICE)
                introduction.setText(getResources().getString(R.string.gw_pro_impressum_info));
            else if (appType == HelpInfoFragment.InfoAppType.REMOTE_UPDATE)
                introduction.setText(getResources().getString(R.string.remote_update_info_text));
            else if (appType == HelpInfoFragment.InfoAppType.UPDATE_KOEGEL)
                introduction.setText(getResources().getString(R.string.remote_update_koegel_info_text));
            else if (appType == HelpInfoFragment.InfoAppType.CONNECT)
                introduction.setText(getResources().getString(R.string.connect_application_description));
            else if (appType == HelpInfoFragment.InfoAppType.COMPANION)
                introduction.setText(getResources().getString(R.string.companion_application_description));
            else if (appType == HelpInfoFragment.InfoAppType.COMPANION_KOEGEL)
                introduction.setText(getResources().getString(R.string.companion_application_description_koegel));
            else
                introduction.setText(getResources().getString(R.string.impressum_app_info));
        }


        if (btn_dats_wrapper != null) {
            // The data privacy button is hidden for COMPANION and the three flavor types, so it
            // remains visible for CARGOFLEET_DRIVER, REMOTE_UPDATE, CONNECT and SERVICE.
            if (appType == HelpInfoFragment.InfoAppType.COMPANION || appType == HelpInfoFragment.InfoAppType.SL_KOEGEL
                    || appType == HelpInfoFragment.InfoAppType.COMPANION_KOEGEL || appType == HelpInfoFragment.InfoAppType.UPDATE_KOEGEL) {
                btn_dats_wrapper.setVisibility(View.GONE);
            } else {
                btn_dats_wrapper.setVisibility(View.VISIBLE);
                if (btn_dats != null) {
                    btn_dats.setOnClickListener(view1 -> {
                        displayDatsInfo(view1);
                        TelemetryUiHelper.sendEvent(getActivity(), "help/dats");
                    });
                }
            }
        }

        // For the flavor-specific types, version info is requested with false, fixed contact texts
        // replace the layout's defaults, and the support phone row is hidden.
        if (idem_app_versions != null && (appType == HelpInfoFragment.InfoAppType.SL_KOEGEL || appType == HelpInfoFragment.InfoAppType.UPDATE_KOEGEL || appType == HelpInfoFragment.InfoAppType.COMPANION_KOEGEL)) {
            idem_app_versions.setText(Common.getIdemAppsVersionInfo(getActivity(), false));
            contact_company.setText("Sample Vehicles Ltd");
            street_company.setText("Example Road 1");
            city_company.setText("12345 Sampletown");
            phone_number_company.setText("+49 0000 00-0");
            phone_number_support.setVisibility(View.GONE);
            mail_adress_support.setText("support@company.example");
        } else if (idem_app_versions != null && appType == HelpInfoFragment.InfoAppType.SERVICE) {
            idem_app_versions.setText(Common.getIdemAppsVersionInfo(getActivity(), true));

            // SERVICE offers the download button and hint only when the fixed updater package
            // checked by isRemoteUpdateInstalled is absent.
            if (download_updater != null && update_app_hint !=null)  {
                if (!isRemoteUpdateInstalled()) {

                    download_updater.setVisibility(View.VISIBLE);
                    update_app_hint.setVisibility(View.VISIBLE);
                    update_app_hint_text.setText(getResources().getString(R.string.service_app_no_update_app));
                    if (download_updater != null) {
                        download_updater.setOnClickListener(view1 -> {
                            onClickDownloadIdemUpdate();
                        });
                    }

                } else {
                    download_updater.setVisibility(View.GONE);
                }

            }


        } else if (idem_app_versions != null && (appType != HelpInfoFragment.InfoAppType.SL_KOEGEL || appType != HelpInfoFragment.InfoAppType.UPDATE_KOEGEL || appType != HelpInfoFragment.InfoAppType.COMPANION_KOEGEL)) {
            idem_app_versions.setText(Common.getIdemAppsVersionInfo(getActivity(), true));
        }

        // Runs after the version block, so for SERVICE it can overwrite the hint visibility and
        // text set there whenever the flavor-based updater is installed and a driver exists.
        if (btn_launch_updater != null ){
                // Hidden for four types; for CARGOFLEET_DRIVER, SERVICE, SL_KOEGEL and
                // COMPANION_KOEGEL the button appears only if the package derived from the flavor
                // is installed.
                if (appType == HelpInfoFragment.InfoAppType.REMOTE_UPDATE || appType == HelpInfoFragment.InfoAppType.UPDATE_KOEGEL || appType == HelpInfoFragment.InfoAppType.CONNECT || appType == HelpInfoFragment.InfoAppType.COMPANION) {
                    btn_launch_updater.setVisibility(View.GONE);
                } else {
                    String updateApp2Use = Common.getRemoteUpdatePackageName(appFlavor);
                    if (IntentHelper.isPackageInstalled(getContext(), updateApp2Use)){

                        // The hint logic needs an Application instance with a driver; without one
                        // the hint keeps whatever visibility earlier code or the layout gave it.
                        if (update_app_hint !=null && update_app_hint_text !=null && Application.getInstance() != null
                                && Application.getInstance().getDriver() != null) {
                                if (UpdateCheckHelper.isCheckForUpdateNeeded(getContext())){
                                    update_app_hint.setVisibility(View.VISIBLE);
                                    update_app_hint_text.setText(getResources().getString(R.string.gwpro_update_check_hint1) + " " + getResources().getString(R.string.gwpro_update_check_hint2));
                                }else{
                                    update_app_hint.setVisibility(View.GONE);
                                }
                            }

                        btn_launch_updater.setVisibility(View.VISIBLE);
                        // The package name resolved now is captured by the listener, and
                        // onLaunchUpdater checks it again when the button is clicked.
                        btn_launch_updater.setOnClickListener((view1) -> onLaunchUpdater(view1, updateApp2Use));
                    }else{
                        btn_launch_updater.setVisibility(View.GONE);
                    }
                }

        }

        if (btn_dats_connect_wrapper != null) {
            // CONNECT gets an inline info dialog, while both companion types open
            // DataInfoDialogFragment with a flag that tells them apart.
            if (appType == HelpInfoFragment.InfoAppType.CONNECT  || appType == HelpInfoFragment.InfoAppType.COMPANION || appType == HelpInfoFragment.InfoAppType.COMPANION_KOEGEL) {
                btn_dats_connect_wrapper.setVisibility(View.VISIBLE);
               if (appType == HelpInfoFragment.InfoAppType.CONNECT) {
                   btn_dats_connect.setOnClickListener(view1 -> {
                       onClickDatsConnect();
                   });
               } else if (appType == HelpInfoFragment.InfoAppType.COMPANION || appType == HelpInfoFragment.InfoAppType.COMPANION_KOEGEL) {
                   if (appType == HelpInfoFragment.InfoAppType.COMPANION_KOEGEL) {
                       btn_dats_connect.setOnClickListener(view1 -> {
                           onClickDatsCompanion(true);
                       });
                   } else{ btn_dats_connect.setOnClickListener(view1 -> {
                       onClickDatsCompanion(false);
                   });
                   }
               }

            } else {
                btn_dats_connect_wrapper.setVisibility(View.GONE);
            }
        }


        return view;
    }


    /**
     * The installation is re-checked at click time, so a package removed after the view was built
     * leads to no action at all. SERVICE must confirm first through a dialog; every other type
     * starts the updater directly.
     */
    private void onLaunchUpdater(View view, String updateApp2Use){

        if (IntentHelper.isPackageInstalled(getContext(),updateApp2Use)) {
            if (appType == HelpInfoFragment.InfoAppType.SERVICE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), eu.ralvara.app.R.style.AlertDialogStyleDiag);
                builder.setTitle(getContext().getResources().getString(R.string.gwpro_check4updates));
                builder.setMessage(getContext().getResources().getString(R.string.gwpro_update_internethint));
                builder.setPositiveButton(getContext().getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        startRemoteUpdate(updateApp2Use);
                    }
                });
                // The negative button is labeled with the Wi-Fi preference title and opens the
                // system Wi-Fi settings. resolveActivity prevents an ActivityNotFoundException
                // when no activity handles that action.
                builder.setNegativeButton(getContext().getResources().getString(R.string.pref_wifi_title), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            getActivity().startActivity(intent);
                        }
                    }
                });

                builder.show();

            } else {
                startRemoteUpdate(updateApp2Use);
            }
        }
    }

    /**
     * Picks the FAQ resource, with the service FAQ winning if both flags are true. If both are
     * false, resource_id stays null and unboxing it for openRawResource throws; onCreateView only
     * calls this for SERVICE or CONNECT, so one flag is always true.
     */
    private void setFAQText(Boolean isServiceApp, Boolean isConnect) {
        Integer resource_id = null;
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;

        if (isServiceApp) { resource_id = eu.ralvara.app.R.raw.app_faq ;}
        else if (isConnect) {resource_id = eu.ralvara.app.R.raw.app_faq_cfc ;}

        try {

            bufferedReader = new BufferedReader(new InputStreamReader(getContext().getResources().openRawResource(resource_id)));

            String line;
            // readLine strips line terminators, so each one is added back to keep the file's line
            // structure in the string passed to Html.fromHtml.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append('\n');
            }
        } catch (IOException e) {
        } finally {
            // The reader is closed in finally whether reading succeeded or not. An IOException
            // while reading leaves the text read so far, which is still shown.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }

        View diagWindow = View.inflate(getContext(), eu.ralvara.app.R.layout.dialog_faq, null);
        TextView text = (TextView) diagWindow.findViewById(eu.ralvara.app.R.id.data);
        if (text != null) {
            // The raw file is treated as HTML markup, so tags in it are rendered rather than shown
            // literally.
            text.setText(Html.fromHtml(stringBuilder.toString()));
        }
        // The OK listener only dismisses the dialog; nothing is kept between clicks, so the file
        // is read again every time the FAQ is opened.
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext()).setView(diagWindow);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }



    /**
     * Reads the EULA raw resource the same way setFAQText reads the FAQ. The buttons depend on the
     * Application driver: with no instance or driver the dialog gets no buttons at all. If
     * ConfigHelper reports the special hardware, it offers accept and reject and shows the reject
     * warning; otherwise it offers a plain OK.
     */
    private void displayDatsInfo(View view) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(getContext().getResources().openRawResource(eu.ralvara.app.R.raw.app_eula)));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append('\n');
            }
        } catch (IOException e) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }

        View diagWindow = View.inflate(getContext(), eu.ralvara.app.R.layout.dialog_data_eula_note, null);
        TextView text = (TextView) diagWindow.findViewById(eu.ralvara.app.R.id.data);
        if (text != null) {
            text.setText(Html.fromHtml(stringBuilder.toString()));
        }

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext()).setView(diagWindow);
        if (Application.getInstance() != null && Application.getInstance().getDriver() != null) {
            if (new ConfigHelper(Application.getInstance().getDriver()).isFleetboardHardware()) {
                // Accepting needs no action because nothing changes; the empty listener only lets
                // the button close the dialog.
                builder.setPositiveButton(R.string.app_eula_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                TextView textView = (TextView) diagWindow.findViewById(eu.ralvara.app.R.id.reject_warning);
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                }

                builder.setNegativeButton(R.string.app_eula_reject, (dialog, which) ->
                        rejectDataPrivacyNote());
            } else {
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        }
        builder.create().show();
    }

    /**
     * commit writes the removal of "launch.on.boot" synchronously, so the preference is already
     * gone before the closing activity starts.
     */
    private void rejectDataPrivacyNote() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (prefs != null) {
            prefs.edit().remove("launch.on.boot").commit();
        }

        // launch confirmation dialog screen
        Intent intent = new Intent();
        // The activity is addressed by an explicit class name inside this app's package, so it has
        // to be declared in the app manifest or startActivity throws ActivityNotFoundException.
        intent.setClassName(Application.getInstance().getPackageName(), "com.solmetor.app.proxy.standalone.ClosingDialogActivity");
        startActivity(intent);
    }

    /**
     * The layout carries static content, so nothing is read from resources here; the OK listener
     * is empty and the button just closes the dialog.
     */
    private void onClickDatsConnect() {
        View diagWindow = View.inflate(getContext(), eu.ralvara.app.R.layout.dialog_data_info_connect, null);
        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext()).setView(diagWindow);
        builder.setPositiveButton(getResources().getString(R.string.gw_pro_diag_state_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    private void onClickDatsCompanion(boolean isKoeogel) {
        // The tag identifies the dialog in the fragment manager.
        DataInfoDialogFragment.newInstance(isKoeogel).show(getFragmentManager(), "dialog-companion-dats");
    }


    /**
     * Checks a fixed package name that does not depend on the flavor, unlike the launch button,
     * which uses Common.getRemoteUpdatePackageName.
     */
    private boolean isRemoteUpdateInstalled() {
        if  (IntentHelper.isPackageInstalled(getContext(), "com.zendazo.remoteupdate")){
            return  true;
        }else{
            return  false;
        }
    }

    private void onClickDownloadIdemUpdate(){
        // getFragmentManager returns null while the fragment is not attached, in which case the
        // dialog is not shown.
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            DownloadIdemUpdateDialogFragment.newInstance().show(fm, "dialog-idem_update");
        }

    }


    /**
     * getLaunchIntentForPackage returns null when the package is missing or has no launcher
     * activity; in that case nothing is started and no message appears.
     */
    private void startRemoteUpdate(String packageName) {
        PackageManager pm= getContext().getPackageManager();

        Intent updateAppToRun = null;

        if (pm !=null) updateAppToRun = pm.getLaunchIntentForPackage(packageName);

        if (updateAppToRun != null) {

            // setFlags replaces any flags already on the launch intent, leaving only
            // FLAG_ACTIVITY_NEW_TASK, which is needed to start from a plain Context.
            updateAppToRun = updateAppToRun.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putBoolean("StartSearch", true);
            // StartSearch is always sent, while DisableRestartAlarm is added only for SERVICE; the
            // receiving app decides what both extras mean.
            if (appType == HelpInfoFragment.InfoAppType.SERVICE)
                bundle.putBoolean("DisableRestartAlarm", true);
            updateAppToRun.putExtras(bundle);
            getContext().startActivity(updateAppToRun);
        }
    }

}
