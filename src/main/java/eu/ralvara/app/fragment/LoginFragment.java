/*
 * Runs the driver login screen: a username field that can also be filled from an NFC tag's ID, an
 * optional trailer choice, and a login button that sends a LOGIN DriverAction through the hosting
 * activity. The onEventMainThread handlers receive login state, login results, trailer choices and
 * scanned barcodes, update the fields, and then call updateUI, which rebuilds the messages, button
 * and trailer views from those fields. Views are bound in onCreateView before onViewCreated uses
 * them. The NFC adapter is fetched in onStart so that onResume and onPause can turn foreground tag
 * dispatch on and off.
 */
package eu.ralvara.app.fragment;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlerel.rt.core.Trace;
import com.torlerel.rt.core.util.StringUtils;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.LoginActivity;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.LoginBarcodeScannedEvent;
import eu.ralvara.app.event.LoginEvent;
import eu.ralvara.app.event.LoginStateEvent;
import eu.ralvara.app.event.LoginTrailerNameEvent;
import eu.ralvara.app.event.TrailerSelectedEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.ConfigHelper;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.android.helper.PermissionHelper;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.LoginState;
import eu.ralvara.common.model.RequestData;

import java.util.Date;

public class LoginFragment extends EventBusFragment {


    public static final String TAG = "NfcReader";
    public ImageView nfcLogo;
    public TextView nfcHint;
    private NfcAdapter nfcAdapter;
    public View mLoginWrapperView;
    public View mLoginLoadingView;
    public View mTrailerContainer;
    public View mSelectTrailerContainer;
    public View mTrailerSelectionButton;
    public View mLoginButton;
    public TextView mLoginStateErrorMsgTextView;
    public TextView mTrailerTextView;
    public EditText mUsername;
    /**
     * Copied from each LoginStateEvent; it is one of the three conditions that updateLoginButton
     * checks.
     */
    private boolean mbLoginRdy = false;
    /**
     * True from performLogin until a LoginEvent arrives; while set, the button and username field
     * are disabled and a second request is blocked.
     */
    private boolean mbLoginRequested = false;
    /**
     * Starts as UNDEFINED so updateUI shows no error text until the first login state arrives,
     * provided no error message is set.
     */
    private LoginState.LoginStateError mLoginStateError = LoginState.LoginStateError.UNDEFINED;
    private String mLoginStateErrorMsg = null;

    /**
     * The value "automatic" means no explicit trailer; it is shown as localized text and sent
     * unchanged at login.
     */
    private String mSelectedTrailer = "automatic";

    private View postnotif_error_wrapper;

    private TextView postnotif_error_msg;

    /**
     * Three states: null means not checked yet, TRUE means the permission is missing, FALSE means
     * it is granted; only a change from TRUE to FALSE triggers the broadcast and hides the banner.
     */
    private Boolean mMissingNotificationPermission = null;

    final int DEFAULT_REFRESH = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // receives logininfo from driver, sends login request to driver
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        // Every view used later is bound here; updateUI runs at the end of onViewCreated and
        // dereferences most of them.
        mUsername = (EditText) view.findViewById(R.id.user);
        mLoginWrapperView=view.findViewById(R.id.login_wrapper);
        mLoginLoadingView=view.findViewById(R.id.login_loading);
        mLoginButton = view.findViewById(R.id.login);
        mLoginStateErrorMsgTextView=(TextView)view.findViewById(R.id.login_state);
        mTrailerTextView=view.findViewById(R.id.trailer_tv);
        // trailer selection button
        mTrailerSelectionButton=view.findViewById(R.id.select_trailer);
        mTrailerContainer=view.findViewById(R.id.trailer_container);
        mSelectTrailerContainer = view.findViewById(R.id.select_trailer_container);
        nfcLogo = view.findViewById(R.id.nfcLogo);
        nfcHint = view.findViewById(R.id.login_hint_drk);
        postnotif_error_wrapper = view.findViewById(R.id.postnotif_error_wrapper);
        postnotif_error_msg = view.findViewById(R.id.postnotif_error_msg);

        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Restores the trimmed username saved after the last successful login; if nothing is
        // stored, the field stays empty.
        mUsername.setText(prefs.getString("cache.username", null));

