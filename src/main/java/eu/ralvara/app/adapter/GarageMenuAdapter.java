/*
 * Shows a fixed menu of cards, each of which swaps a different configuration screen into the
 * activity's R.id.container and pushes that change onto the back stack. The list of Action entries
 * is built in the constructor and again in invalidate(), taking its labels from the stored Context
 * and running its transactions through the stored FragmentActivity. onBindViewHolder turns each
 * Action into a card and treats an entry with a null title as a disabled placeholder.
 */
package eu.ralvara.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.R;
import eu.ralvara.app.fragment.TruckBoxConfigFragment;
import eu.ralvara.app.fragment.TruckBoxConfigHelpFragment;
import eu.ralvara.app.fragment.TruckBoxConfigReportFragment;

import java.util.ArrayList;
import java.util.List;

public class GarageMenuAdapter extends RecyclerView.Adapter<GarageMenuAdapter.ViewHolder> {

    private FragmentActivity mActivity;
    Context mContext;
    private List<Action> mActions;

    /**
     * Both references are kept for the adapter's lifetime. The context resolves the titles when
     * actions are generated, and the activity supplies the fragment manager and the colours at
     * bind time.
     */
    public GarageMenuAdapter(FragmentActivity activity, Context context){
        mActivity = activity;
        mContext  = context;

        generateActions();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_garage_menu, parent, false );
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Action action = mActions.get(position);

        if (action.title != null) {
            holder.mTitleView.setText(action.title);
            holder.mIconView.setVisibility(View.VISIBLE);
            holder.mIconView.setImageResource(action.iconRes);

            // An Action with a null Runnable keeps its title and icon but gets no click handling.
            // Passing null also clears any listener left from an earlier binding of this recycled
            // holder.
            holder.itemView.setOnClickListener(action.action != null ? (view) -> action.action.run() : null);

            setCardViewAwareBackgroundColor(holder.mButtonView, mActivity.getResources().getColor(R.color.bg_level_2));
        } else {
            // A null title marks a placeholder. Text, icon and listener are all reset so that
            // nothing from a previous binding carries over into the recycled row, and the card
            // gets the disabled colour.
            holder.mTitleView.setText("");
            holder.mIconView.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(null);

            setCardViewAwareBackgroundColor(holder.mButtonView, mActivity.getResources().getColor(R.color.bg_lvl_2_disabled));
        }
    }

    /**
     * The layout's action_button may or may not be a CardView. A CardView draws its own card
     * background, so its colour goes through setCardBackgroundColor, and any other view gets a
     * plain background colour.
     */
    private void setCardViewAwareBackgroundColor(View v, int color) {
        if (v instanceof CardView) {
            ((CardView) v).setCardBackgroundColor(color);
        } else v.setBackgroundColor(color);
    }

    @Override
    public int getItemCount() {
        if (mActions != null){
            return mActions.size();
        }
        return 0;
    }

    /**
     * Rebuilds the actions, re-reading every label from mContext, and then redraws every row.
     */
    public void invalidate() {
        generateActions();
        notifyDataSetChanged();
    }

    /**
     * Always produces exactly three entries in a fixed order: documentation help, configuration,
     * then configuration report. Each Runnable replaces whatever fragment sits in R.id.container
     * and adds a named back-stack entry, so pressing back undoes that replacement.
     */
    private void generateActions() {
        mActions = new ArrayList<>();

        mActions.add(
                new Action(
                        mContext.getString(com.solmetor.lib_string_res.R.string.devconfig_button_docu),
                        R.drawable.ic_info,
                        () -> mActivity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, TruckBoxConfigHelpFragment.newInstance(), "tc_config_documentation_help")
                                .addToBackStack("truckbox_config_documentation_help")
                                .commit()
                )
        );

        mActions.add(
                new Action(
                        mContext.getString(com.solmetor.lib_string_res.R.string.devcfg_config_button),
                        R.drawable.ic_drawer_settings,
                        () -> mActivity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, TruckBoxConfigFragment.newInstance(), "tc_config")
                                .addToBackStack("truckbox_config")
                                .commit()
                )
        );

        mActions.add(
                new Action(
                        mContext.getString(com.solmetor.lib_string_res.R.string.devconfig_button_config_report),
                        R.drawable.ic_drawer_tasks,
                        () -> mActivity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, TruckBoxConfigReportFragment.newInstance(), "tc_config_report")
                                .addToBackStack("truckbox_config_report")
                                .commit()
                )
        );

    }

    /**
     * Holds one menu entry. Its fields are public and mutable, and a null title makes
     * onBindViewHolder draw the entry as disabled.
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

    public class ViewHolder  extends RecyclerView.ViewHolder {
        public View mButtonView;
        public TextView mTitleView;
        public ImageView mIconView;

        public ViewHolder(View v) {
            super(v);

            mButtonView = v.findViewById(R.id.action_button);
            mTitleView = v.findViewById(android.R.id.text1);
            mIconView = v.findViewById(android.R.id.icon);
        }
    }

}
