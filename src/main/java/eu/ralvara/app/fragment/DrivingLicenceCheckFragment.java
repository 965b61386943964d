/*
 * Runs the licence check screen. updateUI draws the state of the next check from the cached
 * driver. The button starts NFC reader mode, and the first tag read is sent to the service,
 * followed by a request for the driver data. DriverUpdatedEvent, which EventBusFragment delivers
 * only while the screen is started, redraws the state. mWaitingForTag ties the steps together:
 * onPause switches reader mode off, onResume switches it back on if a read was pending, and
 * onTagRead ignores callbacks once the flag is cleared.
 */
package eu.ralvara.app.fragment;

import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.DriverUpdatedEvent;
import eu.ralvara.app.helper.DrivingLicenceCheckHelper;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.RequestData;

/**
 * The driver's driving licence check: the state of the next check and, on request, the check of
 * the licence's NFC tag. The tag id goes to the proxy service as DRIVING_LICENCE_CHECK_TAG; the
 * service records the check, and the driver data asked for right after shows the new state.
 */
public class DrivingLicenceCheckFragment extends EventBusFragment {

    private static final String TAG = "driving_licence_check";

    private ImageView mIconView;
    private TextView mStateView;
    private TextView mHintView;
    private NfcAdapter mNfcAdapter;
    /**
     * True from the button press until a tag is read; reading stops while the screen is paused.
     */
    private boolean mWaitingForTag = false;

    /**
     * Opens the check screen unless it is already visible.
     */
    public static void show(FragmentManager fm) {
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment == null || !fragment.isVisible()) {
            // An older copy of this screen is popped together with its back stack entry, so going
            // back never passes through a second copy.
            fm.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.beginTransaction().replace(R.id.container, new DrivingLicenceCheckFragment(), TAG).addToBackStack(TAG).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_driving_licence_check, container, false);
        mIconView = view.findViewById(R.id.icon);
        mStateView = view.findViewById(R.id.status);
        mHintView = view.findViewById(R.id.hint);
        view.findViewById(R.id.button_driving_licence_check).setOnClickListener(v -> startCheck());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((ServiceConnectedActivity) getActivity()).setDrawerIndicatorEnabled(false);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Only tablets get the title set here; on other devices the bar keeps the title it
            // already has.
            if (getContext().getResources().getBoolean(R.bool.is_tablet)) {
                actionBar.setTitle(com.solmetor.lib_string_res.R.string.title_driving_licence_check);
            }
            actionBar.setDisplayUseLogoEnabled(false);
        }

        // A check that was started before a pause resumes reading, because onPause switched reader
        // mode off.
        if (mWaitingForTag) {
            startCheck();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // mNfcAdapter stays null until the first startCheck, so there is nothing to switch off if
        // no check was ever started.
        if (mNfcAdapter != null) {
            mNfcAdapter.disableReaderMode(getActivity());
        }
    }

    public void onEventMainThread(DriverUpdatedEvent event) {
        updateUI();
    }

    /**
     * Reads the next NFC tag held to the device; without NFC the hint says so.
     */
    private void startCheck() {
        // The adapter is looked up again on each start, so NFC that was switched on in the
        // meantime is picked up.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
        mHintView.setVisibility(View.VISIBLE);
        // Without NFC the hint explains why, and mWaitingForTag keeps its previous value.
        if (mNfcAdapter == null || !mNfcAdapter.isEnabled()) {
            mHintView.setText(com.solmetor.lib_string_res.R.string.dlc_no_nfc);
            return;
        }
        mWaitingForTag = true;
        mHintView.setText(com.solmetor.lib_string_res.R.string.dlc_hold_licence);
        final FragmentActivity activity = getActivity();
        // The reader calls back on a binder thread
        mNfcAdapter.enableReaderMode(activity, tag -> activity.runOnUiThread(() -> onTagRead(tag)),
                NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F
                        | NfcAdapter.FLAG_READER_NFC_V, null);
    }

    /**
     * Sends the tag id (hex, as the NFC login does) for the logged-in driver, then asks for the
     * driver data with the new check state.
     */
    private void onTagRead(Tag tag) {
        // A second tag can arrive before reader mode is off, and the fragment can be detached by
        // the time the UI thread runs this. Both cases are dropped, so each check sends one tag.
        if (!mWaitingForTag || getActivity() == null) {
            return;
        }
        mWaitingForTag = false;
        // Reader mode is switched off before sending, so no further tag is read for this check.
        mNfcAdapter.disableReaderMode(getActivity());
        mHintView.setVisibility(View.GONE);

        ServiceConnectedActivity activity = (ServiceConnectedActivity) getActivity();
        // Precondition: a driver is cached in Application, and its id addresses both messages.
        String driverId = Application.getInstance().getDriver().getUniqueId();
        activity.sendMessage(MessageHelper.createMessage(new DriverAction(driverId,
                DriverAction.Type.DRIVING_LICENCE_CHECK_TAG, LoginFragment.bytesToHex(tag.getId()), null, null)));
        // The driver request goes out second, after the tag message, in the same form (null,
        // 30000) that SelectVehicleDialogFragment uses for its driver request.
        activity.sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.DRIVER, driverId)), null, 30000);
    }

    private void updateUI() {
        Driver driver = Application.getInstance().getDriver();
        // Nothing is drawn before driver data exist; a later DriverUpdatedEvent calls this method
        // again.
        if (driver == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // The helper returns the icon resource and appends the state text to the builder passed
        // in, so the text can only be read after this call.
        mIconView.setImageResource(DrivingLicenceCheckHelper.getDLCButtonIconAndText(driver.getDateNextDLCheck(), getContext(), text));
        mStateView.setText(text);
    }
}
