/*
 * Covers the temperature log screen for trailer T1. Setup logs in, opens the temperature monitor
 * card, expands it, opens the log fragment tagged tempLog and loads the last 12 hours from the
 * cloud, so every test starts with that result shown. The tests then check the listed entries, the
 * PDF written to the public documents folder, and the text sent to a Bluetooth printer through the
 * Zebra SDK's BluetoothConnection.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zebra.sdk.comm.BluetoothConnection;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

/**
 * The temperature log of trailer T1, opened from the temperature monitor: the stand-in's log
 * (templogs.json) for the last 12 hours, its PDF report and its print on a Zebra printer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TempLogFragmentTest
{
    /**
     * Bluetooth address of the printer; the same value keys the bytes read back from
     * BluetoothConnection.written.
     */
    private static final String PRINTER = "00:11:22:33:44:55";

    /**
     * Set anew before every test by openLastTwelveHours; mScreen is the root view of the log
     * fragment.
     */
    private MainActivity mMain;
    private View mScreen;

    @Before
    public void openLastTwelveHours()
    {
        // BLUETOOTH_CONNECT is granted up front so that the print path can list bonded devices
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        mMain = AppHost.loginAs("1001");
        clickCard(mMain.getString(com.solmetor.lib_string_res.R.string.label_tempmonitor));
        mMain.findViewById(R.id.temperature_icon_expand).performClick();
        AppHost.idle();
        mMain.findViewById(R.id.temp_log_btn_wrapper).performClick();
        AppHost.idle();
        mScreen = mMain.getSupportFragmentManager().findFragmentByTag("tempLog").getView();

        // The interval is chosen before loading, and the load click then fetches that window.
        mScreen.findViewById(R.id.btn_last_12h).performClick();
        mScreen.findViewById(R.id.btn_load_data_cloud).performClick();
        AppHost.idle();
    }

    @Test
    public void showsTheEntriesOfTheChosenInterval()
    {
        String texts = AppHost.texts(mScreen.findViewById(R.id.temp_log_cloud_result_view1));
        // 60, 300 and 600 minutes ago: in the last 12 hours
        assertTrue(texts, texts.contains("-18.4") && texts.contains("Ulm, A7"));
        assertTrue(texts, texts.contains("-18.6") && texts.contains("Wuerzburg, A7"));
        assertTrue(texts, texts.contains("-18.1") && texts.contains("Kassel, A7"));
        // 960 and 1200 minutes ago: not
        assertFalse(texts, texts.contains("Hannover, A7"));
        assertFalse(texts, texts.contains("Hamburg, Hafenstrasse"));
    }

    @Test
    public void writesThePdfReportOfTheEntries() throws Exception
    {
        View result = mScreen.findViewById(R.id.temp_log_cloud_result_view1);
        View pdf = mScreen.findViewById(R.id.temp_log_create_pdf_view1);
        // Export opens the PDF form view, and the supplier and receiver names typed there must
        // appear in the report.
        result.findViewById(R.id.btn_export_pdf).performClick();
        ((EditText) pdf.findViewById(R.id.name_supplier)).setText("Anna Sender");
        ((EditText) pdf.findViewById(R.id.name_receiver)).setText("Bert Empfaenger");
        pdf.findViewById(R.id.btn_create_pdf).performClick();
        AppHost.idle();

        // The idem_temperature folder must hold exactly one report, the one just created.
        File[] reports = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "idem_temperature").listFiles();
        assertEquals(1, reports.length);
        // ISO-8859-1 maps every byte to one char, so the raw PDF can be searched for its text
        // strings, which PDF writes inside parentheses.
        String content = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(content.startsWith("%PDF"));
        assertTrue(content.contains("(Reefer 1)"));
        assertTrue(content.contains("(-18.4)") && content.contains("(Ulm, A7)"));
        assertTrue(content.contains("(-18.1)") && content.contains("(Kassel, A7)"));
        // Hannover is older than 12 hours, so it must be missing from the report as well.
        assertFalse(content.contains("(Hannover, A7)"));
        assertTrue(content.contains("(Anna Sender)") && content.contains("(Bert Empfaenger)"));
    }

    @Test
    public void printsTheLogOnTheChosenPrinter() throws Exception
    {
        BluetoothAdapter adapter = enableBluetooth();
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
        shadowOf(printer).setName("ZQ110");
        // The device class is built by reflection from the imaging major class plus the extra bits
        // shown, so the device carries that class when the printer list is built.
        shadowOf(printer).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.Major.IMAGING | 0x80)));
        // The printer must be in the bonded set for the print dialog to offer it as its first
        // item.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));

        mScreen.findViewById(R.id.temp_log_cloud_result_view1).findViewById(R.id.btn_print_report).performClick();
        AppHost.idle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ZQ110", choice.getListView().getAdapter().getItem(0));
        shadowOf(choice).clickOnItem(0);

        String printed = "";
        // Printing finishes asynchronously, so the written bytes are polled every 50 ms for at
        // most 100 tries (about five seconds) until something arrives.
        for (int i = 0; i < 100 && printed.isEmpty(); i++)
        {
            Thread.sleep(50);
            printed = new String(BluetoothConnection.written(PRINTER), StandardCharsets.ISO_8859_1);
        }
        assertTrue(printed, printed.startsWith(mMain.getString(com.solmetor.lib_string_res.R.string.temperature_log)));
        assertTrue(printed, printed.contains("Reefer 1"));
        // six columns: one line per value
        assertTrue(printed, printed.contains("T1:  -18.4\r\n       T2:  +3.2\r\n"));
        assertTrue(printed, printed.contains("T1:  -18.1\r\n       T2:  +3.9\r\n"));
        assertFalse(printed, printed.contains("-17.8"));
    }

    @Test
    public void reportsThatNoPrinterWasFound()
    {
        // Bluetooth is on but no device is bonded, so the printer search finds nothing, and the
        // print button must be enabled again afterwards.
        enableBluetooth();
        View print = mScreen.findViewById(R.id.temp_log_cloud_result_view1).findViewById(R.id.btn_print_report);
        print.performClick();
        AppHost.idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mMain.getString(com.solmetor.lib_string_res.R.string.cfc_noprintersfound), shadowOf(dialog).getTitle().toString());
        assertTrue(print.isEnabled());
    }

    private static BluetoothAdapter enableBluetooth()
    {
        // Returns the default adapter switched on; callers add bonded devices as they need.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** Clicks the dashboard card of that title, scrolling the cards until it shows. */
    private void clickCard(String title)
    {
        RecyclerView actions = mMain.findViewById(R.id.actions);
        // The loop scrolls to each position in turn because findViewHolderForAdapterPosition
        // returns null for items that are not laid out. It stops at the first card whose text
        // contains the title; if none matches, nothing is clicked and the setup fails later.
        for (int i = 0; i < actions.getAdapter().getItemCount(); i++)
        {
            actions.scrollToPosition(i);
            AppHost.idle();
            RecyclerView.ViewHolder holder = actions.findViewHolderForAdapterPosition(i);
            if (holder != null && AppHost.texts(holder.itemView).contains(title))
            {
                holder.itemView.performClick();
                break;
            }
        }
        AppHost.idle();
    }
}
