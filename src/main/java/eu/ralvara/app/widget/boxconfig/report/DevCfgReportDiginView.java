/*
 * Shows a report on four digital inputs. Each row gets a numbered label and a text built from the
 * input's configured mode and its current reading, or "---" when no mode is known. A spinner lists
 * the user-input states offered by the model. updateData stores the model and redraws. When the
 * redraw is not blocked, the spinner is rebuilt, preselected to the model's current state, and
 * given a listener that forwards a different user choice to the registered change listener as a
 * GROUP_STATE_DIGIN request. Touching the spinner moves focus to the frame, whose focus listener
 * hides the soft keyboard.
 */
package eu.ralvara.app.widget.boxconfig.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
import eu.ralvara.common.model.DeviceConfigDigIn;
import eu.ralvara.common.model.boxconfig.report.DevCfgDiginReportModel;
import eu.ralvara.common.model.boxconfig.report.DeviceConfigReport;

import java.util.HashMap;
import java.util.Map;

public class DevCfgReportDiginView extends LinearLayout {
    /**
     * Maps each spinner state to the string resource shown for it. Every state that can appear in
     * userInputStateList needs an entry, because the looked-up Integer is unboxed when the string
     * is fetched.
     */
    private static final Map<DevCfgDiginReportModel.StateType, Integer> translStateType2ResId = new HashMap<>();

    static {
        translStateType2ResId.put(DevCfgDiginReportModel.StateType.NO_SELECTION, R.string.devconfig_report_spinner_chose);
        translStateType2ResId.put(DevCfgDiginReportModel.StateType.OK, R.string.devconfig_report_spinner_ok);
        translStateType2ResId.put(DevCfgDiginReportModel.StateType.NOK, R.string.devconfig_report_spinner_nok);
        translStateType2ResId.put(DevCfgDiginReportModel.StateType.NOT_CONNECTED, R.string.devconfig_report_spinner_not_connected);

    }

    /**
     * Report currently shown. It is read both by updateUI and, at selection time, by the spinner
     * listener; null makes updateUI blank the four value texts.
     */
    public DevCfgDiginReportModel mDevConfigDiginReport;
    private IDeviceConfigReportChangeReqListener configReportChangeListener;
    private View frame;
    private TextView digin1Label;
    private TextView digin2Label;
    private TextView digin3Label;
    private TextView digin4Label;
    private TextView digin1;
    private TextView digin2;
    private TextView digin3;
    private TextView digin4;
    private Spinner spinnerUserInput;
    private TextView help;

    public DevCfgReportDiginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public DevCfgReportDiginView(Context context) {
        super(context);
    }

    public DevCfgReportDiginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflates the layout with this view as parent, so the returned view is this layout and
        // the lookups below search its new children.
        View view = LayoutInflater.from(getContext()).inflate(eu.ralvara.app.R.layout.view_tbc_report_digin, this);
        frame = view.findViewById(eu.ralvara.app.R.id.frame);
        spinnerUserInput = view.findViewById(eu.ralvara.app.R.id.digIns);
        help = view.findViewById(eu.ralvara.app.R.id.help);
        digin1Label = view.findViewById(eu.ralvara.app.R.id.digin_1_label);
        digin1 = view.findViewById(eu.ralvara.app.R.id.digin_1);
        digin2Label = view.findViewById(eu.ralvara.app.R.id.digin_2_label);
        digin2 = view.findViewById(eu.ralvara.app.R.id.digin_2);
        digin3Label = view.findViewById(eu.ralvara.app.R.id.digin_3_label);
        digin3 = view.findViewById(eu.ralvara.app.R.id.digin_3);
        digin4Label = view.findViewById(eu.ralvara.app.R.id.digin_4_label);
        digin4 = view.findViewById(eu.ralvara.app.R.id.digin_4);

        // The help text is the general report hint and the digital-input hint, joined by a space.
        help.setText(getResources().getString(R.string.devconfig_report_hint) + " " + getResources().getString(R.string.devconfig_report_hint_digin));

        // Focus moves to the frame first, so its focus listener hides the keyboard. Returning
        // false lets the spinner still handle the touch and open its dropdown.
        spinnerUserInput.setOnTouchListener((v, event) -> {
            frame.requestFocus();
            return false;
        });

