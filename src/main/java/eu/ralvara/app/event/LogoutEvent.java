/*
 * Event that holds only a success flag, set once in the constructor.
 */
package eu.ralvara.app.event;

/**
 * The result of a logout.
 */
public class LogoutEvent {

    private final boolean mSuccess;

    public LogoutEvent(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
