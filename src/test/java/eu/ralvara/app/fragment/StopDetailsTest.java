package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.Application;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.common.model.StatusNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The details of the stop "Baumarkt Sued" (S12) of D1001's actual tour TR1 (stand-in data:
 * tours.json, stopdetails.json): its shipments, the checklist of its task "Unload 8 pallets"
 * (TK121) and a problem of its task "Take back empty pallets" (TK122).
 */
@RunWith(RobolectricTestRunner.class)
public class StopDetailsTest
{
    /** Opens the stop from the tour view and reports the arrival, which makes it editable. */
    private static MainActivity arriveAtStop()
    {
        MainActivity main = TourFragmentTest.openActualTour();
        TourFragmentTest.stopRow(main, "Baumarkt Sued").performClick();
        AppHost.idle();
        main.findViewById(R.id.arrived).performClick();
        AppHost.idle();
        layout(main);
        return main;
    }

    /** Lays the screen out again, so that lists show their rows. */
    private static void layout(MainActivity main)
    {
        // Idling first lets queued answers reach the adapters before the pass. The idle after it
        // runs whatever the pass posted.
        AppHost.idle();
        View root = main.getWindow().getDecorView();
        // The decor view is measured with EXACTLY at its current width and height and laid out at
        // the same size. In that pass the RecyclerViews create and bind their visible rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        AppHost.idle();
    }

    /** The row of a task or of a checklist item on the stop screen, by its id. */
    private static View row(MainActivity main, String id)
    {
        // Every lookup lays out first, because a row that was just added or expanded becomes a
        // view only in a layout pass. findViewWithTag returns null for an id that has no row, so
        // the caller's next findViewById fails on it.
        layout(main);
        return main.findViewById(R.id.products).findViewWithTag(id);
    }

    private static void openTask(MainActivity main, String taskId)
    {
        // Clicking the header expands the task, and the layout after it makes its checklist rows
        // findable by their own ids, such as TK121-C1.
        row(main, taskId).findViewById(R.id.header).performClick();
        layout(main);
    }

    private static void enterText(MainActivity main, String itemId, String text)
    {
        EditText value = row(main, itemId).findViewById(R.id.value);
        value.setText(text);
        // The done action is sent after the text is set, as the keyboard's done key would send it;
        // the idle runs what the action posts.
        value.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppHost.idle();
    }

    /** Installs an app with an activity that takes that action. */
    private static void install(String packageName, String action)
    {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        pm.installPackage(info);
        // The activity class name is built from the package name; only the component's presence
        // and its filter matter when the action is resolved.
        ComponentName activity = new ComponentName(packageName, packageName + ".MainActivity");
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, and a filter without
        // that category would not match them, so the app would find no activity for the action.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(activity, filter);
    }

    /** The last activity started for a result with that action (the start of the app started others). */
    private static ShadowActivity.IntentForResult startedForResult(MainActivity main, String action)
    {
        ShadowActivity.IntentForResult found = null;
        // Drains every queued start, so later calls see only newer ones, and keeps the last start
        // whose action matches. It returns null if none matched.
        for (ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult(); next != null;
             next = shadowOf(main).getNextStartedActivityForResult())
        {
            found = action.equals(next.intent.getAction()) ? next : found;
        }
        return found;
    }

