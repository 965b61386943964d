/*
 * A contract for moving focus to one view of the log screen, for which PDF is the only view.
 */
package eu.ralvara.common.model.templog;

/**
 * Implemented by the temperature log screen: brings one of its views into focus.
 */
public interface TempLogFocusReqHandler {

    enum TempLogViews {
        PDF
    }

    void requestFocus(TempLogViews view, int assetIdx);
}
