/*
 * Carries only the id string, fixed at construction; the same field serves whether a tour or a job
 * was cancelled.
 */
package eu.ralvara.app.event;

/**
 * A tour or job has been cancelled (status notification), with its id.
 */
public class TourOrJobCancelledEvent {

    private final String mJobId;

    public TourOrJobCancelledEvent(String jobId) {
        mJobId = jobId;
    }

    public String getJobId() {
        return mJobId;
    }
}
