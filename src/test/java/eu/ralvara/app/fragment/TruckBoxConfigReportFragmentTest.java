/*
 * Opens the installation report from the garage options of the settings diagnostics: the garage
 * password is entered, then the third row of the garage option list is clicked. The first test
 * registers an activity that handles PDF VIEW intents and sends the report. It then reads the
 * single file written under external storage, checks that it is a PDF whose text layer holds the
 * vehicle's values, accepts the dialog and checks the chooser's inner intent. NATIVE graphics mode
 * gives the PDF shadow real bitmap pixels to draw into. The second test switches a temperature
 * unit's state back and forth and reads the report fragment's model to see that the last choice is
 * kept.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.SettingsHost;
import eu.ralvara.app.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The garage's report row shows the box's installation report (stand-in: devreport.json); sending
 * it writes the PDF report, which the viewer then opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TruckBoxConfigReportFragmentTest
{
    @Test
    public void showsTheReportAndWritesItAsPdf() throws Exception
    {
        // the device: a PDF viewer (the storage permission is asked for and granted at the start)
        Application app = RuntimeEnvironment.getApplication();
        // An activity with a VIEW filter for application/pdf in the DEFAULT category, so that an
        // intent to view a PDF resolves to it.
        ComponentName viewer = new ComponentName("org.example.pdfviewer", "org.example.pdfviewer.ViewActivity");
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, pdf);

        BaseActivity base = SettingsHost.openDiagnostics(SettingsHost.openSettings(AppHost.loginAs("1001")));
        SettingsHost.enterGaragePassword(base, "itconfig");
        RecyclerView rows = base.findViewById(R.id.garage_option_list);
        // Adapter position 2 is the report row. findViewHolderForAdapterPosition returns null if
        // that row is not laid out, which would throw here.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppHost.idle();

        String texts = AppHost.texts(base.findViewById(R.id.scrollview));
        // Passing all texts as the message shows the screen's content when the check fails.
        assertTrue(texts, texts.contains("DO-RV 1001"));
        assertTrue(texts, texts.contains("WMA06XZZ1KP123456"));

        base.findViewById(R.id.report_send).performClick();
        AppHost.idle();
        // listFiles returns null when the directory was not created, so the length check would
        // then throw instead of failing.
        File[] reports = new File(Environment.getExternalStorageDirectory(), "Documents/idem_installation").listFiles();
        assertEquals(1, reports.length);
        // ISO-8859-1 maps each byte to exactly one char, so the compressed image data does not
        // disturb the decoding and the text layer can be searched.
        String content = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF"));
        // PDF literal strings are wrapped in parentheses, so these matches prove that the values
        // are in the text layer.
        assertTrue(content.contains("(DO-RV 1001)"));
        assertTrue(content.contains("(356938035643809)"));
        assertTrue(content.contains("(Werkstatt Nord)"));

        // "open the file?" yes: the viewer is offered the file just written
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent chooser = shadowOf(base).getNextStartedActivity();
        // The started intent is a chooser whose EXTRA_INTENT holds the VIEW intent. The path of
        // its URI is /reports/idem_installation/ plus the written file's name, not the storage
        // path.
        Uri opened = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData();
        assertEquals("/reports/idem_installation/" + reports[0].getName(), opened.getPath());
    }

    @Test
    public void aTemperatureStateChangedBackIsKept()
    {
        BaseActivity base = SettingsHost.openDiagnostics(SettingsHost.openSettings(AppHost.loginAs("1001")));
        SettingsHost.enterGaragePassword(base, "itconfig");
        RecyclerView rows = base.findViewById(R.id.garage_option_list);
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppHost.idle();

        // the first temperature unit is reported OK: the user picks "not OK", then OK again
        android.widget.Spinner state = base.findViewById(R.id.tbc_report_temp1).findViewById(R.id.temp);
        // Each selection is followed by idle, so that its listener has run before the next
        // selection.
        state.setSelection(2);
        AppHost.idle();
        state.setSelection(1);
        AppHost.idle();

        TruckBoxConfigReportFragment report = null;
        // Scans all fragments of the activity and keeps the last report fragment found. If none is
        // found, the assertion below throws NullPointerException.
        for (androidx.fragment.app.Fragment f : base.getSupportFragmentManager().getFragments())
        {
            if (f instanceof TruckBoxConfigReportFragment)
            {
                report = (TruckBoxConfigReportFragment) f;
            }
        }
        // The fragment's model field is read directly, which relies on package access from this
        // test.
        assertEquals("OK", report.mDeviceConfigReport.devConfigTemp1Report.stateUserInput.toString());
    }
}
