/*
 * Builds a menu of the current driver's tasks, one tile per task, where tapping a tile opens that
 * task's screen in the main container. generateActions turns the driver's tasks into Action
 * entries when the adapter is created and again on invalidate. onBindViewHolder draws an Action
 * that has a title as an enabled tile, and one without a title as an empty tile in the disabled
 * colour with no click.
 */
package eu.ralvara.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.fragment.DriverTaskFragment;
import eu.ralvara.app.helper.ConfigHelper;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter to display driver tasks in a RecyclerView.
 */
public class DriverTaskAdapter extends RecyclerView.Adapter<DriverTaskAdapter.ViewHolder> {

    private FragmentActivity mActivity;
    /**
     * Rebuilt from scratch by generateActions; each position maps to one entry.
     */
    private List<Action>mActions;

    public DriverTaskAdapter(FragmentActivity activity) {
        this.mActivity = activity;
        generateActions();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drivertask_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Action action = mActions.get(position);
        if (action.title != null) {
            holder.mTitleView.setText(action.title);
            holder.mIconView.setVisibility(View.VISIBLE);
            holder.mIconView.setImageResource(action.iconRes);
            // A listener is attached only when the entry has a runnable; otherwise any listener
            // left on a recycled holder is cleared.
            holder.itemView.setOnClickListener(action.action!=null ? v -> action.action.run() : null);
            setCardViewAwareBackgroundColor(holder.mButtonView, mActivity.getResources().getColor(R.color.bg_level_2));
        } else {
            holder.mTitleView.setText("");
            holder.mIconView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            setCardViewAwareBackgroundColor(holder.mButtonView, mActivity.getResources().getColor(R.color.bg_lvl_2_disabled));
        }
    }

    /**
     * CardView draws its own rounded background, so its colour is set through
     * setCardBackgroundColor; setBackgroundColor on a card would replace that drawable.
     */
    private void setCardViewAwareBackgroundColor(View view, int color) {
        if (view instanceof CardView) {
            ((CardView) view).setCardBackgroundColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }

    @Override
    public int getItemCount() {
        return mActions.size();
    }

    /**
     * Rebuild the menu entries from drivers profile and fire a notification
     */
    public void invalidate() {
        // Rebuilds the list before notifying, so the row count matches the driver's current tasks.
        generateActions();
        notifyDataSetChanged();
    }

    /**
     * Generate actions for menu based on driver profile.
     */
    private void generateActions() {
        final Driver driver = Application.getInstance().getDriver();
        ConfigHelper cfghelper = new ConfigHelper(driver);

        cfghelper.isDemoToggleEnabled();
        // Populate list
        mActions = new ArrayList<>();
        // When the driver has no task list, the menu stays empty and getItemCount returns 0.
        if (driver.getTasks() != null) {
            for (final Task task : driver.getTasks()) {
                // Falls back to the generic tasks icon when the task has none of its own.
                int iconRes = R.drawable.ic_drawer_tasks;
                if (task.getIconRes() != null) {
                    iconRes = task.getIconRes();
                }
                // A task's highlight name takes precedence over its plain name as the tile text.
                String sMenuItemText = task.getTaskHighlightName() != null ? task.getTaskHighlightName() : task.getName();
                mActions.add(new Action(sMenuItemText, iconRes, () ->
                {
                    // Each tap pushes a "driver-task" back-stack entry, so back returns to this
                    // menu.
                    mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, DriverTaskFragment.newInstance(task), "driver-task").addToBackStack("driver-task").commit();
                }));
            }
        }
    }


    /**
     * Menu entry made of a label, an icon resource and the runnable to run on tap; a null label
     * marks the entry as disabled when bound.
     */
    public static class Action {

        public String title;
        public int iconRes;
        public Runnable action;

        public Action(String title, int iconRes, Runnable action) {
            this.title = title;
            this.iconRes = iconRes;
            this.action = action;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mButtonView;
        public TextView mTitleView;
        public ImageView mIconView;

        public ViewHolder(View holder) {
            super(holder);
            mButtonView = holder.findViewById(R.id.action_button);
            mTitleView = (TextView) holder.findViewById(android.R.id.text1);
            mIconView = (ImageView) holder.findViewById(android.R.id.icon);
        }
    }
}
