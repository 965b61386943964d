/*
 * Array adapter that reuses convertView when one is given and inflates item_listitem_databinding
 * otherwise. Every row gets the same icon resource and the description of its item.
 */
package eu.ralvara.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.ralvara.app.R;
import eu.ralvara.common.model.ListItem;

import java.util.List;

/**
 * Rows of a pick list: the given icon and each item's description. The item whose id is the
 * highlighted id gets a marked background; null highlights none.
 */
public class DataBindingArrayAdapter extends ArrayAdapter<ListItem> {

    private int mIconRes;
    private String mHighlightedId;

    public DataBindingArrayAdapter(Context context, List<ListItem> items, int iconRes, String highlightedId) {
        super(context, R.layout.item_listitem_databinding, items);
        mIconRes = iconRes;
        mHighlightedId = highlightedId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_listitem_databinding, parent, false);
        ListItem item = getItem(position);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(mIconRes);
        ((TextView) view.findViewById(R.id.description)).setText(item.getDescription());
        // The background is set on both branches because rows are reused. Resetting it to 0
        // removes a highlight that a reused view may still have from the matching item.
        if (mHighlightedId != null && mHighlightedId.equals(item.getUniqueId())) {
            view.setBackgroundResource(R.color.bg_level_3);
        } else {
            view.setBackgroundResource(0);
        }
        return view;
    }
}
