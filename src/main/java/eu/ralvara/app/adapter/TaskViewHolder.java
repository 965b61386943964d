package eu.ralvara.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.R;
import eu.ralvara.common.model.Task;
import eu.ralvara.common.model.Tour;
import eu.ralvara.common.model.TourStop;

import java.util.List;

/**
 * Builds the row of one task (layout item_task): a header with the task name that opens and
 * closes the details, the details and the problem part. The row's tag is the task's unique id.
 * Smallest working form: the checklists and the task buttons are not built here yet.
 */
public class TaskViewHolder {

    /**
     * Implemented by the fragment that shows the rows.
     */
    public interface IFragmentCallBack {
        Fragment getParentFragment4Task();
    }

    private final View mView;
    private final View mHeaderView;
    private final View mDetailsView;

    /**
     * tasks: the other tasks of the stop or driver; tour and stop are null for a driver's task.
     * The three arguments after focusedChecklistItemId are not used yet (both callers pass false,
     * null, false).
     */
    public TaskViewHolder(List<Task> tasks, ViewGroup parent, Task task, Tour tour, TourStop stop,
                          boolean editable, boolean detailsExpanded, boolean problemExpanded,
                          String focusedChecklistItemId, boolean unused1, Object unused2, boolean unused3) {
        this(tasks, parent, task, tour, stop, editable, detailsExpanded, problemExpanded,
                focusedChecklistItemId, unused1, unused2, unused3, null);
    }

    public TaskViewHolder(List<Task> tasks, ViewGroup parent, Task task, Tour tour, TourStop stop,
                          boolean editable, boolean detailsExpanded, boolean problemExpanded,
                          String focusedChecklistItemId, boolean unused1, Object unused2, boolean unused3,
                          IFragmentCallBack fragmentCallBack) {
        mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false);
        mView.setTag(task.getUniqueId());

        ((TextView) mView.findViewById(R.id.title)).setText(task.getName());
        mHeaderView = mView.findViewById(R.id.header);
        mDetailsView = mView.findViewById(R.id.details);
        mView.findViewById(R.id.problem_content).setVisibility(problemExpanded ? View.VISIBLE : View.GONE);
        // the problem photos, shown once one is uploaded
        RecyclerView photos = (RecyclerView) mView.findViewById(R.id.photos);
        photos.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
        photos.setAdapter(new ProblemPhotoAdapter());

        mHeaderView.setOnClickListener(v -> {
            if (mDetailsView.getVisibility() == View.VISIBLE) {
                collapse();
            } else {
                expand();
            }
        });

        if (detailsExpanded) {
            expand();
        } else {
            collapse();
        }
    }

    public View getView() {
        return mView;
    }

    public void expand() {
        mDetailsView.setVisibility(View.VISIBLE);
    }

    public void collapse() {
        mDetailsView.setVisibility(View.GONE);
    }

    /**
     * A replaced row no longer reacts to the user.
     */
    public void deactivate() {
        mHeaderView.setOnClickListener(null);
    }
}
