/*
 * Shows and edits the installer section of a device configuration report: company, installer name,
 * free comment and a hand-drawn signature saved as a PNG. The view never writes the model itself;
 * each edit, new signature or deletion goes to the registered IDeviceConfigReportChangeReqListener
 * as a field id plus a string value, and a model passed back through updateData is copied into the
 * widgets. updateUI rewrites a field only when its text differs from the model, and the text
 * watchers compare against the model, so an echoed value does not trigger another request.
 * Signature images live in a pictures folder under the app's external files directory and are
 * displayed with Picasso.
 */
package eu.ralvara.app.widget.boxconfig.report;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torlerel.rt.core.util.StringUtils;
import com.squareup.picasso.Picasso;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.fragment.IDeviceConfigReportChangeReqListener;
import eu.ralvara.app.helper.Base64RequestHandler;
import eu.ralvara.app.widget.SignatureView;
import eu.ralvara.common.model.boxconfig.report.DevCfgInstallerReportModel;
import eu.ralvara.common.model.boxconfig.report.DeviceConfigReport;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DevCfgReportInstallerView extends LinearLayout {

    private EditText company;
    private EditText installer;
    private EditText comment;
    private View signatureButton;
    private ImageView photoView;
    private View emptySignature;
    private View signatureView;
    private View deleteButton;


    private TextView companyLabel;
    private TextView installerLabel;
    private TextView signatureLabel;

    /**
     * Shared by saving and loading: onPositiveButtonClicked writes files here, and
     * updateImageFromSignature resolves mFilename or the model's signatureRefId against this
     * folder.
     */
    private final File outDir = new File(Application.getInstance().getExternalFilesDir(null), "pictures/");
    /**
     * Second-resolution timestamp for signature file names; init switches it to UTC, so a save at
     * 14:03:09 UTC yields a name ending in -140309.png whatever the device time zone.
     */
    private final SimpleDateFormat picDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
    /**
     * Null until updateData is called; while null, updateUI clears the fields and the watchers
     * compare edits against an empty string.
     */
    private DevCfgInstallerReportModel mDevConfigInstallerReport;
    private IDeviceConfigReportChangeReqListener configReportChangeListener;
    /**
     * Bare file name (not a path) of the signature currently shown, taken from the model's
     * signatureRefId or from a fresh save; null while none is known.
     */
    private String mFilename;

    public DevCfgReportInstallerView(Context context) {
        super(context);
    }

    public DevCfgReportInstallerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the attribute-based constructors inflate and wire the layout through init.
        init();
    }

    public DevCfgReportInstallerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout's children directly to this view, so the
        // lookups below search them.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_tbc_report_installer, this);

        companyLabel = (TextView)view.findViewById(R.id.installer_company_label);
        company = (EditText)view.findViewById(R.id.installation_company);
        installerLabel = (TextView)view.findViewById(R.id.name_installer_label);
        installer = (EditText)view.findViewById(R.id.name_installer);
        comment = (EditText)view.findViewById(R.id.user_comment);
        signatureLabel = (TextView)view.findViewById(R.id.signature_label);
        signatureButton = view.findViewById(R.id.signature_button);
        photoView = (ImageView) view.findViewById(R.id.photo);
        emptySignature =  view.findViewById(R.id.placeholder);
        signatureView = view.findViewById(R.id.details);
        deleteButton = view.findViewById(R.id.delete);


        initEdittext(view);

        // Runs after the lookups because it writes into the three label views.
        initCompulsoryFiels();

        // Starts with the placeholder visible; updateImageFromSignature and deleteSignature switch
        // between placeholder and signature details afterwards.
        signatureView.setVisibility(View.GONE);

        signatureButton.setOnClickListener(v -> onSignButtonClicked(view));

        deleteButton.setOnClickListener(v -> onDeleteButtonClicked(view));

        // Must happen before the first save, otherwise file names would use the device's default
        // time zone.
        picDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The model is still null here, so this only empties the three text fields.
        updateUI();
    }

    /**
     * Each mandatory label is built from two spans: an accent-coloured "* " set first, then the
     * localized label text appended in the primary text colour, so both colours end up in one
     * TextView.
     */
    private void initCompulsoryFiels() {
        //set the textView elements for the mandatory fields

        //company
        Spannable line0 = new SpannableString("* ");
        line0.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_accentbright)), 0, line0.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        companyLabel.setText(line0);

        Spannable line0s = new SpannableString(getResources().getString(com.solmetor.lib_string_res.R.string.devconfig_report_company));
        line0s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_text)), 0, line0s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        companyLabel.append(line0s);

        //name examiner
        Spannable line1 = new SpannableString("* ");
        line1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_accentbright)), 0, line1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        installerLabel.setText(line1);

        Spannable line1s = new SpannableString(getResources().getString(com.solmetor.lib_string_res.R.string.devconfig_report_name_examiner));
        line1s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_text)), 0, line1s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        installerLabel.append(line1s);

        //signature
        Spannable line3 = new SpannableString("* ");
        line3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_accentbright)), 0, line3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        signatureLabel.setText(line3);

        Spannable line3s = new SpannableString(getResources().getString(com.solmetor.lib_string_res.R.string.devconfig_report_signature));
        line3s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_text)), 0, line3s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        signatureLabel.append(line3s);
    }

    private void initEdittext(View view) {

        if(company != null) {
            // After every edit the new text is compared with the model's company (null or empty
            // counts as ""), and INSTALL_COMPANY is requested only when they differ; this is what
            // stops updateUI's own setText from being reported back as a user change.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String currentTextCompany =  (mDevConfigInstallerReport != null && !StringUtils.isEmpty(mDevConfigInstallerReport.company))? mDevConfigInstallerReport.company : "";

                    if(!currentTextCompany.equals(editable.toString())) {
                        if ((configReportChangeListener != null)) {
                            configReportChangeListener.OnChangeReportValueReq(DeviceConfigReport.UserInputFields.INSTALL_COMPANY, editable.toString());
                        }
                    }
                }
            };

            company.addTextChangedListener(textWatcher);
        }

        if(installer != null) {
            // Same rule as the company watcher, comparing against nameInstaller and requesting
            // INSTALL_NAME.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String currentTextInstaller =  (mDevConfigInstallerReport != null && !StringUtils.isEmpty(mDevConfigInstallerReport.nameInstaller))? mDevConfigInstallerReport.nameInstaller : "";
                    if(currentTextInstaller != null) {
                        if (!currentTextInstaller.equals(editable.toString())) {
                            if ((configReportChangeListener != null)) {
                                configReportChangeListener.OnChangeReportValueReq(DeviceConfigReport.UserInputFields.INSTALL_NAME, editable.toString());
                            }
                        }
                    }
                }
            };

            installer.addTextChangedListener(textWatcher);
        }

        if(comment != null) {
            // Same rule again for the comment field, comparing against the model's comment and
            // requesting INSTALL_NOTES.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String currentTextComment =  (mDevConfigInstallerReport != null && !StringUtils.isEmpty(mDevConfigInstallerReport.comment))? mDevConfigInstallerReport.comment : "";
                    if(currentTextComment!= null) {
                        if (!currentTextComment.equals(editable.toString())) {
                            if ((configReportChangeListener != null)) {
                                configReportChangeListener.OnChangeReportValueReq(DeviceConfigReport.UserInputFields.INSTALL_NOTES, editable.toString());
                            }
                        }
                    }
                }
            };

            comment.addTextChangedListener(textWatcher);
        }
    }


    /**
     * Only entry point for outside data: stores the model, which the watchers then read, and
     * refreshes every widget.
     */
    public void updateData(DevCfgInstallerReportModel newDevCfgModel) {
        mDevConfigInstallerReport = newDevCfgModel;
        updateUI();
    }

    /**
     * Returns false when both texts are empty (null or blank as StringUtils judges) or when the
     * current text is non-empty and equal; e.g. "" vs null gives false, "A" vs "B" true, "A" vs
     * null true, which clears the field.
     */
    private boolean textChangeRequired(String currentText, String newText) {
        if((StringUtils.isEmpty(currentText) && StringUtils.isEmpty(newText)) || ((!StringUtils.isEmpty(currentText) && currentText.equals(newText)) )) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Same equality rule applied to mFilename versus the model's signatureRefId; dereferences the
     * model, so it relies on updateUI calling it only inside the null check.
     */
    private boolean signatureChangeRequired() {
        if((StringUtils.isEmpty(mDevConfigInstallerReport.signatureRefId) && StringUtils.isEmpty(mFilename)) || ((!StringUtils.isEmpty(mFilename) && mFilename.equals(mDevConfigInstallerReport.signatureRefId)) )) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * Switches each input child individually; the null checks cover a view whose children were
     * never looked up.
     */
    @Override
    public void setEnabled(boolean enabled) {

        if(company != null)
            company.setEnabled(enabled);

        if(installer != null)
            installer.setEnabled(enabled);

        if(comment != null)
            comment.setEnabled(enabled);

        if(photoView != null)
            photoView.setEnabled(enabled);

        if(signatureButton != null)
            signatureButton.setEnabled(enabled);

        if(deleteButton != null)
            deleteButton.setEnabled(enabled);
    }

    /**
     * For each text field, writes the model value only when textChangeRequired says so and then
     * puts the cursor at the end; skipping equal values keeps the user's cursor and avoids
     * needless watcher runs. Without a model, all three fields are emptied.
     */
    private void updateUI() {
        String newText = "";

        if(mDevConfigInstallerReport != null) {
            if (textChangeRequired(company.getText().toString(), mDevConfigInstallerReport.company)) {
                newText = StringUtils.isEmpty(mDevConfigInstallerReport.company) ? "" : mDevConfigInstallerReport.company;
                company.setText(newText);
                company.setSelection(company.getText().length());
            }

            if (textChangeRequired(installer.getText().toString(), mDevConfigInstallerReport.nameInstaller)) {
                newText = StringUtils.isEmpty(mDevConfigInstallerReport.nameInstaller) ? "" : mDevConfigInstallerReport.nameInstaller;
                installer.setText(newText);
                installer.setSelection(installer.getText().length());
            }

            if (textChangeRequired(comment.getText().toString(), mDevConfigInstallerReport.comment)) {
                newText = StringUtils.isEmpty(mDevConfigInstallerReport.comment) ? "" : mDevConfigInstallerReport.comment;
                comment.setText(newText);
                comment.setSelection(comment.getText().length());
            }

            // Adopts the model's signature reference and redraws; a null reference shows the
            // placeholder again.
            if (signatureChangeRequired()) {
                //show new signature if any
                mFilename = mDevConfigInstallerReport.signatureRefId;
                updateImageFromSignature();
            }
        }
        else {
            //keep empty
            company.setText(newText);
            installer.setText(newText);
            comment.setText(newText);
        }

    }

    public void setConfigChangeReqListener(IDeviceConfigReportChangeReqListener configChangeListener) {
        configReportChangeListener = configChangeListener;
    }

    /**
     * Deletion only happens after the user confirms with Yes; No just closes the dialog.
     */
    private void onDeleteButtonClicked(View view) {
        new AlertDialog.Builder(view.getContext())
                .setMessage(com.solmetor.lib_string_res.R.string.checklistitem_signature_delete_confirm)
                .setPositiveButton(com.solmetor.lib_string_res.R.string.yes, (dialog, which) -> deleteSignature())
                .setNegativeButton(com.solmetor.lib_string_res.R.string.no, null)
                .show();
    }

    /**
     * Switches back to the placeholder and requests DELETE_INSTALL_SIGNATURE with an empty value.
     */
    private void deleteSignature() {
        emptySignature.setVisibility(View.VISIBLE);
        signatureView.setVisibility(View.GONE);
        //notify the listener
        if(configReportChangeListener != null) {
            configReportChangeListener.OnChangeReportValueReq(eu.ralvara.common.model.boxconfig.report.DeviceConfigReport.UserInputFields.DELETE_INSTALL_SIGNATURE, "");
        }
    }

    /**
     * Opens a dialog around a SignatureView; Save stores the drawing through
     * onPositiveButtonClicked.
     */
    private void onSignButtonClicked(View view) {
        View signView = inflate(view.getContext(), R.layout.dialog_signature, null);
        SignatureView signature = (SignatureView)signView.findViewById(R.id.signature);

        AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                .setCancelable(true)
                .setPositiveButton(com.solmetor.lib_string_res.R.string.save, (di, which)-> onPositiveButtonClicked(signature))
                .setNegativeButton(com.solmetor.lib_string_res.R.string.delete, null)
                .setView(signView)
                .create();
        // The dialog closes only through its buttons or back, so a stray tap outside cannot
        // discard a drawing.
        dialog.setCanceledOnTouchOutside(false);
        // The negative button's handler can only be replaced once the dialog is shown and the
        // button exists; the replacement clears the pad and leaves the dialog open.
        dialog.setOnShowListener(di -> {
            View button = ((AlertDialog)di).getButton(AlertDialog.BUTTON_NEGATIVE);
            if(button != null)
                button.setOnClickListener(v-> signature.clear());
        });
        dialog.show();


        // Moves focus to the signature button, away from any text field being edited.
        signatureButton.setFocusable(true);
        signatureButton.requestFocus();
    }

    /**
     * Creates the folder if needed, names the file from the current UTC time, writes the drawing,
     * shows it and reports only the file name as INSTALL_SIGNATURE. A failed write is just logged,
     * so the name is still reported and the image falls back to the error icon.
     */
    private void onPositiveButtonClicked(SignatureView signature) {
        // Make sure the output directory exists
        outDir.mkdirs();

        mFilename =  "ReportSignature_" + picDateFormat.format(new Date()) + ".png";
        File signatureFile = new File(outDir, mFilename);

        // Save the signature
        try { signature.saveToFile(signatureFile); }
        catch(Exception e) { Log.e("Idem App", "Error saving signature", e); }

        updateImageFromSignature();

        // Report the new signature file
        if(configReportChangeListener != null) {
            configReportChangeListener.OnChangeReportValueReq(DeviceConfigReport.UserInputFields.INSTALL_SIGNATURE, mFilename);
        }


    }

    private void updateImageFromSignature() {
        if (mFilename != null) {
            String path = "file://" + outDir + "/" + mFilename;
            Picasso picasso = new Picasso.Builder(photoView.getContext()).addRequestHandler(new Base64RequestHandler()).build();
            picasso.load(path)
                    .error(android.R.drawable.ic_menu_close_clear_cancel)
                    .into(photoView);

            emptySignature.setVisibility(View.GONE);
            signatureView.setVisibility(View.VISIBLE);
        }
        else {
            emptySignature.setVisibility(View.VISIBLE);
            signatureView.setVisibility(View.GONE);
        }
    }


}
