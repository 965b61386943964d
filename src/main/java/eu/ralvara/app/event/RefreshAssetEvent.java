/*
 * Event that holds a refresh delay in seconds as an int; the constructor accepts any int,
 * including negative values.
 */
package eu.ralvara.app.event;

/**
 * Asks the asset screens to request their data again, after refreshDelay seconds (0: at once).
 */
public class RefreshAssetEvent {

    private final int mRefreshDelay;

    public RefreshAssetEvent(int refreshDelay) {
        mRefreshDelay = refreshDelay;
    }

    public int getRefreshDelay() {
        return mRefreshDelay;
    }
}
