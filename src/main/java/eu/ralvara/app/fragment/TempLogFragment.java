/*
 * Requests the temperature log through the hosting activity on every resume and on every
 * TempLogUpdateEvent; the answer comes back as a TempLogEvent. Each log always refreshes the
 * interval and status views. The result views are filled only while mUpdatePending is set, and
 * only from the BLE or cloud data that match the request state. The fragment also serves two roles
 * for its child views: it is the results listener of the interval view, forwarding filtered
 * results to the matching result view, and the focus handler of the result views, scrolling to
 * their PDF view.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.TempLogEvent;
import eu.ralvara.app.event.TempLogUpdateEvent;
import eu.ralvara.app.helper.BleTempLogUiHelper;
import eu.ralvara.app.helper.BleViewHelper;
import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.ConfigHelper;
import eu.ralvara.app.widget.BleStatusView;
import eu.ralvara.app.widget.TempLogBleResultView;
import eu.ralvara.app.widget.TempLogCloudResultView;
import eu.ralvara.app.widget.TempLogCloudStatusView;
import eu.ralvara.app.widget.TempLogCreatePDFView;
import eu.ralvara.app.widget.TempLogIntervalView;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.BaseAsset;
import eu.ralvara.common.model.FleetDev;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.TemperatureAsset;
import eu.ralvara.common.model.TemperatureLog;
import eu.ralvara.common.model.TemperatureLogEntry;
import eu.ralvara.common.model.TemperatureLogFilter;
import eu.ralvara.common.model.connect.BleData;
import eu.ralvara.common.model.connect.TempLogBLE;
import eu.ralvara.common.model.connect.TempLogConfig;
import eu.ralvara.common.model.connect.TempLogEntry;
import eu.ralvara.common.model.templog.TempLog;
import eu.ralvara.common.model.templog.TempLogFocusReqHandler;
import eu.ralvara.common.model.templog.TempLogInterval;
import eu.ralvara.common.model.templog.TempLogResultsListener;

import java.util.ArrayList;

/**
 * The temperature log of one temperature asset, opened from the temperature view: the interval
 * view sends the request (over BLE or to the cloud), the status views follow it, and the results
 * come into the BLE result view or into one cloud result view per asset of the log, each with its
 * PDF view. The log (TempLog) is fetched on start and whenever the service reports a change.
 */
public class TempLogFragment extends EventBusFragment implements TempLogResultsListener, TempLogFocusReqHandler {

    private String mAssetName;
    private String mAssetId;
    private String mObuSerialNumber;
    private TemperatureAsset.AssetConnectionType mConnType;
    private String mBtAddress;
    private boolean mIsWithinDetailHistoryTimeRange;
    private boolean mIsBleSearchActive;

    /**
     * Set in onCreateView. The two cloud arrays are index-aligned: result view i feeds PDF view i
     * and shows the entries of asset i of the cloud log.
     */
    private ScrollView mScrollView;
    private TempLogIntervalView mIntervalView;
    private BleStatusView mBleStatusView;
    private TempLogCloudStatusView mCloudStatusView;
    private TempLogBleResultView mBleResultView;
    private TempLogCreatePDFView mBlePDFView;
    private TempLogCloudResultView[] mCloudResultViews;
    private TempLogCreatePDFView[] mCloudPDFViews;

    /**
     * Null until the first TempLogEvent. requestFocus reads it to choose between the BLE and the
     * cloud PDF view.
     */
    private TempLog mTempLog;
    /**
     * Results are shown when the log comes after a change the service reported, so the results of
     * a request made earlier (maybe for another asset) do not show when the screen opens.
     */
    private boolean mUpdatePending = false;

