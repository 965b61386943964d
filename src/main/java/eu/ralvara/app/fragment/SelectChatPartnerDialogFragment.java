/*
 * Lists the current driver's chat partners in a dialog. Picking one stores its id under
 * "last.chat.partner.id" in the default shared preferences and opens a CommunicationFragment for
 * that partner, after popping any earlier "communication" back-stack entry.
 */
package eu.ralvara.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.solmetor.lib_string_res.R;

import eu.ralvara.app.Application;
import eu.ralvara.app.adapter.ListItemArrayAdapter;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.ListItem;

public class SelectChatPartnerDialogFragment extends DialogFragment {

    public static SelectChatPartnerDialogFragment newInstance() {
        SelectChatPartnerDialogFragment fragment = new SelectChatPartnerDialogFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The click handler indexes driver.getChatPartners() with the adapter position, so it
        // relies on that list staying in the same order as the list shown.
        final Driver driver = Application.getInstance().getDriver();

        return new AlertDialog.Builder(getActivity()).setAdapter(new ListItemArrayAdapter(getActivity(), driver.getChatPartners(),
                android.R.drawable.ic_menu_gallery), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String partnerId = ((ListItem) driver.getChatPartners().get(which)).getUniqueId();
                // apply updates the in-memory preferences at once and writes them to disk later,
                // so the id can be read right after this line.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("last.chat.partner.id", partnerId).apply();
                // popBackStackImmediate runs synchronously, so the old entry is gone before the
                // new transaction adds one under the same name.
                getFragmentManager().popBackStackImmediate("communication", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getFragmentManager().beginTransaction().replace(eu.ralvara.app.R.id.container, CommunicationFragment.newInstance(partnerId), "communication")
                        .addToBackStack("communication").commit();
            }
        }).setTitle(getString(R.string.select_chat_partner)).create();
    }
}
