/*
 * Event that holds the id of the acknowledged request as an int, set once in the constructor.
 */
package eu.ralvara.app.event;

/**
 * The proxy service has acknowledged a request.
 */
public class RequestACKEvent {

    private final int mRequestId;

    public RequestACKEvent(int requestId) {
        mRequestId = requestId;
    }

    public int getRequestId() {
        return mRequestId;
    }
}
