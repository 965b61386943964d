/*
 * Shows the checklist items of one task in a RecyclerView, with a row layout and view holder
 * chosen by each item's value type. The constructor sorts the given list in place by sort order,
 * and all positions follow that order. getItemViewType maps the value type to an int code, and
 * onCreateViewHolder turns the code into a layout and a holder subclass. onBindViewHolder passes
 * each item to the holder's onBind with the adapter-wide enabled flag and whether this item should
 * take focus. Every holder gets the same listener and a reference back to this adapter, through
 * which it can reach the task.
 */
package eu.ralvara.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.helper.ChecklistItemHelper;
import eu.ralvara.common.model.ChecklistItem;
import eu.ralvara.common.model.Task;

import java.util.Collections;
import java.util.List;

public class ChecklistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType. Each code has a case in onCreateViewHolder, and
     * several codes share one layout there.
     */
    private static final int TYPE_OTHER = 0;
    private static final int TYPE_ACTUAL_QUANTITY = 1;
    private static final int TYPE_INTEGER = 2;
    private static final int TYPE_DOUBLE = 3;
    private static final int TYPE_STRING = 4;
    private static final int TYPE_DROPDOWN = 5;
    private static final int TYPE_BARCODE = 6;
    private static final int TYPE_PHOTO = 7;
    private static final int TYPE_SIGNATURE = 8;
    private static final int TYPE_DATE_TIME = 9;
    private static final int TYPE_LHM_UP_DWN = 10;
    private static final int TYPE_STRING_ML = 11;
    private static final int TYPE_LECLERC_VEHICLE_NR = 12;
    private static final int TYPE_DATE_PICKER = 13;
    /**
     * Unique id of the item whose row requests focus when it binds; a null id matches no item.
     */
    private String mFocusedChecklistItemId;
    public ChecklistItem mChecklistItemThatRequestedTheBarcode;
    public TextView mTextViewThatRequestedTheBarcode;
    /**
     * When true, dropdown rows inflate the narrow layout variant.
     */
    private boolean bForceNarrowLayout;

    /**
     * Callbacks shared by all row holders. In the vehicle-number holder, onValueUpdated is called
     * first, and onValuesChanged and onValueChanged follow only when it returns true.
     */
    public interface OnValuesChangedListener {
        /**
         * This is called by child adapters if their internal values were changed already and any
         * listener may want to check whether other dependencies need to act upon this change.
         */
        void onValuesChanged();

        /**
         * This gets called after a specific checklist item has been modified by user and asks for modification. This
         * allows the activity to check whether the new value is valid and if yes, will
         * call onValueChanged later on.
         */
        boolean onValueUpdated(ChecklistItem ci, String newValue);

        /**
         * This gets called when a checklist item has changed and gives access to the new value
         * and who reported a new value. It is assumed values are already modified when this call comes in.
         */
        void onValueChanged(ChecklistItem ci, String newValue);

        /**
         * This gets called when a checklist item has changed and gives access to both new values
         * and who reported them. It is assumed values are already modified when this call comes in.
         */
        void on2ValuesChanged(ChecklistItem ci, String newValue1, String newValue2);
    }

    /**
     * Sorted in place by the constructor, so the caller's own list is reordered as well.
     */
    private List<ChecklistItem> mChecklistItems;
    private Task mTask;
    private ChecklistAdapter.OnValuesChangedListener mListener;
    /**
     * Passed to every holder's onBind and applied to each row view's enabled state.
     */
    private boolean mEnabled;

    public ChecklistAdapter(Task task, List<ChecklistItem> checklistItems, boolean enabled, ChecklistAdapter.OnValuesChangedListener listener, String focusedChecklistItemId, boolean bForceNarrowLayout) {
        this.bForceNarrowLayout = bForceNarrowLayout;

        mChecklistItems = checklistItems;
        mTask = task;
        mFocusedChecklistItemId = focusedChecklistItemId;
        mEnabled = enabled;
        // A null sort order counts as 0, so orders 2, null, 1 sort to null, 1, 2. Items with equal
        // orders keep their given relative order, because Collections.sort is stable.
        if (mChecklistItems != null)
            Collections.sort(mChecklistItems, (ci1, ci2) -> (ci1.getSortOrder() == null ? 0 : ci1.getSortOrder()) - (ci2.getSortOrder() == null ? 0 : ci2.getSortOrder()));

        mListener = listener;
    }

    @Override
    public int getItemViewType(int index) {
        // Any value type not listed below falls to TYPE_OTHER, which gets the checkbox row.
        ChecklistItem ci = mChecklistItems.get(index);

        switch (ci.getValueType()) {
            case QUANTITY_ACTUAL:
                return TYPE_ACTUAL_QUANTITY;
            case INTEGER:
                return TYPE_INTEGER;
            case DOUBLE:
                return TYPE_DOUBLE;
            case STRING:
                return TYPE_STRING;
            case STRING_ML:
                return TYPE_STRING_ML;
            case DROPDOWN:
                return TYPE_DROPDOWN;
            case BARCODE:
                return TYPE_BARCODE;
            case PICTURE:
                return TYPE_PHOTO;
            case SIGNATURE:
                return TYPE_SIGNATURE;
            case DATE_TIME:
                return TYPE_DATE_TIME;
            case LHM_UP_DWN:
                return TYPE_LHM_UP_DWN;
            case LECLERC_VEHICLE_NR:
                return TYPE_LECLERC_VEHICLE_NR;
            case DATE_PICKER:
                return TYPE_DATE_PICKER;
            default:
                return TYPE_OTHER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Application.getInstance().getDriver();
        // Every code that getItemViewType can return has a case here, so the null default is not
        // reached for them.
        switch (viewType) {
            case TYPE_OTHER: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_checklist_other, parent, false);
                return new ChecklistItemCheckboxViewHolder(v, mListener, this);
            }
            case TYPE_ACTUAL_QUANTITY: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_checklist_actual_quantity, parent, false);
                return new ChecklistItemActualQuantityViewHolder(v, mListener, this);
            }
            // Integer, double, string and multiline string items share one edit-text layout and
            // holder.
            case TYPE_INTEGER:
            case TYPE_DOUBLE:
            case TYPE_STRING:
            case TYPE_STRING_ML:{
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_checklist_edittext, parent, false);
                return new ChecklistItemEditTextViewHolder(v, mListener,this);
            }
            case TYPE_DROPDOWN: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(bForceNarrowLayout ? R.layout.item_checklist_dropdown_narrow:R.layout.item_checklist_dropdown, parent, false);
                return new ChecklistItemDropdownViewHolder(v, mListener, this);
            }
            case TYPE_BARCODE: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_checklist_barcode, parent, false);
                return new ChecklistItemBarcodeViewHolder(v, mListener, this);
            }
            case TYPE_PHOTO: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_checklist_photo, parent, false);
                return new ChecklistItemPhotoViewHolder(v, mListener, this);
            }
            case TYPE_SIGNATURE: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_checklist_signature, parent, false);
                return new ChecklistItemSignatureViewHolder(v, mListener, this);
            }
            // Date-time items reuse the edit-text layout and holder.
            case TYPE_DATE_TIME:{
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_checklist_edittext, parent, false);
                return new ChecklistItemEditTextViewHolder(v, mListener,this);
            }
                case TYPE_LHM_UP_DWN:{
                    View v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_checklist_lhm, parent, false);
                    return new ChecklistItemLhmUpDwnViewHolder(v, mListener,this);
                }
                case TYPE_LECLERC_VEHICLE_NR:{
                    View v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_checklist_editvehicle_nr, parent, false);
                    return new ChecklistItemLeclercVehicleNrViewHolder(v, mListener,this);
                }
                case TYPE_DATE_PICKER:{
                    View v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_checklist_datepicker, parent, false);
                    return new ChecklistItemDatePickerViewHolder(v, mListener,this);
                }
            default:
                return null;

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChecklistItem ci = mChecklistItems.get(position);
        // The previous item feeds the separator check. At position 0 the index clamps to 0, so the
        // item is compared with itself.
        final ChecklistItem ciPrev = mChecklistItems.get(position > 0 ? position - 1 : 0);
        ChecklistItemViewHolder cih = (ChecklistItemViewHolder) holder;

        // Only layouts that contain a cli_separator view get its visibility set.
        if (cih.cli_separator != null)
            cih.cli_separator.setVisibility(ChecklistItemHelper.getSeparatorVisibility(ci, ciPrev));

        // autofocus is true only for the item whose unique id equals mFocusedChecklistItemId.
        cih.onBind(ci, mEnabled, ci.getUniqueId().equals(mFocusedChecklistItemId));
        holder.itemView.setEnabled(mEnabled);
    }

    @Override
    public int getItemCount() {
        return mChecklistItems == null ? 0 : mChecklistItems.size();
    }

    /**
     * Lets holders reach the task through their mAdapter reference.
     */
    public Task getTask() {
        return mTask;
    }


    /**
     * Base of all row holders: it stores the shared listener and adapter. cli_separator stays null
     * when the inflated layout has no view with that id, because findViewById returns null then.
     */
    public static abstract class ChecklistItemViewHolder extends RecyclerView.ViewHolder {

        protected ChecklistAdapter mAdapter;
        protected ChecklistAdapter.OnValuesChangedListener mListener;
        protected View cli_separator;

        public ChecklistItemViewHolder(View itemView, ChecklistAdapter.OnValuesChangedListener listener, ChecklistAdapter adapter) {
            super(itemView);
            mListener = listener;
            mAdapter = adapter;

            cli_separator = itemView.findViewById(R.id.cli_separator);
        }

        /**
         * Called on every bind of a possibly recycled holder, with the item, the adapter-wide
         * enabled flag and whether this item should take focus.
         */
        public abstract void onBind(ChecklistItem ci, boolean enabled, boolean autofocus);

    }


}
