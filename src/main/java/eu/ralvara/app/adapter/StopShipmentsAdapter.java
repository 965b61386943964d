/*
 * Recycler adapter over a stop's shipments, with two inputs that run in parallel: state labels and
 * state codes at matching indexes. Each row shows the label found for the shipment's state code.
 * When the stop's state allows it, a tap opens a dialog listing all labels, and the chosen index
 * is mapped to its code and handed to the view model with the shipment. The stop state is fixed at
 * construction, so a new stop state only takes effect with a new adapter.
 */
package eu.ralvara.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.R;
import eu.ralvara.app.helper.ButtonHelper;
import eu.ralvara.app.viewmodel.ShipmentsViewModel;
import eu.ralvara.common.model.Shipment;
import eu.ralvara.common.model.TourStop;

import java.util.List;

/**
 * One row per shipment of a stop: its name and the label of its reported state. A tap offers
 * the state labels; the one picked is reported with its code through the view model. States can
 * be reported while the stop is not COMPLETED or ERRORS.
 */
public class StopShipmentsAdapter extends RecyclerView.Adapter<StopShipmentsAdapter.ShipmentViewHolder> {

    private final List<Shipment> mShipments;
    private final ShipmentsViewModel mViewModel;
    private final Context mContext;
    /**
     * mStatusStrings and mStatusCodes must have the same length and order: the label at index i
     * belongs to the code at index i.
     */
    private final List<String> mStatusStrings;
    private final int[] mStatusCodes;
    private final TourStop.State mStopState;

    public StopShipmentsAdapter(List<Shipment> shipments, ShipmentsViewModel viewModel, Context context,
                                List<String> statusStrings, int[] statusCodes, TourStop.State stopState) {
        mShipments = shipments;
        mViewModel = viewModel;
        mContext = context;
        mStatusStrings = statusStrings;
        mStatusCodes = statusCodes;
        mStopState = stopState;
    }

    @Override
    public ShipmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShipmentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shipment, parent, false));
    }

    @Override
    public void onBindViewHolder(ShipmentViewHolder holder, int position) {
        final Shipment shipment = mShipments.get(position);
        holder.mNameView.setText(shipment.getName());
        holder.mStateView.setText(getStatusString(shipment.getState()));

        // The result is the same for every row, since it depends only on the stop state given to
        // the constructor. A disabled row gets a null listener, so a tap opens no dialog.
        boolean enabled = ButtonHelper.isOpenShipmentsButtonEnabled(mStopState);
        holder.itemView.setEnabled(enabled);
        // which is the index of the chosen label, and it is used directly as the index into
        // mStatusCodes.
        holder.itemView.setOnClickListener(enabled ? v -> new AlertDialog.Builder(mContext)
                .setTitle(shipment.getName())
                .setItems(mStatusStrings.toArray(new String[0]), (dialog, which) ->
                        mViewModel.onShipmentStateSelected(shipment, mStatusCodes[which]))
                .show() : null);
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return mShipments == null ? 0 : mShipments.size();
    }

    /**
     * The label of a state code; a code without label (no state reported yet) reads "open".
     */
    private String getStatusString(int stateCode) {
        // Linear search over the codes in which the first match wins, so with duplicate codes the
        // earlier label is shown. Example: codes {1, 2} with labels {A, B} and state 2 gives B.
        for (int i = 0; i < mStatusCodes.length; i++) {
            if (mStatusCodes[i] == stateCode) {
                return mStatusStrings.get(i);
            }
        }
        return mContext.getString(com.solmetor.lib_string_res.R.string.frigo_shipment_state_open);
    }

    static class ShipmentViewHolder extends RecyclerView.ViewHolder {

        final TextView mNameView;
        final TextView mStateView;

        ShipmentViewHolder(View view) {
            super(view);
            mNameView = (TextView) view.findViewById(R.id.shipment);
            mStateView = (TextView) view.findViewById(R.id.state);
        }
    }
}
