/*
 * Shows a device's online state and a spinner where the user picks a server-connection test
 * result. updateData stores a DevCfgConnectionReportModel and redraws; spinner entries come from
 * the model's userInputStateList, labelled through a static state-to-string map. A user choice
 * that differs from the model's stateUserInput goes to the listener as GROUP_STATE_SRVCONN with
 * the state's name. Touching the spinner moves focus to a frame whose focus listener hides the
 * soft keyboard.
 */
package eu.ralvara.app.widget.boxconfig.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.solmetor.lib_string_res.R;

import eu.ralvara.app.Application;
import eu.ralvara.app.fragment.IDeviceConfigReportChangeReqListener;
import eu.ralvara.common.model.boxconfig.report.DevCfgConnectionReportModel;
import eu.ralvara.common.model.boxconfig.report.DeviceConfigReport;

import java.util.HashMap;
import java.util.Map;

public class DevCfgReportOnlineStateView extends LinearLayout {
    /**
     * Labels the spinner entries; every state that can appear in userInputStateList needs an entry
     * here, because the lookup result is passed straight to getString.
     */
    private static final Map<DevCfgConnectionReportModel.StateType, Integer> translStateType2ResId = new HashMap<>();
    private TextView onlineState;
    private Spinner spinnerUserInput;
    private DevCfgConnectionReportModel mDevCfgConnectionReport;
    private IDeviceConfigReportChangeReqListener configReportChangeListener;
    private View frame;


    static {
        translStateType2ResId.put(DevCfgConnectionReportModel.StateType.NO_SELECTION, R.string.devconfig_report_spinner_chose);
        translStateType2ResId.put(DevCfgConnectionReportModel.StateType.OK, R.string.devconfig_report_spinner_ok);
        translStateType2ResId.put(DevCfgConnectionReportModel.StateType.NOK, R.string.devconfig_report_spinner_nok);
        translStateType2ResId.put(DevCfgConnectionReportModel.StateType.NOT_TESTABLE, R.string.devconfig_report_spinner_not_testable);
    }

    public DevCfgReportOnlineStateView(Context context) {
        super(context);
    }

    public DevCfgReportOnlineStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DevCfgReportOnlineStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(getContext()).inflate(eu.ralvara.app.R.layout.view_tbc_report_online_state, this);
        frame = view.findViewById(eu.ralvara.app.R.id.frame);

        spinnerUserInput = (Spinner)view.findViewById(eu.ralvara.app.R.id.serverConnection);


        onlineState =(TextView) view.findViewById(eu.ralvara.app.R.id.current_state);

        // Returning false leaves the touch to the spinner, so it still opens after the frame takes
        // focus.
        spinnerUserInput.setOnTouchListener( (View view1, MotionEvent motionEvent) -> {
            frame.requestFocus();
            return false;
        });

        // Gaining focus on the frame hides the keyboard a text field may have opened elsewhere on
        // screen.
        frame.setOnFocusChangeListener((view1, hasFocus) -> {
            if(hasFocus){
                InputMethodManager imm = (InputMethodManager) Application.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
            }
        });


        // No model yet, so this only empties the online-state text.
        updateUI(false);

    }

     /**
      * Only the spinner is user-editable here; the online state is display-only.
      */
     @Override
        public void setEnabled(boolean enabled) {

            if(spinnerUserInput != null)
                spinnerUserInput.setEnabled(enabled);
     }

    /**
     * The online text shows online for true, offline for false and n/a for null. The spinner is
     * rebuilt only when skipUserinput is false, the list is non-empty and stateUserInput is set;
     * otherwise it keeps its previous adapter and listener.
     */
    private void updateUI(boolean skipUserinput) {

        if(mDevCfgConnectionReport != null) { //has model been set?
            //device online info
            onlineState.setText(mDevCfgConnectionReport.onlineState != null? (mDevCfgConnectionReport.onlineState? getResources().getString(R.string.status_online) : getResources().getString(R.string.status_offline)) : getResources().getString(R.string.devconfig_report_na));

            //user input spinner
            if(!skipUserinput && spinnerUserInput != null && mDevCfgConnectionReport.userInputStateList != null && mDevCfgConnectionReport.userInputStateList.size() > 0 && mDevCfgConnectionReport.stateUserInput != null) {
                String[] spinnerItem = new String[mDevCfgConnectionReport.userInputStateList.size()];
                // This stays 0 if stateUserInput is not in the list. The first item is then
                // selected and shown by the spinner.
                int spinnerPos = 0;
                int i = 0;
                // Builds labels in list order and remembers where the current state sits; e.g.
                // list [NO_SELECTION, OK, NOK] with state NOK gives spinnerPos 2.
                for (DevCfgConnectionReportModel.StateType entry : mDevCfgConnectionReport.userInputStateList) {
                    spinnerItem[i] = getContext().getResources().getString(translStateType2ResId.get(entry));

                    if (entry == mDevCfgConnectionReport.stateUserInput)
                        spinnerPos = i;

                    i++;
                }

                ArrayAdapter<String> goalsAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, spinnerItem);
                goalsAdapter.setDropDownViewResource(eu.ralvara.app.R.layout.item_checklist_dropdown_item);
                spinnerUserInput.setAdapter(goalsAdapter);

                if (spinnerPos >= 0) {
                    spinnerUserInput.setOnItemSelectedListener(null); //remove listener
                    spinnerUserInput.setSelection(spinnerPos, false); //set selection without triggering the listener
                }
                // The listener indexes the list this adapter was built from, so position i maps to
                // the right state even after a newer model is stored; the comparison still uses
                // the newest stored state.
                final DevCfgConnectionReportModel model = mDevCfgConnectionReport;
                spinnerUserInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                        //as listener gets info also by programmatic setting value --> check that there was a different selected
                        if(configReportChangeListener != null && mDevCfgConnectionReport != null && mDevCfgConnectionReport.stateUserInput != model.userInputStateList.get(i))
                            configReportChangeListener.OnChangeReportValueReq(DeviceConfigReport.UserInputFields.GROUP_STATE_SRVCONN, model.userInputStateList.get(i).toString());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        }
        else {
            // Without a model only the text is cleared; the spinner keeps whatever it showed.
            onlineState.setText("");
        }

    }


    /**
     * Passing true for skipUserinput refreshes only the online state and leaves the spinner's
     * current selection and listener as they are.
     */
    public void updateData(DevCfgConnectionReportModel newDevCfgConnReportModel, boolean skipUserinput) {
        mDevCfgConnectionReport = newDevCfgConnReportModel;
        updateUI(skipUserinput);
    }

    public void setConfigChangeReqListener(IDeviceConfigReportChangeReqListener configChangeListener) {
        configReportChangeListener = configChangeListener;
    }
}
