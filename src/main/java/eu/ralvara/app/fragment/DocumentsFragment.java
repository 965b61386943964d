/*
 * Shows the stored documents for one document type, which is passed in the arguments. newInstance
 * stores the type string. onCreateView maps it to a path suffix, a flag and two string resources,
 * and DocumentsHelper builds the view from them. onResume sets the action bar title from the same
 * type through getTitleStringFromDocType. The types are matched in two places, so a new type has
 * to be added to both.
 */
package eu.ralvara.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.solmetor.lib_string_res.R;

import eu.ralvara.app.helper.Common;
import eu.ralvara.app.helper.DocumentsHelper;

public class DocumentsFragment extends Fragment {
    // Fragment TAGS
    public static final String FRAGMENT_TAG_DOCUMENT = "document";
    public static final String FRAGMENT_TAG_TEMP = "templog";

    // Doctype for recyclerview of previous downloaded files
    public static final String DOCTYPE_TEMPERATURE = "doctype_temp";
    public static final String DOCTYPE_DOCUMENT = "doctype_document";

    // Doctype and fragment tag for idem gateway pro fragments
    public static final String FRAGMENT_TAG_INSTALL_REPORT  = "install_reports";
    public static final String FRAGMENT_TAG_CALIBRATION_REPORT = "calibration_reports";
    public static final String FRAGMENT_TAG_INSTALLATION_DOCU = "installation_docu";
    public static final String DOCTYPE_INSTALL_REPORT   = "doctype_install_reports";
    public static final String DOCTYPE_CALIBRATION_REPORT = "doctype_calibration_reports";
    public static final String DOCTYPE_INSTALLATION_DOCU = "doctype_installation_docu";
    public static final String FRAGMENT_TAG_TEMP_CFC  = "templog_cfc";

    public static final String DOCTYPE_TEMPLOGS_CFC = "doctype_temp_cfc";

    // Path suffixes
    private static final String PATH_SUFFIX_TEMP = "/Documents/Temperaturberichte";
    private static final String PATH_SUFFIX_DOCS = "/Cargofleet/Documents";
    private static final String PATH_SUFFIX_INSTALL_REPORT = "/Documents/idem_installation";
    private static final String PATH_SUFFIX_CALIBRATION = "/Documents/idem_calibration";
    /**
     * Unlike the other suffixes, this one has no leading slash, and it is the only one passed with
     * true to createDocumentView.
     */
    private static final String PATH_SUFFIX_INSTALLATION_DOCU = "install_docs";
    private static final String PATH_SUFFIX_TEMPLOG_CFC = "/Documents/idem_temperature";

    private static final String ARG_DOC_TYPE = "doc_type";

    /**
     * Set in onCreateView and read in onResume, which runs later, so the title lookup sees the
     * type read from the arguments.
     */
    private String mDocType;


    /**
     * Only the DOCTYPE constants matched in onCreateView produce a view; no other string is
     * checked here.
     */
    public static DocumentsFragment newInstance(@NonNull String docType) {
        DocumentsFragment fragment = new DocumentsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DOC_TYPE, docType);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // mDocType is read from the arguments set in newInstance and must not be null here. A type
        // not listed below gives a null view, so the fragment shows nothing.
        mDocType = getArguments().getString(ARG_DOC_TYPE);
        if (mDocType.equals(DOCTYPE_TEMPERATURE)) {
            return DocumentsHelper.createDocumentView(getContext(), inflater, container, PATH_SUFFIX_TEMP, false, R.string.temp_log_temperature_report, R.string.docs_not_available);
        }
        else if (mDocType.equals(DOCTYPE_DOCUMENT)) {
            return DocumentsHelper.createDocumentView(getContext(), inflater, container, PATH_SUFFIX_DOCS, false, R.string.nav_drawer_item_documents, R.string.docs_not_available);
        }
        else if (mDocType.equals(DOCTYPE_INSTALL_REPORT)) {
            // Install reports are the only type whose empty message is reports_not_available;
            // every other type uses docs_not_available.
            return DocumentsHelper.createDocumentView(getContext(), inflater, container, PATH_SUFFIX_INSTALL_REPORT, false, R.string.gw_pro_diagnostics_reports, R.string.reports_not_available);
        }
        else if (mDocType.equals(DOCTYPE_CALIBRATION_REPORT)) {
            return DocumentsHelper.createDocumentView(getContext(), inflater, container, PATH_SUFFIX_CALIBRATION, false, R.string.gw_pro_calibration_reports, R.string.docs_not_available);
        }
        else if (mDocType.equals(DOCTYPE_INSTALLATION_DOCU)) {
            // This is the only call that passes true.
            return DocumentsHelper.createDocumentView(getContext(), inflater, container, PATH_SUFFIX_INSTALLATION_DOCU , true , R.string.gw_pro_label_manuals, R.string.docs_not_available);
        }
        else if (mDocType.equals(DOCTYPE_TEMPLOGS_CFC)) {
            return DocumentsHelper.createDocumentView(getContext(), inflater, container, PATH_SUFFIX_TEMPLOG_CFC, false, R.string.temp_log_temperature_report, R.string.docs_not_available);
        }
        else {
            return null;
        }
    }


    @Override
    public void onResume() {
        // The title is set before super.onResume. Because mDocType is switched on, it must be
        // non-null here.
        Common.updateActionbarTitle(getActivity(), getTitleStringFromDocType(mDocType), true);
        super.onResume();
    }


    /**
     * Maps a type to its title. Both temperature types share the temperature report title. An
     * unknown type falls back to the documents title, although onCreateView gives it no view.
     */
    private static int getTitleStringFromDocType(@NonNull String docType) {
        int stringRes;
        switch (docType) {
            case DOCTYPE_TEMPERATURE:
            case DOCTYPE_TEMPLOGS_CFC:
                stringRes = R.string.temp_log_temperature_report;
                break;
            case DOCTYPE_DOCUMENT :
                stringRes = R.string.nav_drawer_item_documents;
                break;
            case DOCTYPE_INSTALL_REPORT:
                stringRes = R.string.gw_pro_diagnostics_reports;
                break;
            case DOCTYPE_CALIBRATION_REPORT:
                stringRes = R.string.gw_pro_calibration_reports;
                break;
            case DOCTYPE_INSTALLATION_DOCU:
                stringRes = R.string.gw_pro_label_manuals;
                break;
            default:
                stringRes = R.string.nav_drawer_item_documents;
                break;
        }

        return stringRes;
    }
}
