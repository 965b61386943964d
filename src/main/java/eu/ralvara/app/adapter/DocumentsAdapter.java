/*
 * Lists documents as rows with a title, an icon chosen by folder and a button that opens the
 * document as a PDF in an external viewer. The path suffix passed at construction picks the folder
 * the file is read from, the row icon and the telemetry name. The included-in-app flag decides the
 * source: bundled assets are copied once into the app's external files folder before viewing,
 * while other documents are read from the shared external storage directory. Viewing goes through
 * FileProvider with the authority "<package>.fileProvider", so the file must lie where that
 * provider is configured to serve.
 */
package eu.ralvara.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.torlerel.rt.core.util.StringUtils;
import com.solmetor.app.android.core.helper.FileAccessHelper;
import com.solmetor.app.android.core.helper.IntentHelper;

import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.helper.TelemetryUiHelper;
import eu.ralvara.common.model.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Custom adapter to display Documents in a RecyclerView.
 */
public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ViewHolder> {

    private List<Document> mDocuments;
    private Context mContext;
    /**
     * Relative folder used both as the asset path and as the target path, and as the key for icons
     * and telemetry names.
     */
    private final String mPathSuffix;
    /**
     * True means documents are bundled assets that are extracted on first view; false means they
     * are expected on external storage already.
     */
    private final Boolean mInCludedInApp;

    public DocumentsAdapter(Context context, List<Document> documents, String sPathSuffix, Boolean InCludedInApp) {
        this.mDocuments = documents;
        mPathSuffix = sPathSuffix;
        mInCludedInApp = InCludedInApp;

        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Document document = mDocuments.get(position);
        // Rows whose document has no title get no text, click handler or icon set here.
        if (holder != null && holder.mTitleView != null && document.mTitle != null) {
            holder.mTitleView.setText(document.mTitle);
            holder.mButtonView.setOnClickListener((View v) -> {
                // The document title doubles as the file name inside the suffix folder.
                showPDFContent(document.mTitle, v.getContext());

                // Report TelemetryUiHelper event
                String sDocName="";
                // Only three suffix values map to a telemetry document type; any other suffix
                // sends no event. The cast requires that the adapter was built with an Activity as
                // its context.
                switch (mPathSuffix) {
                    case "install_docs":
                        sDocName = "doctype_installation_docu";
                        break;
                    case "Documents/idem_installation":
                        sDocName = "doctype_install_reports";
                        break;
                    case "Documents/idem_calibration":
                        sDocName = "doctype_calibration_reports";
                        break;
                }
                if(!sDocName.isEmpty()) {
                    TelemetryUiHelper.sendEvent((Activity) mContext, "docs/" + sDocName + "/doc");
                }

            });
            // The tour icon is the default; the installation, calibration and temperature folders
            // get the report icon, and "install_docs" gets the documentation icon.
            Drawable icon = mContext.getResources().getDrawable(R.drawable.ic_drawer_tour);
            if (mPathSuffix.equals("/Documents/idem_installation") || mPathSuffix.equals("/Documents/idem_calibration")) {
                icon = mContext.getResources().getDrawable(R.drawable.ic_installation_report);
            } else if (mPathSuffix.equals("install_docs")) {
                icon = mContext.getResources().getDrawable(R.drawable.ic_installation_documentation);
            } else if (mPathSuffix.equals("/Documents/idem_temperature")) {
                icon = mContext.getResources().getDrawable(R.drawable.ic_installation_report);
            }
            holder.mImageView.setImageDrawable(icon);
        }
    }

    @Override
    public int getItemCount() {
        return mDocuments.size();
    }

    private void showPDFContent(String sAssetFileName, Context context)
    {
        File file=null;

        if(mInCludedInApp==true)
        {
            file = FileAccessHelper.getExternalFile(Application.getInstance(),null,mPathSuffix + "/" + sAssetFileName);

            // The copy happens only when the file is missing, so a bundled asset is extracted once
            // and later views reuse that copy.
            if(!file.exists())
            {
                File filepath = FileAccessHelper.getExternalFile(Application.getInstance(),null,mPathSuffix);
                // Creates the whole folder chain so that the FileOutputStream in copyAsset can
                // create the file.
                filepath.mkdirs();
                copyAsset(context, sAssetFileName);
            }
        }
        else
        {
            file = FileAccessHelper.getFile(FileAccessHelper.getExternalStorageDirectory(),mPathSuffix + "/" + sAssetFileName);
        }

        final String MIME = "application/pdf";
        String packageName = context.getApplicationContext().getPackageName();
        String authority = packageName + ".fileProvider";
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        boolean result = IntentHelper.startContentShareActivity(context, Intent.ACTION_VIEW, uri, MIME);
        // A false result is treated as no installed app being able to show PDFs, and a long toast
        // asks the user to install a viewer.
        if(!result){
            Toast.makeText(context, context.getResources().getString(com.solmetor.lib_string_res.R.string.hint_install_pdf_viewer), Toast.LENGTH_LONG).show();
        }
    }

    private void copyAsset(Context context, String sAssetFileName) {
        AssetManager assetManager = context.getAssets();

        // An empty name copies nothing; any failure while opening or copying is only logged, so no
        // file is produced.
        if(!StringUtils.isEmpty(sAssetFileName)) {
            InputStream in;
            OutputStream out;
            try {
                in = assetManager.open(mPathSuffix + "/" + sAssetFileName);
                out = new FileOutputStream(new File(mContext.getExternalFilesDir(null),mPathSuffix + "/" + sAssetFileName).getAbsoluteFile());
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }
        }
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read returns -1; writing only the read count keeps the final
        // partial chunk from being padded.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    public void shareAssetFile(Context context, String fileName) {

        // Shares a PDF from a fixed folder under the external storage root through an ACTION_SEND
        // chooser.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/X/Y/Z/", fileName);
        final String MIME = "application/pdf";
        String packageName = context.getApplicationContext().getPackageName();
        String authority = packageName + ".fileProvider";
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        IntentHelper.startAssetFileShareActivity(context, Intent.ACTION_SEND, uri, MIME, "Share Asset");
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View mButtonView;
        TextView mTitleView;
        ImageView mImageView;
        public ViewHolder(View holder) {
            super(holder);
            mButtonView = holder.findViewById(R.id.action_button);
            mTitleView = (TextView) holder.findViewById(R.id.doc_title);
            mImageView = (ImageView) holder.findViewById(R.id.doc_icon);
        }
    }
}
