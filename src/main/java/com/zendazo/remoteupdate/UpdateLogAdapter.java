/*
 * Keeps log lines in an in-memory list and shows each one as a TextView row in a RecyclerView.
 * Lines are appended and cleared only on the main thread, so any thread can log. addLogItem and
 * clearLogItems post their changes through a Handler. The RecyclerView tracked between attach and
 * detach is scrolled to the newest line while IAutoScrollState reports auto-scroll as on.
 */
package com.zendazo.remoteupdate;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * This recycler view adapter implements a list of multiple log line items. It implements the
 * IUpdateLogGui interface and therefore another class logging to the IUpdateLogGui interface
 * will generate a log gui view here.
 */
public class UpdateLogAdapter extends RecyclerView.Adapter<UpdateLogAdapter.UpdateLogViewHolder>
                               implements IUpdateLogGui {

    public UpdateLogAdapter(IAutoScrollState autoScrollState){
        mAutoScrollState = autoScrollState;
    }

    @Override
    public UpdateLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The update_log_line layout root must be a TextView, since bind casts itemView to it.
        View view = layoutInflater.inflate(R.layout.update_log_line, parent, false);
        return new UpdateLogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UpdateLogViewHolder userViewHolder, int position) {
        String strLogData = mEntries.get(position);
        userViewHolder.bind(strLogData);
    }

    @Override
    public int getItemCount() {
        return mEntries.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    public class UpdateLogViewHolder extends RecyclerView.ViewHolder{
        public UpdateLogViewHolder(View itemView) {
            super(itemView);
        }
        public void bind(String strLogData) {
            TextView tvLogLine = (TextView)itemView;
            tvLogLine.setText(strLogData);
        }
    }

    // IUpdateLogGui interface clients - implementing a thread safe interface:

    @Override
    public void addLogItem(final String strLogLine) {
        // The list change and the notify both run inside the posted Runnable, so mEntries is
        // touched only on the handler's thread and stays in step with what the RecyclerView was
        // told.
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mEntries.add(strLogLine);
                int intSize = mEntries.size();
                if(intSize > 0)
                    notifyItemInserted(intSize - 1);

                if(mRecyclerView != null && mAutoScrollState.IsAutoScrollActivated()){
                    // The scroll is posted as a separate message, so it runs after the queued
                    // insertion and targets the last index at that moment.
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.smoothScrollToPosition(getItemCount() - 1);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void clearLogItems() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mEntries.clear();
                notifyDataSetChanged();
            }
        });
    }

    // attributes:
    private ArrayList<String>   mEntries = new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so the
     * adapter must be created on the main thread for the posts to run there.
     */
    private Handler             mMainThreadHandler = new Handler();
    private RecyclerView        mRecyclerView = null;
    private IAutoScrollState    mAutoScrollState;
}
