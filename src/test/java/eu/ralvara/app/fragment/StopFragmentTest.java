/*
 * Drives the stop screen of the actual tour through the real activity: each test reaches a stop
 * through TourFragmentTest's tour list, clicks the arrived, complete, problem or navigate buttons,
 * and checks button states, the tour rows' state texts, dialogs or started intents. AppHost.idle()
 * follows every click so that posted work and fragment transactions settle before the next step
 * reads the views. arriveAtTheLastStop is package-visible so that other tests can begin at the
 * last stop with its arrival already recorded.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.app.event.TaskPictureUploadedEvent;
import eu.ralvara.common.model.TaskPictureResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A stop of the actual tour TR1 (stand-in data: tours.json); D1001's config fixes the stop order,
 * so only the first stop not yet finished (S12 "Baumarkt Sued") can be started.
 */
@RunWith(RobolectricTestRunner.class)
public class StopFragmentTest
{
    /**
     * Opens the actual tour and clicks the row of the stop with that name. The returned activity
     * shows that stop, and for a stop that is not next it also shows the notice dialog.
     */
    private static MainActivity openStop(String name)
    {
        MainActivity main = TourFragmentTest.openActualTour();
        TourFragmentTest.stopRow(main, name).performClick();
        AppHost.idle();
        return main;
    }

    /** Arrives at and finishes S12, then arrives at the tour's last stop S13 "Getraenke Maier". */
    static MainActivity arriveAtTheLastStop()
    {
        // The steps follow the fixed stop order: S13 can be arrived at only after S12 is arrived
        // at and completed, so reordering these clicks would leave S13's arrived button disabled.
        MainActivity main = openStop("Baumarkt Sued");
        main.findViewById(R.id.arrived).performClick();
        AppHost.idle();
        main.findViewById(R.id.complete).performClick();
        AppHost.idle();
        // The tour row is looked up again after completing, the same way the state test below
        // reads the row texts after its complete click.
        TourFragmentTest.stopRow(main, "Getraenke Maier").performClick();
        AppHost.idle();
        main.findViewById(R.id.arrived).performClick();
        AppHost.idle();
        return main;
    }

    /**
     * True only when the button is both visible and enabled, so a hidden button and a shown but
     * disabled one both count as false.
     */
    private static boolean shownAndEnabled(MainActivity main, int button)
    {
        View view = main.findViewById(button);
        return view.getVisibility() == View.VISIBLE && view.isEnabled();
    }

    @Test
    public void aStopThatIsNotNextCannotBeStarted()
    {
        MainActivity main = openStop("Getraenke Maier");
        // Opening a stop out of order shows a notice whose text is read from the platform message
        // view, so the assertion relies on a plain message dialog.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(com.solmetor.lib_string_res.R.string.no_your_next_stop),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        // The arrived button stays visible but disabled rather than being hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.arrived).getVisibility());
        assertFalse(main.findViewById(R.id.arrived).isEnabled());
    }

    @Test
    public void arrivingAndFinishingTheNextStopChangesItsStateInTheTourView()
    {
        MainActivity main = openStop("Baumarkt Sued");
        assertTrue(shownAndEnabled(main, R.id.arrived));
        assertFalse(shownAndEnabled(main, R.id.complete));
        assertFalse(shownAndEnabled(main, R.id.problem));

        // Arriving swaps the buttons: arrived goes GONE, while complete and problem become usable.
        main.findViewById(R.id.arrived).performClick();
        AppHost.idle();
        assertEquals(View.GONE, main.findViewById(R.id.arrived).getVisibility());
        assertTrue(shownAndEnabled(main, R.id.complete));
        assertTrue(shownAndEnabled(main, R.id.problem));

        main.findViewById(R.id.complete).performClick();
        AppHost.idle();
        // After completion, S12's row carries the completed state and the next stop S13 reads as
        // open.
        assertTrue(AppHost.texts(TourFragmentTest.stopRow(main, "Baumarkt Sued"))
                .contains(main.getString(com.solmetor.lib_string_res.R.string.stop_state_completed)));
        assertTrue(AppHost.texts(TourFragmentTest.stopRow(main, "Getraenke Maier"))
                .contains(main.getString(com.solmetor.lib_string_res.R.string.stop_state_open)));
    }

    @Test
    public void aStopWithoutTasksOpens()
    {
        // Driver 1001's Jobs tour holds a stop without tasks; the test only checks that its name
        // reaches the content area, meaning opening it does not fail.
        MainActivity main = AppHost.loginAs("1001");
        SelectTourDialogFragmentTest.pickTour(main, "Jobs");
        TourFragmentTest.stopRow(main, "Pick up spare part").performClick();
        AppHost.idle();
        assertTrue(AppHost.texts(main.findViewById(R.id.content)).contains("Pick up spare part"));
    }

    @Test
    public void aProblemOfAStopWithoutProblemChecklistIsReportedAfterConfirmation()
    {
        MainActivity main = arriveAtTheLastStop();
        // Without a problem checklist, the problem button leads straight to a confirmation dialog,
        // and its positive button reports the problem.
        main.findViewById(R.id.problem).performClick();
        AppHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // the stop is in its final state now: no more buttons
        assertEquals(View.GONE, main.findViewById(R.id.button_bar).getVisibility());
    }

    @Test
    public void navigationToTheStopStartsTheNavigationApp()
    {
        // The navigation app is installed first so that the navigate click resolves to its
        // package; the next started activity must carry the stop's destination name and latitude
        // as extras.
        TourFragmentTest.installSygic();
        MainActivity main = openStop("Baumarkt Sued");
        main.findViewById(R.id.navigate).performClick();
        Intent navi = shadowOf(main).getNextStartedActivity();
        assertEquals("com.zendazo.app_navictrl_sygic", navi.getComponent().getPackageName());
        assertEquals("RDestCoord", navi.getStringExtra("name"));
        assertEquals("48.3412", navi.getStringExtra("lat"));
    }

    @Test
    public void aPhotoUploadedForTheSecondTaskOfAStopIsShownWithIt()
    {
        MainActivity main = openStop("Baumarkt Sued");
        // Builds the upload result for task TK122 by parsing JSON and posts it on the default
        // EventBus. The task's row in the products list is then found by the tag TK122 and must
        // show exactly one photo.
        TaskPictureResponse uploaded = new Gson().fromJson(
                "{\"taskID\":\"TK122\",\"pictureURL\":\"file:///sdcard/idem/task-problem.jpg\"}", TaskPictureResponse.class);
        EventBus.getDefault().post(new TaskPictureUploadedEvent(uploaded));
        AppHost.idle();
        RecyclerView photos = main.findViewById(R.id.products).findViewWithTag("TK122").findViewById(R.id.photos);
        assertEquals(1, photos.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, photos.getVisibility());
    }
}
