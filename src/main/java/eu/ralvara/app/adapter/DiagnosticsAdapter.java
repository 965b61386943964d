/*
 * Keeps a list of the diagnostics entries so that adapter positions can index them. update
 * replaces the whole list and refreshes every row.
 */
package eu.ralvara.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.R;
import eu.ralvara.common.model.Diagnose;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One row per named value of the diagnostics data, in the order the data gives them.
 */
public class DiagnosticsAdapter extends RecyclerView.Adapter<DiagnosticsAdapter.ViewHolder> {

    private List<Map.Entry<String, String>> mValues = new ArrayList<>();

    public void update(Diagnose diagnose) {
        // A new list is built rather than clearing the old one. A null diagnose or a null values
        // map leaves it empty, so no rows are shown.
        mValues = new ArrayList<>();
        if (diagnose != null && diagnose.getValues() != null) {
            mValues.addAll(diagnose.getValues().entrySet());
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diagnostics, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Map.Entry<String, String> value = mValues.get(position);
        holder.name.setText(value.getKey());
        // A null value is shown as "-"; the key is shown as given.
        holder.value.setText(value.getValue() != null ? value.getValue() : "-");
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView value;

        /**
         * The platform ids text1 and text2 are used, so item_diagnostics must contain views with
         * those ids.
         */
        public ViewHolder(View v) {
            super(v);
            name = v.findViewById(android.R.id.text1);
            value = v.findViewById(android.R.id.text2);
        }
    }
}
