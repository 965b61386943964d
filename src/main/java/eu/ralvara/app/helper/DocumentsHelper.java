/*
 * Builds a finished view for a document menu. createDocumentView inflates the menu layout and asks
 * listFiles for the sorted names in one folder. It keeps the PDFs and either fills a RecyclerView
 * with a DocumentsAdapter or shows the empty text. The same pathSuffix and includedInApp values
 * are handed to the adapter along with the list.
 */
package eu.ralvara.app.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetor.app.android.core.helper.FileAccessHelper;

import eu.ralvara.app.R;
import eu.ralvara.app.adapter.DocumentsAdapter;
import eu.ralvara.common.model.Document;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the list of the PDF documents of one folder.
 */
public class DocumentsHelper {

    /**
     * The PDFs of the folder pathSuffix, below the external storage root, or among the app's
     * assets when includedInApp, by name. Without any, the empty text is shown instead.
     */
    public static View createDocumentView(Context context, LayoutInflater inflater, ViewGroup container, String pathSuffix,
                                          boolean includedInApp, int titleRes, int emptyRes) {
        View view = inflater.inflate(R.layout.fragment_document_menu, container, false);
        ((TextView) view.findViewById(R.id.doc_list_label)).setText(titleRes);
        TextView emptyView = view.findViewById(R.id.doc_error);
        RecyclerView recyclerView = view.findViewById(R.id.documents);

        List<Document> documents = new ArrayList<>();
        for (String name : listFiles(context, pathSuffix, includedInApp)) {
            // The extension test ignores case, so "Manual.PDF" counts; entries are filtered by
            // name only.
            if (name.toLowerCase().endsWith(".pdf")) {
                documents.add(new Document(name));
            }
        }

        // A folder that cannot be listed also ends here, because listFiles returns an empty list
        // for it.
        if (documents.isEmpty()) {
            emptyView.setText(emptyRes);
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            // The layout manager and adapter are set only when there is something to show.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(new DocumentsAdapter(context, documents, pathSuffix, includedInApp));
        }
        return view;
    }

    private static List<String> listFiles(Context context, String pathSuffix, boolean includedInApp) {
        // Stays null when the asset folder cannot be listed or the storage path does not list as a
        // folder.
        String[] names = null;
        if (includedInApp) {
            try {
                names = context.getAssets().list(pathSuffix);
            } catch (IOException e) {
                // no such asset folder
            }
        } else {
            // list() gives null for a path that is missing or is not a directory, which is handled
            // below.
            names = FileAccessHelper.getFile(FileAccessHelper.getExternalStorageDirectory(), pathSuffix).list();
        }
        if (names == null) {
            return new ArrayList<>();
        }
        // Plain String order is case-sensitive and compares character by character: "B.pdf" comes
        // before "a.pdf", and "10.pdf" before "2.pdf".
        Arrays.sort(names);
        // The fixed-size list backed by the array is enough here, because the caller only iterates
        // over it.
        return Arrays.asList(names);
    }
}
