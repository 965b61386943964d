/*
 * Lists system notifications from the public mSystemNotificationList, which callers assign
 * directly and must follow with a notify call, because the adapter has no setter. Each row shows
 * the title, a formatted timestamp, the message, an icon chosen from the notification's type and
 * state, and a state bar coloured by whether the notification is active. The delete icon reports
 * the row's adapter position to the ClickListener, which does the actual removal.
 */
package eu.ralvara.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import eu.ralvara.app.R;
import eu.ralvara.app.helper.NotificationsHelper;
import eu.ralvara.common.model.SystNotification;

import java.util.ArrayList;
import java.util.Date;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.NotifViewHolder> {

    private ClickListener listener;
    private Context mContext;
    public ArrayList<SystNotification> mSystemNotificationList;

    public NotificationsAdapter(ClickListener listener, Context context) {
        this.listener = listener;
        mContext = context;
    }

    @Override
    public NotificationsAdapter.NotifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
        return new NotifViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(NotifViewHolder holder, int position) {

        // getItemCount reports 0 for a null list, so this guard only keeps a bind from reading a
        // missing list.
        if (mSystemNotificationList == null) return;


        final SystNotification n = mSystemNotificationList.get(position);

        holder.title.setText(n.getTitle());

        Date ts = n.getTimestamp();

        // Date formatting is left to NotificationsHelper, which is handed the context.
        holder.timestamp.setText(NotificationsHelper.dateToString(ts, mContext));
        holder.text.setText(n.getMessage());

        // state 1 marks an active notification
        switch (n.getType()) {
            // Temperature icons are set as plain resources, with an active variant for state 1.
            case 4: // temperature notification
                if (n.getState() == 1){
                    holder.type.setBackgroundResource(R.drawable.ic_actionbar_temp_notification_active);
                }else{
                    holder.type.setBackgroundResource(R.drawable.ic_actionbar_temp_notification);
                }
                break;
            case 1: // tour notification
                if (n.getState() == 1){
                    // Above API 23 the themed Resources.getDrawable(id, theme) loads the icon. On
                    // API 23 and below VectorDrawableCompat loads it instead.
                    if (Build.VERSION.SDK_INT>23){
                        Drawable drawableCompat = mContext.getResources().getDrawable(R.drawable.ic_actionbar_tour_active, mContext.getTheme());
                        holder.type.setBackground(drawableCompat);
                    }else{
                        VectorDrawableCompat drawableCompat = VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_actionbar_tour_active, mContext.getTheme());
                        holder.type.setBackground(drawableCompat);
                    }
                }else{
                    holder.type.setBackgroundResource(R.drawable.ic_actionbar_tour);
                }
                break;
            // Every other type value gets the generic notification icon, again in an active and an
            // inactive variant, and both are loaded through the same API-level split.
            default:
                if (n.getState() == 1) {
                    if (Build.VERSION.SDK_INT>23){
                        Drawable drawableCompat = mContext.getResources().getDrawable(R.drawable.ic_actionbar_notifications_active, mContext.getTheme());
                        holder.type.setBackground(drawableCompat);
                    }else{
                        VectorDrawableCompat drawableCompat = VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_actionbar_notifications_active, mContext.getTheme());
                        holder.type.setBackground(drawableCompat);
                    }
                } else {
                    if (Build.VERSION.SDK_INT>23){
                        Drawable drawableCompat = mContext.getResources().getDrawable(R.drawable.ic_actionbar_notifications, mContext.getTheme());
                        holder.type.setBackground(drawableCompat);
                    }else {
                        VectorDrawableCompat drawableCompat = VectorDrawableCompat.create(mContext.getResources(), R.drawable.ic_actionbar_notifications, mContext.getTheme());
                        holder.type.setBackground(drawableCompat);
                    }
                }
        }

        // The bar uses the compulsory colour for state 1 and dark grey for every other state,
        // matching the icon choice above.
        if (n.getState() == 1) {
            holder.state.setBackgroundColor(mContext.getResources().getColor(R.color.content_compulsory));
        } else {
            holder.state.setBackgroundColor(mContext.getResources().getColor(R.color.content_darkgrey));
        }
    }

    @Override
    public int getItemCount() {
        if (mSystemNotificationList != null) {
            return mSystemNotificationList.size();
        }
        return 0;
    }

    public interface ClickListener {
        public void onNotificationDeleteClicked(int position);
    }

    public class NotifViewHolder extends RecyclerView.ViewHolder {

        View state;
        TextView title;
        TextView timestamp;
        ImageView type;
        ImageView delete;
        TextView text;

        /**
         * The listener is captured once per holder, so each row reports to the listener that was
         * passed when its holder was created.
         */
        public NotifViewHolder(View v, final ClickListener listener) {
            super(v);

            state = v.findViewById(R.id.state_bar);
            title = (TextView) v.findViewById(R.id.title);
            type = (ImageView) v.findViewById(R.id.type);
            timestamp = (TextView) v.findViewById(R.id.timestamp);
            delete = (ImageView) v.findViewById(R.id.delete);
            text = (TextView) v.findViewById(R.id.text);

            // getAdapterPosition() is read at tap time, so the reported index follows later
            // inserts and removals. It is RecyclerView.NO_POSITION (-1) while the holder is not
            // bound to a position.
            delete.setOnClickListener((view) -> listener.onNotificationDeleteClicked(getAdapterPosition()));
        }
    }
}
