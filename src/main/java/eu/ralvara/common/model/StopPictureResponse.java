/*
 * Holds the stop id and the stored picture location returned for one upload, read-only.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Answer to an uploaded stop picture: the stop it belongs to and where the picture is stored.
 */
public class StopPictureResponse implements Serializable {

    private String stopID;
    private String pictureURL;

    public String getStopID() {
        return stopID;
    }

    public String getPictureURL() {
        return pictureURL;
    }
}
