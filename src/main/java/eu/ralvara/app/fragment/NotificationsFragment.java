/*
 * Shows the system notifications in a RecyclerView backed by NotificationsAdapter, whose list the
 * fragment replaces directly. Each onResume asks the service for the list. The answer arrives as
 * SysNotificationsEvent and replaces the adapter's list, and a NewSysNotificationEvent triggers a
 * fresh request instead of inserting the entry. Deleting removes the row locally first and then
 * sends a SYSNOTE_REQ delete action, without waiting for a reply.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.adapter.NotificationsAdapter;
import eu.ralvara.app.event.NewSysNotificationEvent;
import eu.ralvara.app.event.SysNotificationsEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.SystNotification;

/**
 * The system notifications of the driver; each can be deleted.
 */
public class NotificationsFragment extends EventBusFragment implements NotificationsAdapter.ClickListener {

    private static final String TAG = "notifications";

    private NotificationsAdapter mAdapter;

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    public static void show(FragmentManager fm) {
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment == null || !fragment.isVisible()) {
            // The container is replaced only when this screen is not visible, and an older copy is
            // popped from the back stack first.
            fm.popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fm.beginTransaction().replace(R.id.container, newInstance(), TAG).addToBackStack(TAG).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.notifications_recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new NotificationsAdapter(this, getActivity());
        list.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ServiceConnectedActivity) getActivity()).setDrawerIndicatorEnabled(false);
        // The list is requested on every resume, so returning to the screen shows the current
        // list.
        requestNotifications();
    }

    private void requestNotifications() {
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(new RequestData(RequestData.Type.SYS_NOTIFICATIONS, null)));
    }

    public void onEventMainThread(SysNotificationsEvent event) {
        // The whole list is swapped and redrawn, so it shows exactly what the service sent,
        // including any local removals.
        mAdapter.mSystemNotificationList = event.getSysNotifications().getNotifications();
        mAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(NewSysNotificationEvent event) {
        // The complete list is fetched again instead of adding only the new entry.
        requestNotifications();
    }

    /**
     * Removes the row at once and asks the service to delete the notification.
     */
    @Override
    public void onNotificationDeleteClicked(int position) {
        // a row that is being removed reports no position
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The item is removed from the adapter's list before notifying, so the item count matches
        // the removal animation. The removed object supplies the id for the delete request.
        SystNotification notification = mAdapter.mSystemNotificationList.remove(position);
        mAdapter.notifyItemRemoved(position);
        // The action carries the notification id and "delete"; the row is already gone whatever
        // the service does with the request.
        DriverAction da = new DriverAction(Common.getLoggedInDriverId(getActivity()), DriverAction.Type.SYSNOTE_REQ, notification.getUniqueId(), "delete", null);
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(da));
    }
}
