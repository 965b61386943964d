/*
 * Carries the upload's TaskPictureResponse: the reference is set once in the constructor, is not
 * checked for null, and is returned unchanged by the getter.
 */
package eu.ralvara.app.event;

import eu.ralvara.common.model.TaskPictureResponse;

/**
 * A task photo has been uploaded.
 */
public class TaskPictureUploadedEvent {

    private final TaskPictureResponse mTaskPictureResponse;

    public TaskPictureUploadedEvent(TaskPictureResponse taskPictureResponse) {
        mTaskPictureResponse = taskPictureResponse;
    }

    public TaskPictureResponse getTaskPictureResponse() {
        return mTaskPictureResponse;
    }
}
