/*
 * Event that reports a login result as a success flag plus a driver id string.
 */
package eu.ralvara.app.event;

/**
 * The result of a login: success, and the id of the logged-in driver (null on failure).
 */
public class LoginEvent {

    private final boolean mSuccess;
    private final String mDriverId;

    /**
     * The two values are stored independently, and nothing ties a false flag to a null id, so
     * check isSuccess first.
     */
    public LoginEvent(boolean success, String driverId) {
        mSuccess = success;
        mDriverId = driverId;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getDriverId() {
        return mDriverId;
    }
}
