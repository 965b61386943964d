/*
 * Shows a dialog with a clickable link to a downloads web page. A German-language page is chosen
 * when the default display language is German, and an English one otherwise. The link text is
 * linkified and given a movement method so taps open it, and an OK button closes the dialog.
 */
package eu.ralvara.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import eu.ralvara.app.R;

import java.util.Locale;

public class DownloadIdemUpdateDialogFragment extends DialogFragment {

    TextView linkToHomepage;
    AlertDialog dataInfoDialog;


    public static DownloadIdemUpdateDialogFragment newInstance() {
        return new DownloadIdemUpdateDialogFragment();
    }


    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_download_idem_update, null);
        linkToHomepage   =  view.findViewById(R.id.link_homepage_download);

        // getDisplayLanguage names the default locale's language in that same locale, so the
        // comparison below matches only when the default locale is German.
        String language = Locale.getDefault().getDisplayLanguage();
        String link = "https://www.vendor.example/en/company/downloads.html";

        if(language.equals("Deutsch")) link = "https://www.vendor.example/de/unternehmen/downloads.html";

        SpannableString s = new SpannableString(link);
        Linkify.addLinks(s, Linkify.WEB_URLS);
        linkToHomepage.setText(s);
        // Without the movement method, the link spans would be drawn but would not respond to
        // taps.
        linkToHomepage.setMovementMethod(LinkMovementMethod.getInstance());

        Context context = getContext();

        // If no context is available, the builder is skipped and whatever dataInfoDialog holds is
        // returned, which is null on a first call.
        if(context != null) {
            // The positive button's listener is empty; pressing it closes the dialog through
            // AlertDialog's default behaviour.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setView(view)
                    .setPositiveButton(getResources().getString(com.solmetor.lib_string_res.R.string.gw_pro_diag_state_ok), (d, w) -> {
                    });

            dataInfoDialog = builder.create();
        }
        return dataInfoDialog;
    }
}
