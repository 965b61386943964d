/*
 * Checks the drawer's documents screen. A PDF and a text file are written to the app's documents
 * folder on external storage, and only the PDF must be listed. Tapping its row must start a view
 * intent for a content URI with read permission. A second test, which writes no files, expects the
 * list hidden and the no-documents text shown.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The drawer's documents item lists the PDFs of the app's documents folder; a tap opens one in a viewer. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsFragmentTest
{
    @Test
    public void documentsAreListedAndOneOpensWithAViewer() throws Exception
    {
        // what the device holds in the app's folder
        File folder = new File(Environment.getExternalStorageDirectory(), "Cargofleet/Documents");
        // mkdirs creates any missing parent folders.
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "Delivery note 4711.pdf")))
        {
            // Writes a PDF header line, so the file has content rather than being empty.
            out.write("%PDF-1.4\n".getBytes());
        }
        new File(folder, "readme.txt").createNewFile();

        MainActivity main = AppHost.loginAs("1001");
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.documents, 0);
        AppHost.idle();
        RecyclerView list = main.findViewById(R.id.documents);
        String shown = AppHost.texts(list);
        assertTrue(shown.contains("Delivery note 4711.pdf"));
        // readme.txt sits in the same folder but must not be listed.
        assertFalse(shown.contains("readme.txt"));

        list.getChildAt(0).findViewById(R.id.action_button).performClick();
        // The intent is read straight after the click, with no idle, so the click must start the
        // viewer immediately.
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The file provider URI uses the documents path, and the space in the file name is encoded
        // as %20.
        assertEquals("content://eu.ralvara.app.fileProvider/documents/Delivery%20note%204711.pdf", viewer.getData().toString());
        // The read-grant flag lets the viewer open the URI.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void anEmptyFolderShowsTheNoDocumentsText()
    {
        MainActivity main = AppHost.loginAs("1001");
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.documents, 0);
        AppHost.idle();
        assertEquals(View.GONE, main.findViewById(R.id.documents).getVisibility());
        assertTrue(AppHost.texts(main.findViewById(R.id.container)).contains(main.getString(com.solmetor.lib_string_res.R.string.docs_not_available)));
    }
}
