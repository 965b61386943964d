package eu.ralvara.common.model.connect;

import eu.ralvara.common.model.OBU;

import java.io.Serializable;
import java.util.Date;

public class TempLogBLE implements Serializable {

    /**
     * Computed in int arithmetic: 8 * 3600 * 1000 = 28,800,000 ms, which still fits in an int. It
     * is non-final, so any assignment changes the fallback window for all later RequestParams.
     */
    public static long DEFAULT_TEMPLOG_INTERVAL_MS = 8 * 3600 * 1000; // get TempLog data for the last eight hours

    public enum TempLogState {

        UNKNOWN,
        NONE,
        DATA_REQUESTED,
        DATA_STARTED,
        DATA_RECEIVING,
        DATA_RECEIVED,
        ERROR,
        ERROR_REQUEST,
        ERROR_DATA_LEN,
        ERROR_SERVICE_NOT_ENABLED,
        ERROR_PIN_MISSING,
        ERROR_PIN_WRONG,
        TIMEOUT

    }

    private TempLogState state = null;
    private String hostname = null;
    private OBU.OBUType obu_type= null;
    private TempLogData data=null;

    public TempLogBLE (TempLogState state, String hostname, OBU.OBUType obu_type) {
        this.state = state;
        this.hostname = hostname;
        this.obu_type = obu_type;
    }

    public void update(TempLogState state) {
        this.state = state;
    }

    /**
     * Update the TempLogBLE object with the new TempLogState and a new TempLog container (or add to currently existing container)
     * @param state new state of TempLog container
     * @param mTemplogDataPart current part of TempLog data
     * @return null or a new RequestParams object in case more data needs to be requested (empty message)
     */
    public TempLogBLE.RequestParams update(TempLogBLE.TempLogState state, byte[] mTemplogDataPart) {
        // Only DATA_RECEIVED touches the data container. Any other state is just stored below.
        if(state == TempLogState.DATA_RECEIVED) {
            // A part is appended only while the existing container still expects more data.
            // Otherwise the part starts a new container and drops the old one.
            if (data != null && data.getMoreDataFlag()) {
                data.addMoreData(mTemplogDataPart);
            } else {
                data = new TempLogData(mTemplogDataPart);
            }
            // The flag is read again after adding the part, so it reflects the part just received.
            if(data != null && data.getMoreDataFlag()) {
                this.state = TempLogBLE.TempLogState.DATA_REQUESTED;

                // get the timestamp of the last system event and create a new TempLogBLE.RequestParams object for requesting the remaining data
                Long lastEventsTs = data.getLastEventTimestamp();
                // check if timestamp and request params are available - if not we cannot create a new TempLogBLE.RequestParams object
                if(lastEventsTs != null && requestParams != null) {
                    // The last event timestamp is in seconds and is scaled to ms, e.g. 1,700,000 s
                    // becomes 1,700,000,000 ms. The end of the original request is kept. If the
                    // new start is not before that end, the constructor falls back to end minus
                    // the default interval.
                    return new TempLogBLE.RequestParams(lastEventsTs * 1000, requestParams.getTimeEnd());
                } else {
                    // Without a timestamp or an earlier request(), there is nothing to continue
                    // from. The partial data is kept, but the state becomes ERROR.
                    this.state = TempLogBLE.TempLogState.ERROR;
                    return null;
                }
            }
        }
        this.state = state;
        return null;
    }

    private RequestParams requestParams=null;

    public void request(long timeStart, long timeEnd) {
        requestParams = new RequestParams(timeStart, timeEnd);
        state = TempLogState.DATA_REQUESTED;
        // Clearing the data means the next DATA_RECEIVED part starts a fresh container instead of
        // appending to an old one.
        resetTempLogData(TempLogState.DATA_REQUESTED);
    }
    public void resetConnection() {
        resetTempLogData(TempLogState.NONE);
    }
    public void resetTempLogData(TempLogState state) {
        this.data = null;
        this.state = state;
    }

    public TempLogBLE(TempLogBLE tempLog) {
        // A null source leaves every field null, including state.
        if(tempLog != null) {
            state = tempLog.getState();
            hostname = tempLog.getHostname();
            obu_type = tempLog.getObu_type();
            data =tempLog.getData() != null ? tempLog.getData().getCopy() : null;
            requestParams = tempLog.getRequestParams() != null ?
                        new RequestParams(tempLog.getRequestParams().getTimeStart(), tempLog.getRequestParams().getTimeEnd())
                        : null;
        }
    }
    public TempLogBLE getCopy() {
        return new TempLogBLE(this);
    }

    public TempLogState getState() {
        return state;
    }

    public String getHostname() {
        return hostname;
    }

    public OBU.OBUType getObu_type() {
        return obu_type;
    }

    public TempLogData getData() {
        return data;
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public static class RequestParams implements Serializable {
        private long timeStart = 0;
        private long timeEnd = 0;

        public RequestParams(long timeStart, long timeEnd) {
            long now = new Date().getTime();
            // Example: (0, 0) gives end = now and start = now - 28,800,000. An end that is not
            // after the start is replaced by now.
            this.timeEnd = timeEnd > 0 && timeEnd > timeStart ? timeEnd : now;
            this.timeStart = timeStart > 0 && this.timeEnd > timeStart ? timeStart : this.timeEnd - DEFAULT_TEMPLOG_INTERVAL_MS;
        }
        public long getTimeStart() {
            return timeStart;
        }
        public long getTimeEnd() {
            return timeEnd;
        }
        @Override
        public String toString() {
            // Whole seconds, truncated toward zero.
            long duration = (timeEnd - timeStart) / 1000;
            return "start:" + timeStart + " end:" + timeEnd + " duration: " + duration + "s";
        }
    }
}
