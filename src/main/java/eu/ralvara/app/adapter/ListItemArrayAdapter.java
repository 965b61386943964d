/*
 * Array adapter that reuses convertView when one is given and inflates item_listitem otherwise. It
 * fills the icon with the one resource passed to the constructor and the text with the item's
 * description.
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
 * Rows of a pick list: the given icon and each item's description.
 */
public class ListItemArrayAdapter extends ArrayAdapter<ListItem> {

    private int mIconRes;

    public ListItemArrayAdapter(Context context, List<ListItem> items, int iconRes) {
        super(context, R.layout.item_listitem, items);
        mIconRes = iconRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The views are looked up on every call rather than held in a holder, so a reused view is
        // simply overwritten. getItem must not return null here, because its description is read
        // directly.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_listitem, parent, false);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(mIconRes);
        ((TextView) view.findViewById(R.id.description)).setText(getItem(position).getDescription());
        return view;
    }
}