    /** Scans through the scanner app, which hands the code back as activity result. */
    private static void scan(MainActivity main, String itemId, String code)
    {
        // Installed before the press, so that the app finds an activity for the scan action.
        install("com.google.zxing.client.android", "com.google.zxing.client.android.SCAN");

        row(main, itemId).findViewById(R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult started = startedForResult(main, "com.google.zxing.client.android.SCAN");
        // The result is delivered on the started intent itself, so it reaches the request code the
        // app used; the code travels in the SCAN_RESULT extra.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        AppHost.idle();
    }

    /** Fills the required text, check box and barcode of TK121's checklist. */
    private static void fillAllButTheSignature(MainActivity main)
    {
        // Items C3, C4 and C6 stay untouched here. aChecklistIsFilledAndSent fills them
        // afterwards, while the empty-item test checks the state right after this.
        enterText(main, "TK121-C1", "M. Huber");
        row(main, "TK121-C2").findViewById(R.id.checkbox).performClick();
        AppHost.idle();
        scan(main, "TK121-C5", "LS-4711-0815");
    }

    @Test
    public void shipmentsAreListedAndAStateReportedForOneIsSentAndShown()
    {
        MainActivity main = arriveAtStop();
        main.findViewById(R.id.open_shipments).performClick();
        layout(main);
        RecyclerView shipments = main.findViewById(R.id.rvShipments);
        // Each shipment shows its name and then its state, which starts as Open.
        assertEquals("Tiles, pallets 1-4\nOpen\nCement, pallets 5-8\nOpen\n", AppHost.texts(shipments));

        // Child 1 is the second shipment's row, so only its state changes in the expected text
        // below.
        shipments.getChildAt(1).performClick();
        AlertDialog states = (AlertDialog) ShadowDialog.getLatestDialog();
        // the stop delivers: Delivered 600, Partly delivered 640, Not delivered 650
        states.getListView().performItemClick(null, 1, 1);
        layout(main);
        shipments = main.findViewById(R.id.rvShipments);
        assertEquals("Tiles, pallets 1-4\nOpen\nCement, pallets 5-8\nPartly delivered\n", AppHost.texts(shipments));
    }

    @Test
    public void aShipmentStateReportedIsShownAgainAfterBack()
    {
        MainActivity main = arriveAtStop();
        main.findViewById(R.id.open_shipments).performClick();
        layout(main);
        ((RecyclerView) main.findViewById(R.id.rvShipments)).getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AppHost.idle();
        // Back leaves the shipments list. Reopening builds the list anew, so the expected state is
        // not left over from the old rows' views.
        main.onBackPressed();
        layout(main);
        main.findViewById(R.id.open_shipments).performClick();
        layout(main);
        assertEquals("Tiles, pallets 1-4\nDelivered\nCement, pallets 5-8\nOpen\n", AppHost.texts(main.findViewById(R.id.rvShipments)));
    }

    @Test
    public void aChecklistIsFilledAndSent()
    {
        MainActivity main = arriveAtStop();
        openTask(main, "TK121");
        fillAllButTheSignature(main);

        row(main, "TK121-C3").findViewById(R.id.date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 0 is the first month and shows as 01 in the
        // expected text.
        date.updateDate(2024, 0, 24);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // Confirming the date opens a time dialog, which then becomes the latest dialog. The date
        // and the time are later shown together as one value.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 15);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();

        Spinner ramp = row(main, "TK121-C4").findViewById(R.id.value);
        // Position 2 is the entry expected later as Ramp 2. The layout and idle let the selection
        // reach its listener.
        ramp.setSelection(2);
        layout(main);

        row(main, "TK121-C6").findViewById(R.id.signature_button).performClick();
        AlertDialog pad = (AlertDialog) ShadowDialog.getLatestDialog();
        View signature = pad.findViewById(R.id.signature);
        long now = SystemClock.uptimeMillis();
        // A single stroke from (10, 10) to (60, 40), with both events stamped at the same time,
        // gives the pad a drawn signature before it is accepted.
        signature.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        signature.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 40, 0));
        pad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();

        View finished = row(main, "TK121").findViewById(R.id.finished);
        // The finished button is enabled only now that items C1 to C6 all have values, unlike in
        // aTaskWithARequiredItemLeftEmptyCannotBeCompleted.
        assertTrue(finished.isEnabled());
        finished.performClick();
        AppHost.idle();
        // the stand-in's tour now has the task done and the values entered
        assertEquals(View.GONE, row(main, "TK121").findViewById(R.id.finished).getVisibility());
        // The task is opened again because its items are read back from the rows it shows, and
        // texts() only sees visible views.
        openTask(main, "TK121");
        String texts = AppHost.texts(row(main, "TK121"));
        assertTrue(texts, texts.contains("M. Huber\n"));
        assertTrue(texts, texts.contains("24.01.2024 10:15\n"));
        assertTrue(texts, texts.contains("Ramp 2\n"));
        assertTrue(texts, texts.contains("LS-4711-0815\n"));
        // The signature shows as an image, so it is checked by visibility rather than by text, and
        // the check box by its checked state.
        assertEquals(View.VISIBLE, row(main, "TK121-C6").findViewById(R.id.signature).getVisibility());
        assertTrue(((android.widget.CheckBox) row(main, "TK121-C2").findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void aTaskWithARequiredItemLeftEmptyCannotBeCompleted()
    {
        MainActivity main = arriveAtStop();
        openTask(main, "TK121");
        fillAllButTheSignature(main);

        View task = row(main, "TK121");
        // With items left empty, the finished button stays disabled and the task's message is
        // shown instead.
        assertFalse(task.findViewById(R.id.finished).isEnabled());
        assertEquals(View.VISIBLE, task.findViewById(R.id.task_message).getVisibility());
    }

    @Test
    public void aSecondScanPressOfAVehicleNumberWaitsForOneScan()
    {
        install("com.google.zxing.client.android", "com.google.zxing.client.android.SCAN");
        MainActivity main = arriveAtStop();
        openTask(main, "TK122");
        row(main, "TK122-C1").findViewById(R.id.btn_scan).performClick();
        // The button is pressed twice before any result comes back, and only the last matching
        // start is answered.
        row(main, "TK122-C1").findViewById(R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult started = startedForResult(main, "com.google.zxing.client.android.SCAN");
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "truck:1.23"));
        AppHost.idle();
        // The field gets only the part of the scanned text after the colon.
        assertEquals("1.23", ((EditText) row(main, "TK122-C1").findViewById(R.id.value)).getText().toString());
    }

    /** Takes the task updates the stand-in announces. */
    public static class TaskUpdates
    {
        /**
         * Keeps task ids in arrival order; duplicates are kept too.
         */
        final List<String> mTaskIds = new ArrayList<>();

        /**
         * Named onEvent so that the bus delivers StatusNotifications to it; the check below drops
         * every type except task updates.
         */
        public void onEvent(StatusNotification notification)
        {
            if (notification.getType() == StatusNotification.Type.TASK_UPDATED)
            {
                mTaskIds.add(notification.getValue());
            }
        }
    }

    @Test
    public void aProblemWithAPhotoIsReported()
    {
        // The camera exists only as a package with a filter for the capture action, so no picture
        // is written; the result alone tells the app that the photo was taken.
        install("com.example.camera", MediaStore.ACTION_IMAGE_CAPTURE);
        // the app's data folder was read once, in the storage of the run's first test
        ShadowEnvironment.setExternalStorageDirectory(Application.Constants.DATA_FOLDER.getParentFile().toPath());
        MainActivity main = arriveAtStop();
        TaskUpdates updates = new TaskUpdates();
        // Registered after arriveAtStop and removed in finally, so it sees only this test's
        // updates and does not stay on the shared default bus.
        EventBus.getDefault().register(updates);
        try
        {
            openTask(main, "TK122");
            row(main, "TK122").findViewById(R.id.problems).performClick();
            layout(main);

            row(main, "TK122").findViewById(R.id.add_new_photo).performClick();
            ShadowActivity.IntentForResult photo = startedForResult(main, MediaStore.ACTION_IMAGE_CAPTURE);
            // the camera app is handed a content URI, as a file URI is refused from Android 7 on
            assertEquals("content", ((Uri) photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
            // The data is null, as a camera that wrote to EXTRA_OUTPUT returns none.
            shadowOf(main).receiveResult(photo.intent, Activity.RESULT_OK, null);
            AppHost.idle();
            // the stand-in got the photo of the task and answered where it keeps it
            assertTrue(updates.mTaskIds.toString(), updates.mTaskIds.contains("TK122"));
            // One photo row on the task shows that the photo reached the task.
            assertEquals(1, ((RecyclerView) row(main, "TK122").findViewById(R.id.photos)).getAdapter().getItemCount());

            row(main, "TK122").findViewById(R.id.submit_problem).performClick();
            AppHost.idle();
            View task = row(main, "TK122");
            // The icon is compared by the resource it was created from, since drawables offer no
            // simple equality.
            assertEquals(R.drawable.ic_xchange_problem,
                    shadowOf(((ImageView) task.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
            // Submitting the problem closes the problems section.
            assertEquals(View.GONE, task.findViewById(R.id.problems).getVisibility());
        }
        finally
        {
            EventBus.getDefault().unregister(updates);
        }
    }
}
