/*
 * Binds a checklist item whose value is a photo location, and lets the user ask for a new task
 * picture through the EventBus. onBind shows the photo, loaded by Picasso, when the value is
 * non-empty and hides it otherwise. This class never writes the item's value itself; it only shows
 * the value the item already holds.
 */
package eu.ralvara.app.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.R;
import eu.ralvara.app.event.RequestTakeTaskPictureEvent;
import eu.ralvara.common.model.ChecklistItem;

/**
 * Checklist row for a photo: shows the photo the item's value points to, and asks the screen for
 * a photo of the task (RequestTakeTaskPictureEvent; the screen runs the camera and sends it).
 */
class ChecklistItemPhotoViewHolder extends ChecklistAdapter.ChecklistItemViewHolder {
    private final ImageView photo;
    private final TextView asteriskTextView;
    private final TextView label;
    private final View add_new_photo;

    public ChecklistItemPhotoViewHolder(View view, ChecklistAdapter.OnValuesChangedListener listener,
                                        ChecklistAdapter adapter) {
        super(view, listener, adapter);
        photo = view.findViewById(R.id.photo);
        asteriskTextView = view.findViewById(R.id.asterisk);
        label = view.findViewById(R.id.label);
        add_new_photo = view.findViewById(R.id.add_new_photo);
    }

    @Override
    public void onBind(ChecklistItem ci, boolean enabled, boolean focus) {
        asteriskTextView.setVisibility(ci.isCompulsory() ? View.VISIBLE : View.INVISIBLE);
        itemView.setTag(ci.getUniqueId());
        label.setText(ci.getName());

        // TextUtils.isEmpty treats null and "" alike, and both hide the image with GONE, so it
        // takes no space in the row.
        if (TextUtils.isEmpty(ci.getValue())) {
            photo.setVisibility(View.GONE);
        } else {
            photo.setVisibility(View.VISIBLE);
            Picasso.with(itemView.getContext()).load(ci.getValue()).into(photo);
        }

        add_new_photo.setEnabled(enabled);
        // The event carries the adapter's task, not the checklist item, so the picture is
        // requested for the task as a whole.
        add_new_photo.setOnClickListener(v -> EventBus.getDefault().post(new RequestTakeTaskPictureEvent(mAdapter.getTask())));

        if (focus)
            add_new_photo.requestFocus();
    }
}
