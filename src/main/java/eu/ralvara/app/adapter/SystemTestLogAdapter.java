/*
 * Keeps the log lines in one list that grows until it is cleared. It remembers the RecyclerView it
 * is attached to, so adding lines can scroll to the end.
 */
package eu.ralvara.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.R;

import java.util.ArrayList;

/**
 * The lines of the system test log, oldest first. With autoscroll on, the list scrolls to the
 * newest line whenever lines are added.
 */
public class SystemTestLogAdapter extends RecyclerView.Adapter<SystemTestLogAdapter.LogLineViewHolder> {

    private final ArrayList<String> mLogEntries = new ArrayList<>();
    private boolean mAutoScroll = true;
    private RecyclerView mRecyclerView;

    /**
     * Takes effect from the next addLogItems; it does not scroll by itself.
     */
    public void setAutoScrollState(boolean autoScroll) {
        mAutoScroll = autoScroll;
    }

    /**
     * Returns the list the adapter itself uses, not a copy. A caller that changes it must call
     * notifyDataSetChanged.
     */
    public ArrayList<String> getLogEntries() {
        return mLogEntries;
    }

    public void addLogItems(ArrayList<String> lines) {
        // Null or empty input does nothing, not even a refresh or a scroll. Otherwise every row is
        // refreshed; for example, after adding 3 lines to 10, the list scrolls to position 12.
        if (lines != null && lines.size() > 0) {
            mLogEntries.addAll(lines);
            notifyDataSetChanged();
            if (mAutoScroll && mRecyclerView != null) {
                mRecyclerView.scrollToPosition(mLogEntries.size() - 1);
            }
        }
    }

    public void clearLogItems() {
        mLogEntries.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The view is held only while the adapter is attached. It is cleared on detach, so
        // addLogItems skips the scroll when no view is attached.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    @Override
    public LogLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_systest_logline, parent, false);
        return new LogLineViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LogLineViewHolder holder, int position) {
        holder.line.setText(mLogEntries.get(position));
    }

    @Override
    public int getItemCount() {
        return mLogEntries.size();
    }

    static class LogLineViewHolder extends RecyclerView.ViewHolder {
        TextView line;

        LogLineViewHolder(View itemView) {
            super(itemView);
            // The inflated root itself is the TextView, so view_systest_logline must have a
            // TextView as its root.
            line = (TextView) itemView;
        }
    }
}