    /**
     * Packs every parameter into the arguments; onCreate unpacks the ones this fragment uses.
     */
    public static TempLogFragment newInstance(BaseAsset.AssetType assetType, String assetName, String assetId, int dataIndex,
                                              String obuSerialNumber, TemperatureAsset.AssetConnectionType connType, String btAddress,
                                              boolean isWithinDetailHistoryTimeRange, boolean isBleSearchActive) {
        TempLogFragment fragment = new TempLogFragment();
        Bundle args = new Bundle();
        args.putSerializable("assetType", assetType);
        args.putString("assetName", assetName);
        args.putString("assetId", assetId);
        args.putInt("dataIndex", dataIndex);
        args.putString("obuSerialNumber", obuSerialNumber);
        args.putSerializable("connType", connType);
        args.putString("btAddress", btAddress);
        args.putBoolean("isWithinDetailHistoryTimeRange", isWithinDetailHistoryTimeRange);
        args.putBoolean("isBleSearchActive", isBleSearchActive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mAssetName = args.getString("assetName");
        mAssetId = args.getString("assetId");
        mObuSerialNumber = args.getString("obuSerialNumber");
        mConnType = (TemperatureAsset.AssetConnectionType) args.getSerializable("connType");
        mBtAddress = args.getString("btAddress");
        mIsWithinDetailHistoryTimeRange = args.getBoolean("isWithinDetailHistoryTimeRange");
        mIsBleSearchActive = args.getBoolean("isBleSearchActive");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_templog, container, false);
        mScrollView = view.findViewById(R.id.scrollview);
        mIntervalView = view.findViewById(R.id.temp_log_interval_view);
        mBleStatusView = view.findViewById(R.id.ble_state_view);
        mCloudStatusView = view.findViewById(R.id.cloud_state_view);
        mBleResultView = view.findViewById(R.id.temp_log_result_view);
        mBlePDFView = view.findViewById(R.id.temp_log_create_pdf_view);
        // The layout fixes exactly two cloud slots. onEventMainThread only visits cloud log
        // indices below this length, 0 and 1.
        mCloudResultViews = new TempLogCloudResultView[]{view.findViewById(R.id.temp_log_cloud_result_view1), view.findViewById(R.id.temp_log_cloud_result_view2)};
        mCloudPDFViews = new TempLogCreatePDFView[]{view.findViewById(R.id.temp_log_create_pdf_view1), view.findViewById(R.id.temp_log_create_pdf_view2)};

        // Cloud data exists only for assets whose latest data reach the server; BLE needs the
        // BLE data connection and a running device search.
        ConfigHelper configHelper = new ConfigHelper(Application.getInstance().getDriver());
        // The BLE flag is computed once per view creation, from the driver's configuration at that
        // moment and the search state passed to newInstance.
        mIntervalView.initAsset(mAssetId, mBtAddress, mConnType, mIsWithinDetailHistoryTimeRange,
                configHelper.isBleDataConnectionEnabled() && mIsBleSearchActive, false);
        // Requests made in the interval view come back through OnUpdateFilteredResults,
        // OnUpdateFilteredResultsCloud and clearResults below.
        mIntervalView.setTempLogResultsListener(this);

        // Each result view hands its data to its own PDF view and asks this fragment to scroll
        // when it wants focus.
        mBleResultView.setPDFDataListener(mBlePDFView);
        mBleResultView.setFocusReqHandler(this);
        for (int i = 0; i < mCloudResultViews.length; i++) {
            mCloudResultViews[i].initAsset(mAssetId, mAssetName, mObuSerialNumber);
            mCloudResultViews[i].setPDFDataListener(mCloudPDFViews[i]);
            mCloudResultViews[i].setFocusReqHandler(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Common.updateActionbarTitle(getActivity(), getString(com.solmetor.lib_string_res.R.string.temperature_log) + " " + (mAssetName != null ? mAssetName : ""));
        // Every resume fetches the log again without setting mUpdatePending, so opening the screen
        // only refreshes the interval and status views.
        requestTempLog();
    }

    private void requestTempLog() {
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(
                new RequestData(RequestData.Type.BLE_DATA_REQ, BleData.DataReqType.TEMPLOG.toString())));
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(TempLogUpdateEvent event) {
        // The flag is set before the request so that the answering TempLogEvent also fills the
        // result views.
        mUpdatePending = true;
        requestTempLog();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(TempLogEvent event) {
        // The interval and status views refresh on every log, whether an update is pending or not.
        mTempLog = event.getTempLog();
        mIntervalView.updateData(mTempLog.getInterval());
        mBleStatusView.update(mTempLog);
        mCloudStatusView.update(mTempLog);

        // A log without an interval returns before clearing the flag, so the next log that has an
        // interval still shows its results.
        if (!mUpdatePending || mTempLog.getInterval() == null) {
            return;
        }
        // The flag is cleared before the state is checked. A log that is in neither success state,
        // or whose data is missing, uses up the pending update and shows nothing.
        mUpdatePending = false;
        if (mTempLog.getInterval().getReqState() == TempLogInterval.TempLogReqState.CLOUD_SUCCESS && mTempLog.getTemperatureLog() != null) {
            TemperatureLog log = mTempLog.getTemperatureLog();
            for (int i = 0; i < mCloudResultViews.length; i++) {
                // Only assets with entries get a filter and an update. For example, a log with
                // entries for index 0 only refreshes the first cloud view and leaves the second as
                // it was.
                if (log.getLogEntries(i) != null) {
                    OnUpdateFilteredResultsCloud(log, i, createFilter(log.getLogEntries(i)), log);
                }
            }
        } else if (mTempLog.getInterval().getReqState() == TempLogInterval.TempLogReqState.BLE_SUCCESS
                && mTempLog.getBleData() != null && mTempLog.getBleData().getTempLog() != null) {
            BleData bleData = mTempLog.getBleData();
            // The selection is every channel that has a valid value anywhere in the log. The
            // current time serves as the filter id, and configs are passed as null.
            boolean[] sensors = getSensorsWithValues(bleData.getTempLog());
            OnUpdateFilteredResults(System.currentTimeMillis(), sensors, BleTempLogUiHelper.applyFilter(bleData.getTempLog(), 0, sensors),
                    null, bleData.getConnectedDevice(), mObuSerialNumber);
        }
    }

    /**
     * The columns of the cloud log: every temperature, set point and door that has a value in one
     * of the entries.
     */
    private static TemperatureLogFilter createFilter(ArrayList<TemperatureLogEntry> entries) {
        // Works in two passes. The first pass finds the widest array of each kind across all
        // entries, so the flag arrays fit any entry. The second pass marks an index where any
        // entry has a non-null value there. Example: temperatures {5, null} and {null, null, 7}
        // give length 3 and flags {true, null, true}; unmarked slots stay null, not false.
        int temperatures = 0, setpoints = 0, doors = 0;
        for (TemperatureLogEntry entry : entries) {
            temperatures = Math.max(temperatures, entry.getTemperatures() != null ? entry.getTemperatures().length : 0);
            setpoints = Math.max(setpoints, entry.getSetpoints() != null ? entry.getSetpoints().length : 0);
            doors = Math.max(doors, entry.getDoorOpenStates() != null ? entry.getDoorOpenStates().length : 0);
        }
        Boolean[] temperatureEnabled = new Boolean[temperatures];
        Boolean[] setpointEnabled = new Boolean[setpoints];
        Boolean[] doorEnabled = new Boolean[doors];
        for (TemperatureLogEntry entry : entries) {
            markValues(temperatureEnabled, entry.getTemperatures());
            markValues(setpointEnabled, entry.getSetpoints());
            markValues(doorEnabled, entry.getDoorOpenStates());
        }
        return new TemperatureLogFilter(temperatureEnabled, setpointEnabled, doorEnabled);
    }

    /**
     * Only ever sets true. A values array shorter than enabled leaves the remaining slots
     * untouched. It always fits, because createFilter sized enabled to the longest values array of
     * that kind.
     */
    private static void markValues(Boolean[] enabled, Object[] values) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] != null) {
                    enabled[i] = true;
                }
            }
        }
    }

    /**
     * The eight BLE channels, selected where a record has a valid value (state 1).
     */
    private static boolean[] getSensorsWithValues(TempLogBLE bleLog) {
        // Each channel is or-ed across records, so one valid record is enough to select it.
        // Example: states {1, 0, 1} in one record and {0, 1} in another select channels 0, 1 and
        // 2. States beyond index 7 are ignored by the bound on i.
        boolean[] sensors = new boolean[8];
        if (bleLog.getData() != null) {
            for (TempLogEntry entry : bleLog.getData().getEntries()) {
                if (entry.getStates() != null) {
                    for (int i = 0; i < entry.getStates().length && i < sensors.length; i++) {
                        sensors[i] |= entry.getStates()[i] == 1;
                    }
                }
            }
        }
        return sensors;
    }

    @Override
    public void OnUpdateFilteredResults(long filterId, boolean[] sensorsSelected, ArrayList<TempLogEntry> filteredEntries,
                                        ArrayList<TempLogConfig> configs, FleetDev connectedDevice, String connectedSerialNumber) {
        // Passed through unchanged. Both the interval view and onEventMainThread reach the BLE
        // result view this way.
        mBleResultView.OnUpdateFilteredResults(filterId, sensorsSelected, filteredEntries, configs, connectedDevice, connectedSerialNumber);
    }

    @Override
    public void OnUpdateFilteredResultsCloud(TemperatureLog temperatureLog, Integer assetIdx, TemperatureLogFilter filter,
                                             TemperatureLog filteredTemperatureLog) {
        // assetIdx indexes the slot directly, so it must be 0 or 1, matching the arrays built in
        // onCreateView.
        mCloudResultViews[assetIdx].OnUpdateFilteredResultsCloud(temperatureLog, assetIdx, filter, filteredTemperatureLog);
    }

    /**
     * A new request drops the results shown, BLE and cloud.
     */
    @Override
    public void clearResults() {
        mBleResultView.clearResults();
        for (TempLogCloudResultView view : mCloudResultViews) {
            view.clearResults();
        }
    }

    /**
     * Scrolls to the PDF view that belongs to the result view asking: the BLE one while the log
     * is a BLE log, else the one of the cloud asset.
     */
    @Override
    public void requestFocus(TempLogViews view, int assetIdx) {
        if (view == TempLogViews.PDF) {
            // The cloud PDF view is looked up only when the last log has no BLE state. The scroll
            // is posted to the view's message queue, so it runs after the current event has been
            // handled rather than immediately.
            final View pdfView = BleViewHelper.tempLogHasBleState(mTempLog) ? mBlePDFView : mCloudPDFViews[assetIdx];
            mScrollView.post(() -> mScrollView.smoothScrollTo(0, pdfView.getTop()));
        }
    }
}
