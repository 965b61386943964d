/*
 * Keeps a self-rescheduling Runnable going between onResume and onPause. Each run redraws through
 * Common.populateWorkstateTimer and posts itself again on the fragment's view, and onPause removes
 * it, so the chain runs only while the fragment is in front. A DriverUpdatedEvent redraws at once,
 * between two ticks.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.ralvara.app.R;
import eu.ralvara.app.event.DriverUpdatedEvent;
import eu.ralvara.app.helper.Common;

/**
 * The dashboard's work-state box: the current work state with the time spent in it as a timer.
 * It is redrawn when the driver data changes and every few seconds while shown, as the time goes
 * on between two updates. Its views are not clickable, so a click reaches the dashboard's box.
 */
public class WorkStateFragment extends EventBusFragment {

    /**
     * 10 000 ms, so the timer text is redrawn at least every ten seconds.
     */
    private static final long UPDATE_INTERVAL_MS = 10000;

    private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            updateUI();
            // Without a view, once it is destroyed or not yet created, the chain ends instead of
            // posting again.
            if (getView() != null) {
                getView().postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_workstate, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs once right away, which draws the current time and starts the chain.
        mUpdateRunnable.run();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getView() != null) {
            // removeCallbacks drops every pending post of the runnable, which ends the chain until
            // the next resume.
            getView().removeCallbacks(mUpdateRunnable);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DriverUpdatedEvent driverUpdatedEvent) {
        updateUI();
    }

    private void updateUI() {
        if (getView() != null) {
            // The root view is cast to ViewGroup, so the layout's root must be one.
            Common.populateWorkstateTimer((ViewGroup) getView());
        }
    }
}
