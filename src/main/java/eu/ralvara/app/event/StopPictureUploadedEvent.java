/*
 * Event that holds the StopPictureResponse of an uploaded stop photo; the final field is set once
 * in the constructor and returned unchanged.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.StopPictureResponse;

/**
 * A stop photo has been uploaded.
 */
public class StopPictureUploadedEvent {

    private final StopPictureResponse mStopPictureResponse;

    public StopPictureUploadedEvent(StopPictureResponse stopPictureResponse) {
        mStopPictureResponse = stopPictureResponse;
    }

    public StopPictureResponse getStopPictureResponse() {
        return mStopPictureResponse;
    }
}
