/*
 * Carries the task id and picture URL answered for an uploaded picture; with no constructor
 * arguments or setters, both stay null unless filled by serialization or reflection.
 */
package eu.ralvara.common.model;

import java.io.Serializable;

/**
 * Answer to an uploaded task picture: the task it belongs to and where the picture is stored.
 */
public class TaskPictureResponse implements Serializable {

    private String taskID;
    private String pictureURL;

    public String getTaskID() {
        return taskID;
    }

    public String getPictureURL() {
        return pictureURL;
    }
}
