/*
 * Shows a driver's eco-driving summary: name, ranking, score, three parameter values with status
 * icons and colours, total points, and three collapsible sections of actual/target detail rows.
 * onCreate sends an ECO_RESPONSE request for the current driver through the host
 * ServiceConnectedActivity. The reply arrives as an EcoresponseEvent on the main thread, which
 * stores the Ecoresponse, schedules the next request after the response's update interval, and
 * redraws. updateUI reads the stored response and the Application's driver, and writes "-"
 * wherever a value is absent. Views are held in index-parallel arrays where 0, 1 and 2 are the
 * drive, anticipatory-driving and engine sections, matching parameter indexes 0 to 2.
 */
package eu.ralvara.app.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.ServiceConnectedActivity;
import eu.ralvara.app.event.EcoresponseEvent;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.Ecoresponse;
import eu.ralvara.common.model.EcoresponseParam;
import eu.ralvara.common.model.RequestData;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class EcoResponseFragment extends EventBusFragment {

    /**
     * One decimal place. onCreateView switches the rounding to HALF_UP, so 7.25 formats as "7.3"
     * rather than the default HALF_EVEN "7.2".
     */
    private DecimalFormat dfEcoFormat = new DecimalFormat("0.0");

    public TextView mNameView;
    public TextView mRankView;
    public TextView mScoreView;

    public TextView mWidgetTitleView;
    /**
     * Indexed 0 top, 1 middle, 2 bottom; updateUI fills slot i from parameter i.
     */
    public TextView[] mWidgetTmbTitleView = new TextView[3];
    public TextView[] mWidgetValueView = new TextView[3];
    public ImageView[] mWidgetStateView = new ImageView[3];

    public TextView mValueTotalPointsView;
    public TextView mTitleTotalPointsView;

    /**
     * Slot 0 is the eco-drive section, 1 anticipatory driving, 2 engine; every other per-section
     * array uses the same order.
     */
    public LinearLayout[] mAccordion = new LinearLayout[3];
    public View[] mIndicatorView = new View[3];

    public TextView[] mTitleView = new TextView[3];
    public ImageView[] mTitleSymbol = new ImageView[3];

    public TextView[] mPointsView = new TextView[3];

    public View[] mHeaderView = new View[3];
    public View[] mHeaderTextsView = new View[3];
    ImageView[] mAccordionIconView = new ImageView[3];
    public View[] mDetailsView = new View[3];

    /**
     * Indexed [section][row], with up to four detail rows. Row titles and separators are only
     * looked up for sections 1 and 2, so section 0's entries stay null. The three separators sit
     * between the four rows.
     */
    TextView[][] mRowTitleView = new TextView[3][4];
    TextView[][] mRowActualView = new TextView[3][4];
    TextView[][] mRowTargetView = new TextView[3][4];
    View[][] mSeparator = new View[3][3];

    private Ecoresponse mEcoresponse;
    /**
     * Every section starts collapsed. The constructor sets this and onCreateView matches it;
     * onHeaderClick flips single entries.
     */
    private boolean[] mIsCollapsed = new boolean[3];

    /**
     * setHasOptionsMenu makes the framework call onCreateOptionsMenu and onOptionsItemSelected for
     * this fragment.
     */
    public EcoResponseFragment() {
        for (int i = 0; i < mIsCollapsed.length; i++) {
            mIsCollapsed[i] = true;
        }

        setHasOptionsMenu(true);
    }

    public static EcoResponseFragment newInstance() {
        EcoResponseFragment fragment = new EcoResponseFragment();
        fragment.setArguments(new Bundle());

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes Application already has a driver, because getDriver() is dereferenced here
        // without the null check updateUI does. The reply callback is empty; the displayed data
        // comes from onEventMainThread. 30000 ms is passed as the last argument.
        RequestData request = new RequestData(RequestData.Type.ECO_RESPONSE, Application.getInstance().getDriver().getUniqueId());
        ((ServiceConnectedActivity) getActivity()).sendMessage(MessageHelper.createMessage(request), message -> {}, 30000L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ecoresponse, container, false);

        mNameView = view.findViewById(R.id.name);
        mRankView = view.findViewById(R.id.rank);
        mScoreView = view.findViewById(R.id.totalScore);

        mWidgetTitleView = view.findViewById(R.id.widget_title);
        mWidgetTmbTitleView[0] = view.findViewById(R.id.titleTop);
        mWidgetTmbTitleView[1] = view.findViewById(R.id.titleMid);
        mWidgetTmbTitleView[2] = view.findViewById(R.id.titleBottom);

        mWidgetValueView[0] = view.findViewById(R.id.valueTop);
        mWidgetValueView[1] = view.findViewById(R.id.valueMid);
        mWidgetValueView[2] = view.findViewById(R.id.valueBottom);

        mWidgetStateView[0] = view.findViewById(R.id.stateTop);
        mWidgetStateView[1] = view.findViewById(R.id.stateMid);
        mWidgetStateView[2] = view.findViewById(R.id.stateBottom);

        mTitleTotalPointsView = view.findViewById(R.id.titleTotalPoints);
        mValueTotalPointsView = view.findViewById(R.id.valueTotalPoints);

        mAccordion[0] = view.findViewById(R.id.eco_drive_accordion);
        mAccordion[1] = view.findViewById(R.id.anticipatory_drv_accordion);
        mAccordion[2] = view.findViewById(R.id.eco_engine_accordion);

        // Each section includes the same child ids, so every lookup is scoped to that section's
        // accordion view. The header listener and the collapsed state are set per section.
        for (int i = 0; i <= 2; i++) {
            mTitleView[i] = mAccordion[i].findViewById(R.id.title);
            mTitleSymbol[i] = mAccordion[i].findViewById(R.id.title_symbol);
            mIndicatorView[i] = mAccordion[i].findViewById(R.id.indicator);
            mPointsView[i] = mAccordion[i].findViewById(R.id.points);

            mHeaderView[i] = mAccordion[i].findViewById(R.id.header);
            mHeaderView[i].setOnClickListener(v -> onHeaderClick(v));

            mHeaderTextsView[i] = mAccordion[i].findViewById(R.id.header_texts);
            mAccordionIconView[i] = mAccordion[i].findViewById(R.id.accordion_icon_expand);
            mDetailsView[i] = mAccordion[i].findViewById(R.id.details);

            // Section 0 has no row titles or separators fetched, so configureIncludedViews must
            // only touch those arrays for sections 1 and 2.
            if (i != 0) {
                mSeparator[i][0] = mAccordion[i].findViewById(R.id.separator_0);
                mSeparator[i][1] = mAccordion[i].findViewById(R.id.separator_1);
                mSeparator[i][2] = mAccordion[i].findViewById(R.id.separator_2);

                mRowTitleView[i][0] = mAccordion[i].findViewById(R.id.row_title_0);
                mRowTitleView[i][1] = mAccordion[i].findViewById(R.id.row_title_1);
                mRowTitleView[i][2] = mAccordion[i].findViewById(R.id.row_title_2);
                mRowTitleView[i][3] = mAccordion[i].findViewById(R.id.row_title_3);
            }

            mRowActualView[i][0] = mAccordion[i].findViewById(R.id.row_actual_0);
            mRowActualView[i][1] = mAccordion[i].findViewById(R.id.row_actual_1);
            mRowActualView[i][2] = mAccordion[i].findViewById(R.id.row_actual_2);
            mRowActualView[i][3] = mAccordion[i].findViewById(R.id.row_actual_3);

            mRowTargetView[i][0] = mAccordion[i].findViewById(R.id.row_target_0);
            mRowTargetView[i][1] = mAccordion[i].findViewById(R.id.row_target_1);
            mRowTargetView[i][2] = mAccordion[i].findViewById(R.id.row_target_2);
            mRowTargetView[i][3] = mAccordion[i].findViewById(R.id.row_target_3);

            setHeaderCollapsed(i, true);
        }

        // Must run after the loop above, since it writes into the arrays just filled.
        configureIncludedViews(view);

        dfEcoFormat.setRoundingMode(RoundingMode.HALF_UP);

        return view;
    }

    /**
     * Sets section titles and shows or hides detail rows per section: section 1 keeps rows 0 to 2,
     * section 2 keeps only row 0. It also restyles the widget header and rows. On tablets the
     * title symbols are hidden and the titles padded by space_4.
     */
    private void configureIncludedViews(View view) {
        mTitleView[0].setText(com.solmetor.lib_string_res.R.string.eco_drive);
        mTitleView[1].setText(com.solmetor.lib_string_res.R.string.eco_anticipatory_drv);
        mTitleView[2].setText(com.solmetor.lib_string_res.R.string.eco_engine);
        if(getResources().getBoolean(R.bool.is_tablet)){
            mTitleSymbol[0].setVisibility(View.GONE);
            mTitleSymbol[1].setVisibility(View.GONE);
            mTitleSymbol[2].setVisibility(View.GONE);
            mTitleView[0].setPadding((int)getResources().getDimension(R.dimen.space_4),0,0,0);
            mTitleView[1].setPadding((int)getResources().getDimension(R.dimen.space_4),0,0,0);
            mTitleView[2].setPadding((int)getResources().getDimension(R.dimen.space_4),0,0,0);
        }

        if (mTitleSymbol != null) {
            if (mTitleSymbol[1] != null && mTitleSymbol[2] != null) {
                // Only sections 1 and 2 get a drawable here; section 0 keeps what its layout
                // provides.
                mTitleSymbol[1].setImageDrawable(getResources().getDrawable(R.drawable.anticipatory_driving_symbol));
                mTitleSymbol[2].setImageDrawable(getResources().getDrawable(R.drawable.engine_parameters));
            }
        }

        // Row 3 and the separator before it are hidden, leaving three visible rows.
        mRowTitleView[1][0].setText(com.solmetor.lib_string_res.R.string.eco_thrust);
        mRowTitleView[1][1].setText(com.solmetor.lib_string_res.R.string.eco_brake_dist);
        mRowTitleView[1][2].setText(com.solmetor.lib_string_res.R.string.eco_brake_count);
        mRowTitleView[1][3].setVisibility(View.GONE);
        mRowActualView[1][3].setVisibility(View.GONE);
        mRowTargetView[1][3].setVisibility(View.GONE);
        mSeparator[1][2].setVisibility(View.GONE);

        // Only row 0 stays visible, so all three separators are hidden.
        mRowTitleView[2][0].setText(com.solmetor.lib_string_res.R.string.eco_rpm);
        mRowTitleView[2][1].setVisibility(View.GONE);
        mRowTitleView[2][2].setVisibility(View.GONE);
        mRowTitleView[2][3].setVisibility(View.GONE);
        mRowActualView[2][1].setVisibility(View.GONE);
        mRowActualView[2][2].setVisibility(View.GONE);
        mRowActualView[2][3].setVisibility(View.GONE);
        mRowTargetView[2][1].setVisibility(View.GONE);
        mRowTargetView[2][2].setVisibility(View.GONE);
        mRowTargetView[2][3].setVisibility(View.GONE);
        mSeparator[2][0].setVisibility(View.GONE);
        mSeparator[2][1].setVisibility(View.GONE);
        mSeparator[2][2].setVisibility(View.GONE);

        // The casts assume the title and its parent sit inside LinearLayouts; a different layout
        // would throw ClassCastException. The parent gets a space_3 bottom margin and the
        // page-info strip is removed.
        mWidgetTitleView.setText(com.solmetor.lib_string_res.R.string.eco_current_trip);
        mWidgetTitleView.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) mWidgetTitleView.getLayoutParams();
        titleParams.setMargins(0, 0, 0, 0);
        mWidgetTitleView.setLayoutParams(titleParams);
        LinearLayout titleParent = (LinearLayout) mWidgetTitleView.getParent();
        LinearLayout.LayoutParams titleParentParams = (LinearLayout.LayoutParams) titleParent.getLayoutParams();
        titleParentParams.setMargins(0, 0, 0, (int) view.getContext().getResources().getDimension(R.dimen.space_3));
        titleParent.setLayoutParams(titleParentParams);
        ((LinearLayout) view.findViewById(R.id.widget_pageinfo)).setVisibility(View.GONE);

        // For each widget row, margins are cleared and the state icon's FrameLayout parent is
        // pushed to the right edge, centred vertically.
        for (int i = 0; i <= 2; i++) {
            LinearLayout.LayoutParams tmbTitleParams = (LinearLayout.LayoutParams) mWidgetTmbTitleView[i].getLayoutParams();
            tmbTitleParams.setMargins(0, 0, 0, 0);
            mWidgetTmbTitleView[i].setLayoutParams(tmbTitleParams);

            FrameLayout stateParent = (FrameLayout) mWidgetStateView[i].getParent();
            LinearLayout.LayoutParams stateParentParams = (LinearLayout.LayoutParams) stateParent.getLayoutParams();
            stateParentParams.setMargins(0, 0, 0, 0);
            stateParentParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            stateParent.setLayoutParams(stateParentParams);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On first creation mEcoresponse is still null, so this shows dashes. A recreated view
        // shows the last received response straight away.
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((ServiceConnectedActivity) getActivity()).setDrawerIndicatorEnabled(false);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            if(getContext().getResources().getBoolean(R.bool.is_tablet)) {
                actionBar.setTitle(com.solmetor.lib_string_res.R.string.ab_title_ecoresponse);
            }
            actionBar.setDisplayUseLogoEnabled(false);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu1, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu1, inflater);
        inflater.inflate(R.menu.fragment_profile, menu1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edit item only shows a "not implemented" snackbar and consumes the click.
        if (item.getItemId() == android.R.id.edit) {
            Common.showIdemColoredSnackbar(getActivity().findViewById(android.R.id.content), getResources().getString(com.solmetor.lib_string_res.R.string.not_implemented_yet), Snackbar.LENGTH_SHORT);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each event schedules the next request on this fragment's view, after the response's own
     * update interval. This keeps polling going for as long as responses arrive, then redraws.
     */
    public void onEventMainThread(EcoresponseEvent event) {
        mEcoresponse = event.getEcoresponse();
        RequestData request = new RequestData(RequestData.Type.ECO_RESPONSE, Application.getInstance().getDriver().getUniqueId());
        Common.postDelayedUpdate(getView(), request, mEcoresponse.getUpdateInterval());
        updateUI();
    }

    /**
     * Finds the section by reference comparison with the stored headers. A view that is none of
     * them leaves which at -1 and is ignored.
     */
    private void onHeaderClick(View instance) {
        int which = -1;
        for (int i = 0; i <= 2; i++) {
            if (instance == mHeaderView[i]) {
                which = i;
                break;
            }
        }

        if (which == -1) {
            return;
        }

        mIsCollapsed[which] = !mIsCollapsed[which];
        setHeaderCollapsed(which, mIsCollapsed[which]);
    }

    /**
     * Both branches set the same background colour. Expanding also scrolls the whole accordion
     * onto the screen after 500 ms, so its measured size includes the newly visible details.
     */
    private void setHeaderCollapsed(int index, boolean isCollapsed) {
        if (isCollapsed) {
            mHeaderTextsView[index].setBackgroundColor(getContext().getResources().getColor(R.color.btn_secondary));
            mDetailsView[index].setVisibility(View.GONE);
            mAccordionIconView[index].setImageResource(R.drawable.ic_expand_down);
        } else {
            mHeaderTextsView[index].setBackgroundColor(getContext().getResources().getColor(R.color.btn_secondary));
            mDetailsView[index].setVisibility(View.VISIBLE);
            mAccordionIconView[index].setImageResource(R.drawable.ic_expand_up);

            View instance = mAccordion[index];
            instance.postDelayed(
                    () -> instance.requestRectangleOnScreen(new Rect(
                            0,
                            0,
                            instance.getMeasuredWidth(),
                            instance.getMeasuredHeight()
                    )),
                    500
            );
        }
    }

    /**
     * Safe to call with no response yet. Fields are only ever overwritten, so anything this pass
     * skips keeps its previous text or colour.
     */
    private void updateUI() {
        Driver driver = Application.getInstance().getDriver();
        // Name fallbacks: the driver's name, else "#" plus the card number (card "123" gives
        // "#123"), else "-". A null driver leaves the name view unchanged.
        if (driver != null) {
            String name = driver.getName();
            if (!TextUtils.isEmpty(name)) {
                mNameView.setText(name);
            } else {
                if (!TextUtils.isEmpty(driver.getDriverCardNumber())) {
                    mNameView.setText("#" + driver.getDriverCardNumber());
                } else {
                    mNameView.setText("-");
                }
            }
        }

        if (mEcoresponse != null) {
            if (mEcoresponse.getEcoresponseRanking() != null) {
                mRankView.setText(Integer.toString(mEcoresponse.getEcoresponseRanking()));
            } else {
                mRankView.setText("-");
            }

            if (mEcoresponse.getEcoresponseRankingScore() != null) {
                mScoreView.setText(dfEcoFormat.format(mEcoresponse.getEcoresponseRankingScore()));
            } else {
                mScoreView.setText("-");
            }

            if (mEcoresponse.getEcoresponseParams() != null) {
                // Assumes the list holds at least three parameters, because get(2) is called
                // unconditionally. Each value string is shown both in the widget row and in the
                // section header.
                for (int paramIndex = 0; paramIndex <= 2; paramIndex++) {
                    EcoresponseParam param = mEcoresponse.getEcoresponseParams().get(paramIndex);

                    String formatedValue = dfEcoFormat.format(param.getValue());
                    mWidgetValueView[paramIndex].setText(formatedValue);
                    mPointsView[paramIndex].setText(formatedValue);

                    mWidgetStateView[paramIndex].setImageResource(EcoWidgetBuilder.getResIdForEcoStatus(param.getStatus()));

                    // The status picks one colour, used for both the section indicator bar and its
                    // points text.
                    int colorIndicator = mValueTotalPointsView.getContext().getResources()
                            .getColor(EcoWidgetBuilder.getResColorIdForEcoStatus(param.getStatus()));
                    mIndicatorView[paramIndex].setBackgroundColor(colorIndicator);
                    mPointsView[paramIndex].setTextColor(colorIndicator);

                    // Each table row j is [actual, target, status]. Actual and target must be
                    // Double or null, since they are cast, and the status must be an Integer. Row
                    // j maps to view row j, so at most four rows fit.
                    Number[][] detailTable = param.getDetailTable();
                    if (detailTable != null) {
                        for (int j = 0; j < detailTable.length; j++) {
                            mRowActualView[paramIndex][j].setText(tableValueToString((Double) detailTable[j][0]));
                            mRowTargetView[paramIndex][j].setText(tableValueToString((Double) detailTable[j][1]));

                            // Without a status the text colour set by an earlier update is kept.
                            if (detailTable[j][2] != null) {
                                int color = mRowActualView[paramIndex][j].getContext()
                                        .getResources()
                                        .getColor(EcoWidgetBuilder.getResColorIdForEcoStatus((Integer) detailTable[j][2]));
                                mRowActualView[paramIndex][j].setTextColor(color);
                            }
                        }
                    }
                }
            } else {
                // Only the value texts are reset here; icons, colours and detail rows keep
                // whatever a previous response set.
                for (int paramIndex = 0; paramIndex <= 2; paramIndex++) {
                    mWidgetValueView[paramIndex].setText("-");
                    mPointsView[paramIndex].setText("-");
                }
            }

            // The colour comes from getEvalTotal, not from the points value itself.
            if (mEcoresponse.getEcoresponsePoints() != null) {
                mValueTotalPointsView.setText(dfEcoFormat.format(mEcoresponse.getEcoresponsePoints()));
                mValueTotalPointsView.setTextColor(mValueTotalPointsView.getContext().getResources()
                        .getColor(EcoWidgetBuilder.getResColorIdForEcoStatus(mEcoresponse.getEvalTotal())));
            } else {
                mValueTotalPointsView.setText("-");
            }
        } else {
            // No response yet: all numeric fields show "-".
            mRankView.setText("-");
            mScoreView.setText("-");

            for (int idx = 0; idx <= 2; idx++) {
                mWidgetValueView[idx].setText("-");
                mPointsView[idx].setText("-");
            }

            mValueTotalPointsView.setText("-");
        }
    }

    /**
     * null gives "-", otherwise one decimal with HALF_UP, e.g. 12.0 gives "12.0".
     */
    String tableValueToString(Double value) {
        if (value == null) {
            return "-";
        }

        return dfEcoFormat.format(value);
    }
}
