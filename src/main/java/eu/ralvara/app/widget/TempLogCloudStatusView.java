/*
 * Shows the progress of a cloud request for a temperature log. update reads the request state of
 * the log's interval. The requested, error and timeout states show the strip with a text; only the
 * requested state also shows a progress spinner. A null log, a null interval or any other state
 * hides the strip, and init calls update(null) so the strip starts hidden.
 */
package eu.ralvara.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.ralvara.app.R;
import eu.ralvara.common.model.templog.TempLog;
import eu.ralvara.common.model.templog.TempLogInterval;

public class TempLogCloudStatusView extends LinearLayout {

    private View mCloudStatusWrapper;
    private TextView current_cloud_status;
    private ProgressBar progress_cloud_status;

    /**
     * init is not called here, so the view fields stay null and update always returns false
     * without touching any view.
     */
    public TempLogCloudStatusView(Context context) {
        super(context);
    }

    public TempLogCloudStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TempLogCloudStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View viewWrapper = LayoutInflater.from(context).inflate(context.getResources().getLayout(R.layout.view_cloud_status), this);

        mCloudStatusWrapper = viewWrapper.findViewById(R.id.cloud_status_wrapper);
        current_cloud_status = viewWrapper.findViewById(R.id.current_cloud_status);
        progress_cloud_status = viewWrapper.findViewById(R.id.progress_cloud_status);
        update(null);
    }


    public boolean update(TempLog templog) {
        if(mCloudStatusWrapper!=null && current_cloud_status != null) {
            // CLOUD_SUCCESS is not in this list, so a finished request hides the strip instead of
            // showing a status.
            if (templog != null && templog.getInterval() != null && (
                    templog.getInterval().getReqState() == TempLogInterval.TempLogReqState.CLOUD_REQUESTED ||
                            templog.getInterval().getReqState() == TempLogInterval.TempLogReqState.CLOUD_ERROR ||
                            templog.getInterval().getReqState() == TempLogInterval.TempLogReqState.CLOUD_TIMEOUT)){

                mCloudStatusWrapper.setVisibility(VISIBLE);

                current_cloud_status.setText(getCloudStatusText2Display(templog));
                progress_cloud_status.setVisibility(getCloudProgressVisibility(templog));
                // The return value tells the caller whether the strip is now visible. It is false
                // when the strip is hidden or when the layout lacks the wrapper or text view.
                return true;

            } else {
                mCloudStatusWrapper.setVisibility(GONE);
            }
        }
        return false;
    }

    /**
     * Only a pending request gets a spinner. For example, CLOUD_TIMEOUT returns GONE, so the strip
     * shows the timeout text without progress.
     */
    private int getCloudProgressVisibility(TempLog templog) {
        if(templog.getInterval() != null && templog.getInterval().getReqState() != null)
        switch (templog.getInterval().getReqState()) {
            case CLOUD_REQUESTED:
                return VISIBLE;
        }
        return GONE;
    }

    private String getCloudStatusText2Display(TempLog templog) {
        if(templog.getInterval() != null && templog.getInterval().getReqState() != null)
        switch (templog.getInterval().getReqState()) {
            case CLOUD_REQUESTED:
                return getContext().getString(com.solmetor.lib_string_res.R.string.connect_request_state_requesting);
            case CLOUD_ERROR:
                return getContext().getString(com.solmetor.lib_string_res.R.string.connect_templog_state_data_error);
            case CLOUD_TIMEOUT:
                return getContext().getString(com.solmetor.lib_string_res.R.string.timeout);
            case CLOUD_SUCCESS:
                return getContext().getString(com.solmetor.lib_string_res.R.string.connect_templog_state_received);

        }
        // Used when the state is null or is not one of the listed cloud states.
        return "-";
    }
}