        frame.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                InputMethodManager keyboard = (InputMethodManager) Application.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        // The first draw runs with no report yet: the labels are filled and the value texts are
        // set to empty.
        updateUI(false);
    }

    @Override
    public void setEnabled(boolean state) {
        // Only the spinner is switched on or off; the null check covers the case where init has
        // not run.
        if (spinnerUserInput != null) {
            spinnerUserInput.setEnabled(state);
        }
    }

    /**
     * block true still refreshes all texts but leaves the spinner's adapter, selection and
     * listener as they were.
     */
    private void updateUI(boolean block) {
        digin1Label.setText(getResources().getString(R.string.devconfig_report_digin) + " 1");
        digin2Label.setText(getResources().getString(R.string.devconfig_report_digin) + " 2");
        digin3Label.setText(getResources().getString(R.string.devconfig_report_digin) + " 3");
        digin4Label.setText(getResources().getString(R.string.devconfig_report_digin) + " 4");

        if (mDevConfigDiginReport != null) {
            // A row with a null config shows "---". Otherwise concatDiginString combines mode and
            // reading; for example, input 2 ACTIVATED with reading false gives the enabled text
            // followed by " : 0".
            digin1.setText(mDevConfigDiginReport.digIn1Config != null ? concatDiginString(1, mDevConfigDiginReport.digin1, mDevConfigDiginReport.digIn1Config) : "---");
            digin2.setText(mDevConfigDiginReport.digIn2Config != null ? concatDiginString(2, mDevConfigDiginReport.digin2, mDevConfigDiginReport.digIn2Config) : "---");
            digin3.setText(mDevConfigDiginReport.digIn3Config != null ? concatDiginString(3, mDevConfigDiginReport.digin3, mDevConfigDiginReport.digIn3Config) : "---");
            digin4.setText(mDevConfigDiginReport.digIn4Config != null ? concatDiginString(4, mDevConfigDiginReport.digin4, mDevConfigDiginReport.digIn4Config) : "---");

            // The spinner is rebuilt only when not blocked, the model offers at least one state
            // and a current state is set.
            if (!block && spinnerUserInput != null
                    && mDevConfigDiginReport.userInputStateList != null && mDevConfigDiginReport.userInputStateList.size() > 0
                    && mDevConfigDiginReport.stateUserInput != null) {
                // Stays 0 if stateUserInput is not in the list. The spinner then shows the first
                // position without sending a change request.
                int selectedPos = 0;
                int curPos = 0;
                String[] items = new String[mDevConfigDiginReport.userInputStateList.size()];
                for (DevCfgDiginReportModel.StateType value : mDevConfigDiginReport.userInputStateList) {
                    // Labels follow list order, so spinner position n maps back to
                    // userInputStateList.get(n) in the listener.
                    items[curPos] = getContext().getResources().getString(translStateType2ResId.get(value));

                    if (value.equals(mDevConfigDiginReport.stateUserInput)) {
                        selectedPos = curPos;
                    }
                    curPos++;
                }

                final ArrayAdapter<String> adapterUserInputStateList = new ArrayAdapter<>(this.getContext(), android.R.layout.simple_list_item_1, items);
                adapterUserInputStateList.setDropDownViewResource(eu.ralvara.app.R.layout.item_checklist_dropdown_item);
                spinnerUserInput.setAdapter(adapterUserInputStateList);

                if (selectedPos >= 0) {
                    // The listener is removed before the programmatic selection so that no change
                    // request is sent for it. For example, list [NO_SELECTION, OK, NOK] with
                    // current state NOK selects position 2.
                    spinnerUserInput.setOnItemSelectedListener(null); // disable on-item-listener here
                    spinnerUserInput.setSelection(selectedPos, false);
                }

                // The listener reads positions from this captured model, whose list built the
                // adapter. The comparison below uses the field instead, which holds whatever
                // report was set last.
                final DevCfgDiginReportModel model = mDevConfigDiginReport;
                spinnerUserInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (configReportChangeListener != null) {
                            // A request goes out only when the chosen state differs from the
                            // current report's state, so reselecting the shown state sends
                            // nothing. The enum values are compared by identity.
                            if (mDevConfigDiginReport != null && mDevConfigDiginReport.stateUserInput
                                    != model.userInputStateList.get(position)) {
                                // The chosen state is sent as its toString text.
                                configReportChangeListener.OnChangeReportValueReq(DeviceConfigReport.UserInputFields.GROUP_STATE_DIGIN, model.userInputStateList.get(position).toString());
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        } else {
            // With no report, the value texts are emptied and the spinner is left untouched.
            digin1.setText("");
            digin2.setText("");
            digin3.setText("");
            digin4.setText("");
        }
    }

    /**
     * Replaces the shown report and redraws at once, passing block on to updateUI.
     */
    public void updateData(DevCfgDiginReportModel report, boolean block) {
        this.mDevConfigDiginReport = report;
        updateUI(block);
    }

    /**
     * A null reading gives the mode text alone, true appends " : 1" and false appends " : 0".
     * Permanent mode is shown only for input 1; any other input number gets the not-available text
     * without a reading. A mode matching no branch returns an empty string. diginsConfig must not
     * be null, since equals is called on it; updateUI checks this before calling.
     */
    public String concatDiginString(int nummer, Boolean digin, DeviceConfigDigIn.DigIns diginsConfig) {
        String result = "";
        Integer i = null;
        if (digin != null) {
            i = digin ? 1 : 0;
        }
        if (diginsConfig.equals(DeviceConfigDigIn.DigIns.DEACTIVATED)) {
            result = i != null ? getResources().getString(R.string.devcfg_digin_disabled) + " : " + i : getResources().getString(R.string.devcfg_digin_disabled);
        }
        else if (diginsConfig.equals(DeviceConfigDigIn.DigIns.ACTIVATED)) {
            result = i != null ? getResources().getString(R.string.devcfg_digin_enabled) + " : " + i : getResources().getString(R.string.devcfg_digin_enabled);
        }
        else if (diginsConfig.equals(DeviceConfigDigIn.DigIns.DAUERBETRIEB)) {
            if (nummer == 1) {
                result = i != null ? getResources().getString(R.string.digin_permanent) + " : " + i : getResources().getString(R.string.digin_permanent);
            } else {
                result = getResources().getString(R.string.devcfg_tco_na);
            }
        }
        else if (diginsConfig.equals(DeviceConfigDigIn.DigIns.NOTHING)) {
            result = i != null ? getResources().getString(R.string.devcfg_tco_na) + " : " + i : getResources().getString(R.string.devcfg_tco_na);
        }
        return result;
    }

    /**
     * May be set at any time, because onItemSelected reads this field when a choice is made. While
     * it is null, choices send no request.
     */
    public void setConfigChangeReqListener(IDeviceConfigReportChangeReqListener configReportChangeListener) {
        this.configReportChangeListener = configReportChangeListener;
    }

}
