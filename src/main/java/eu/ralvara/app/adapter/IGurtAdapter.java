/*
 * Recycler adapter over the list inside an IGurts object, which also supplies the timeout interval
 * that decides when a reading is too old. setData swaps the whole object and redraws every cell.
 * onBindViewHolder builds the id text, picks the graphic's state, passes on the setpoint and the
 * actual tension, and wires the tap to the callback. The state is worked out only at bind time, so
 * a cell moves to TIMEOUT only when it is bound again.
 */
package eu.ralvara.app.adapter;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.R;
import eu.ralvara.app.widget.iGurtProgress;
import eu.ralvara.app.widget.iGurtView;
import eu.ralvara.common.model.IGurt;
import eu.ralvara.common.model.IGurts;

import java.util.Date;

/**
 * Grid cells of iGurts: the id (last two characters bold) and the tension graphic, drawn in the
 * alarm or timeout state where it applies. A tap hands the gurt and its Bluetooth address to the
 * callback.
 */
public class IGurtAdapter extends RecyclerView.Adapter<IGurtAdapter.IGurtViewHolder> {

    private IGurts mIGurts;
    private ClickCallback mClickCallback;

    public IGurtAdapter(IGurts iGurts, ClickCallback clickCallback) {
        mIGurts = iGurts;
        mClickCallback = clickCallback;
    }

    public void setData(IGurts iGurts) {
        mIGurts = iGurts;
        notifyDataSetChanged();
    }

    @Override
    public IGurtViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_igurt, parent, false);
        return new IGurtViewHolder(v);
    }

    @Override
    public void onBindViewHolder(IGurtViewHolder holder, int position) {
        final IGurt iGurt = mIGurts.getIGurts().get(position);

        // A null id is shown as empty text. The bold span is only added when the id has at least
        // two characters: for "AB12", "12" is bold.
        String idStr = iGurt.getId() != null ? iGurt.getId() : "";
        Spannable name = new SpannableStringBuilder(idStr);
        if (idStr.length() >= 2) {
            name.setSpan(new StyleSpan(Typeface.BOLD), idStr.length() - 2, idStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.name.setText(name);

        // Same order as the detail dialog: an old reading shows TIMEOUT even while its alarm is set.
        if (iGurt.getTimestamp() == null || iGurt.getTimestamp().getTime() + mIGurts.getTimeoutInterval() < new Date().getTime()) {
            holder.graphic.setState(iGurtProgress.State.TIMEOUT);
        } else if (iGurt.isAlarmActive()) {
            holder.graphic.setState(iGurtProgress.State.ALARM);
        } else {
            holder.graphic.setState(iGurtProgress.State.NORMAL);
        }
        // The setpoint and the value are only set when present; otherwise this bind leaves the
        // graphic's setting as it was.
        if (iGurt.getTargetTension() != null) {
            holder.graphic.setSetpoint(iGurt.getTargetTension());
        }
        if (iGurt.getActualTension() != null) {
            holder.graphic.setValue(iGurt.getActualTension());
        }

        holder.itemView.setOnClickListener(v -> {
            if (mClickCallback != null) {
                // The listener captures the gurt of this bind, so a tap reports the gurt that was
                // shown at the time.
                mClickCallback.onClick(iGurt, iGurt.getBtAdr());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null IGurts or a null list counts as no cells. onBindViewHolder reads both without
        // checks, since it is only called when there are cells.
        return mIGurts != null && mIGurts.getIGurts() != null ? mIGurts.getIGurts().size() : 0;
    }

    static class IGurtViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        iGurtView graphic;

        IGurtViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.title);
            graphic = itemView.findViewById(R.id.iGurtView);
        }
    }

    public interface ClickCallback {
        void onClick(IGurt iGurt, String btAdr);
    }
}