        // Whether the button is enabled depends on the trimmed text, so it is checked again after
        // every edit, including text set by NFC.
        mUsername.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        // login button
        mLoginButton.setOnClickListener(view1 -> performLogin());

        ((ServiceConnectedActivity)getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.LOGIN_STATE, "")), reply -> {
        }, 30000L);

        // The dialog's choice comes back as a TrailerSelectedEvent rather than as a return value.
        mTrailerSelectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectTrailerDialogFragment dialogFragment = SelectTrailerDialogFragment.newInstance(false, false);
                dialogFragment.show(getActivity().getSupportFragmentManager(), "dialog-select-trailer");
            }
        });

        // apply current state
        updateUI();
    }

    @Override
    public void onStart() {
        super.onStart();

        // This is null on devices without NFC, which is why onResume and onPause check it before
        // use.
        nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // SINGLE_TOP makes the system deliver the tag intent to the existing activity instead of
        // starting a new one. FLAG_MUTABLE is used on Android 12 and later because the system must
        // add the tag extras to the PendingIntent.
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        IntentFilter[] intentFilterArray = new IntentFilter[]{tech, tag, ndef};
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0,
                new Intent(getActivity(), getActivity().getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        if(nfcAdapter!=null) {
            // Dispatch is enabled only while the fragment is resumed and is disabled again in
            // onPause, as foreground dispatch requires.
            nfcAdapter.enableForegroundDispatch(getActivity(), pendingIntent, intentFilterArray, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        if(nfcAdapter!=null) {
            nfcAdapter.disableForegroundDispatch(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Checks POST_NOTIFICATIONS on API 33 and later only. When the permission is missing, a banner
     * is shown; tapping it opens this app's details page in system settings.
     */
    private void updatePostNotifPermission() {
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            Trace.d(TAG, "POST_NOTIFICATIONS status check...");
            String[] missingPermissions = PermissionHelper.getMissingPermissions(getActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS});
            // A null result means nothing is missing; otherwise only the first entry is compared,
            // since only one permission was asked for.
            if (missingPermissions != null && Manifest.permission.POST_NOTIFICATIONS.equals(missingPermissions[0])) {
                // The comparison is by reference against Boolean.TRUE, so it holds on first
                // detection (null or FALSE). The banner text and listener are therefore set once
                // for each change to missing.
                if (mMissingNotificationPermission != Boolean.TRUE && postnotif_error_wrapper != null && postnotif_error_msg != null) {
                    postnotif_error_wrapper.setVisibility(View.VISIBLE);
                    postnotif_error_msg.setText(
                            getResources().getString(com.solmetor.lib_string_res.R.string.standalone_app_closing_notifcation) + "\n" +
                                    getResources().getString(com.solmetor.lib_string_res.R.string.allow_notifications_in_settings)
                    );
                    postnotif_error_wrapper.setOnClickListener(view -> {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    });
                }
                mMissingNotificationPermission = true;
            } else {
                // Runs only when the permission changes from missing to granted. It sends a custom
                // broadcast limited to this app's package and hides the banner. A first check that
                // finds the permission granted does nothing here.
                if (mMissingNotificationPermission == Boolean.TRUE) {
                    Intent notifPermissionIntent = new Intent("com.zendazo.action.notify");
                    notifPermissionIntent.setPackage(getActivity().getPackageName());
                    getActivity().sendBroadcast(notifPermissionIntent);
                    if (postnotif_error_wrapper != null) {
                        postnotif_error_wrapper.setVisibility(View.GONE);
                    }
                }
                mMissingNotificationPermission = false;
            }
        }
    }


    /**
     * Both trailer events go through setSelectedTrailer, so null and whitespace are handled the
     * same way.
     */
    public void onEventMainThread(TrailerSelectedEvent event) {
        setSelectedTrailer(event.getTrailer());
        updateUI();
    }

    public void onEventMainThread(LoginTrailerNameEvent event) {
        setSelectedTrailer(event.mTrailername);
        updateUI();
    }

    private void setSelectedTrailer(String trailer) {
        // Null becomes "automatic" and other values are trimmed, so " AB12 " becomes "AB12"; a
        // blank string stays "" and shows as an empty label.
        mSelectedTrailer = (trailer != null ? trailer.trim() : "automatic");
    }

    private void updateUI() {

        // messages
        if(mbLoginRequested) { // login requested
            // A pending request takes priority over any error state in the message line.
            mLoginStateErrorMsgTextView.setVisibility(View.VISIBLE);
            mLoginStateErrorMsgTextView.setText(getResources().getString(com.solmetor.lib_string_res.R.string.login_requested));
        }
        else {
            if(mLoginStateError==LoginState.LoginStateError.LOGIN_READY) {
                mLoginStateErrorMsgTextView.setVisibility(View.GONE);
            }
            else if(mLoginStateError==LoginState.LoginStateError.NO_BOX_CONNECTION) {
                mLoginStateErrorMsgTextView.setVisibility(View.VISIBLE);
                mLoginStateErrorMsgTextView.setText(getResources().getString(com.solmetor.lib_string_res.R.string.login_err_noconnection));

            }
            else if(mLoginStateError==LoginState.LoginStateError.ILLEGAL_BOX_CONFIG) {
                mLoginStateErrorMsgTextView.setVisibility(View.VISIBLE);
                mLoginStateErrorMsgTextView.setText(getResources().getString(com.solmetor.lib_string_res.R.string.login_err_wrongconfig));
            }
            else if(mLoginStateError!=LoginState.LoginStateError.UNDEFINED || mLoginStateErrorMsg!=null) {
                mLoginStateErrorMsgTextView.setVisibility(View.VISIBLE);
                mLoginStateErrorMsgTextView.setText(getResources().getString(com.solmetor.lib_string_res.R.string.login_err_general)+
                        (StringUtils.isEmpty(mLoginStateErrorMsg) ? "" : " "+mLoginStateErrorMsg));
            }
        }

        //Check for NFC reading enabled config option.
        if(Application.getInstance()!=null && Application.getInstance().getDriver()!=null
                && new ConfigHelper(Application.getInstance().getDriver()).showNFCLoginByDefault()) {
            // The NFC hint is only made visible here and never hidden, so it stays visible once
            // shown.
            if(nfcLogo != null)
                nfcLogo.setVisibility(View.VISIBLE);
            if(nfcHint != null)
                nfcHint.setVisibility(View.VISIBLE);
        }

        updateLoginButton();
        updateSelectedTrailer();
        updatePostNotifPermission();
    }

    public void onNewIntent(Intent intent) {
        // The tag ID in hex becomes the username; for example, ID bytes 0x04, 0xA1 give "04A1".
        // Setting the text fires the TextWatcher, which updates the button.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        String tagIdHex = bytesToHex(tag.getId());
        mUsername.setText(tagIdHex);
    }

    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Writes two hex characters per byte, high nibble first. The & 0xFF removes sign extension, so
     * byte -1 becomes 255 and then "FF". An empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }


    private void updateLoginButton() {
        // Enabled only when the driver reports login ready, no request is pending, and the trimmed
        // username is not blank.
        mLoginButton.setEnabled(mbLoginRdy && !mbLoginRequested && !mUsername.getText().toString().trim().isEmpty());
    }

    private void updateSelectedTrailer() {
        // The trailer views are shown only when the config enables the button and this is not the
        // hub variant. Otherwise the choice is reset to "automatic", so a hidden selection is
        // never sent at login.
        if (new ConfigHelper(Application.getInstance().getDriver()).viewTrailerSelectBtnEnabled() && !Common.isFleetboardHub()) {
            mTrailerContainer.setVisibility(View.VISIBLE);
            mSelectTrailerContainer.setVisibility(View.VISIBLE);
            String trailer_text = "automatic".equals(mSelectedTrailer) ? getString(com.solmetor.lib_string_res.R.string.automatic) : mSelectedTrailer;
            mTrailerTextView.setText(trailer_text);
        } else {
            setSelectedTrailer("automatic");
            mTrailerContainer.setVisibility(View.GONE);
            mSelectTrailerContainer.setVisibility(View.GONE);
        }
    }

    public void performLogin() {

        // Prevents a double submit; the flag is cleared only by the LoginEvent handler.
        if(!mbLoginRequested) {
            mbLoginRequested=true;
            mUsername.setEnabled(false);
            String username=null;
            if(mUsername!=null) {
                username=mUsername.getText().toString().trim();
            }

            DriverAction da = new DriverAction();
            da.setType(DriverAction.Type.LOGIN);
            if(mUsername!=null) {
                da.setValue1(username);
            }

            ((LoginActivity)getActivity()).sendMessage(MessageHelper.createMessage(da));
            // Swaps the form for the loading view. The form comes back only on failure, because on
            // success the activity moves to the dashboard.
            mLoginWrapperView.setVisibility(View.GONE);
            mLoginLoadingView.setVisibility(View.VISIBLE);
            updateUI();
        }

    }

    /// handle events ///

    // driver send loginState message
    public void onEventMainThread(LoginStateEvent event) {
        if(event!=null) {
            LoginState loginState = event.getLoginState();
            // The state is copied into fields first so that updateUI reflects it. Then another
            // LOGIN_STATE request is scheduled, so each reply leads to the next poll.
            mbLoginRdy=loginState.isLoginReady();
            mLoginStateError=loginState.getLoginStateError();
            mLoginStateErrorMsg = loginState.getLoginStateErrorMsg();

            updateUI();
            Common.postDelayedUpdate(getView(), new RequestData(RequestData.Type.LOGIN_STATE, null), 1);
        }
    }

    public void onEventMainThread(LoginEvent event) {
        // Cleared on both success and failure, so the user can retry after an error.
        mbLoginRequested=false;
        mUsername.setEnabled(true);
        if(event.isSuccess()) {
            // Send trailer info
            if(new ConfigHelper(Application.getInstance().getDriver()).trailersEnabled()) {
                DriverAction da = new DriverAction(event.getDriverId(), DriverAction.Type.SELECTED_DRIVER_ITEM_CHANGED, event.getDriverId(), "trailer", mSelectedTrailer);
                ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(da));
            }

            // Saves the driver id, the trimmed username (restored in onViewCreated) and the login
            // time in epoch milliseconds.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            prefs.edit()
                    .putString("session.driver.id", event.getDriverId())
                    .putString("cache.username", mUsername.getText().toString().trim())
                    .putLong("cache.logintime", new Date().getTime())
                    .apply();

            ((LoginActivity)getActivity()).gotoDashboard();
        } else {
            // On failure, a snackbar is shown and the login form is restored in place of the
            // loading view.
            Common.showIdemColoredSnackbar(mUsername, getContext().getResources().getString(com.solmetor.lib_string_res.R.string.toast_login_error), -1);
            mLoginWrapperView.setVisibility(View.VISIBLE);
            mLoginLoadingView.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(LoginBarcodeScannedEvent event) {

        // Only barcodes starting with "trailer:" are accepted. Anything else shows a toast and
        // clears the label but leaves mSelectedTrailer unchanged.
        if (!event.getBarcode().startsWith("trailer:")) {
            Toast.makeText(getActivity(),
                    getActivity().getString(com.solmetor.lib_string_res.R.string.scancode_notatrailer), Toast.LENGTH_SHORT)
                    .show();
            mTrailerTextView.setText("");
        } else {
            // Drops the 8-character "trailer:" prefix, so "trailer:AB12" shows "AB12"; the
            // selected trailer is updated as well, so it is sent at login.
            String matchedString = event.getBarcode().substring(8);
            setSelectedTrailer(matchedString);
            mTrailerTextView.setText(matchedString);
        }
    }
}
