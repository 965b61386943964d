/*
 * Shows a data-protection dialog with a clickable link. In Koegel mode it also shows two extra
 * warning texts; otherwise the link depends on the device language. newInstance records the mode
 * in a static field before creating the fragment, and onCreateDialog reads that field when it
 * builds the AlertDialog.
 */
package eu.ralvara.app.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import eu.ralvara.app.R;

import java.util.Locale;

public class DataInfoDialogFragment extends DialogFragment {
    /**
     * Static, so every instance shares it and the latest newInstance call decides the mode. After
     * a process restart it is null again, so a recreated dialog falls back to the default mode.
     */
    private static HelpInfoFragment.InfoAppType appType;
    TextView linkToHomepage;

    TextView koegel_warning;
    TextView koegel_warning_part2;
    AlertDialog dataInfoDialog;


    public static DataInfoDialogFragment newInstance (boolean isKoegelModeActivated) {
        appType = isKoegelModeActivated ? HelpInfoFragment.InfoAppType.COMPANION_KOEGEL : null;
        return new DataInfoDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_data_info_companion, null);
        linkToHomepage = view.findViewById(R.id.link_homepage);
        koegel_warning = view.findViewById(R.id.warning);
        koegel_warning_part2 = view.findViewById(R.id.warning_part2);
        SpannableString idemLink, idemLinkKoegel;
        // newInstance only ever stores COMPANION_KOEGEL or null, so this branch is exactly the
        // Koegel mode.
        if (appType != null && appType == HelpInfoFragment.InfoAppType.COMPANION_KOEGEL) {
            idemLinkKoegel = new SpannableString("https://www.partner.example/dataprotection/");
            Linkify.addLinks(idemLinkKoegel, Linkify.WEB_URLS);
            linkToHomepage.setText(idemLinkKoegel);
            koegel_warning.setText(getResources().getString(com.solmetor.lib_string_res.R.string.companion_koegel_dats_short));
            koegel_warning_part2.setText(getResources().getString(com.solmetor.lib_string_res.R.string.companion_koegel_dats_more_link));
        } else {
            // A German default locale reports its display language as "Deutsch" and gets the
            // German page; every other language gets the English page.
            idemLink = new SpannableString(Locale.getDefault().getDisplayLanguage().equals("Deutsch") ?
                    "https://www.vendor.example/de/datenschutzerklaerung.html" :
                    "https://www.vendor.example/en/privacy-statement.html");
            Linkify.addLinks(idemLink, Linkify.WEB_URLS);
            linkToHomepage.setText(idemLink);
        }

        // Linkify only marks the URL span; without LinkMovementMethod, taps on the link would not
        // be handled.
        linkToHomepage.setMovementMethod(LinkMovementMethod.getInstance());

        // The positive button's listener is empty because an AlertDialog button already dismisses
        // the dialog.
        dataInfoDialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(getResources().getString(com.solmetor.lib_string_res.R.string.gw_pro_diag_state_ok), (dialog, which) -> {
                })
                .create();

        return dataInfoDialog;
    }
}
