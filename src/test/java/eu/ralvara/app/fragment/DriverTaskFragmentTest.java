/*
 * Opens a driver's task from its dashboard card and checks the task screen. It covers the refresh
 * sent on opening, a completed task staying completed, refreshes for other tasks being ignored,
 * the vehicle-number input format, and the suspend button. Tests that need a specific task post a
 * TaskEvent or RefreshTaskEvent with a task parsed by Gson; only the fields in the JSON are set.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.app.event.RefreshTaskEvent;
import eu.ralvara.app.event.TaskEvent;
import eu.ralvara.common.model.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A driver's task opens from its dashboard card (stand-in data: drivers.json, dispatch-tasks.json). */
@RunWith(RobolectricTestRunner.class)
public class DriverTaskFragmentTest
{
    /**
     * Opens the task of that card title and returns the screen's view. The grid shows only the
     * cards that fit, so it is scrolled to each card in turn.
     */
    static View openTask(MainActivity main, String title)
    {
        RecyclerView actions = main.findViewById(R.id.actions);
        View root = main.getWindow().getDecorView();
        // Every adapter position is visited, because cards off screen have no view until scrolled
        // to.
        for (int position = 0; position < actions.getAdapter().getItemCount(); position++)
        {
            actions.scrollToPosition(position);
            // Measuring and laying out the decor view right after the scroll binds the card at
            // that position; without it, findViewHolderForAdapterPosition may return null.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            RecyclerView.ViewHolder card = actions.findViewHolderForAdapterPosition(position);
            // Matches the whole card text exactly, so "Check tyre pressure" does not also match
            // "Check tyre pressure, axle 2 low".
            if (card != null && AppHost.texts(card.itemView).equals(title + "\n"))
            {
                card.itemView.performClick();
                AppHost.idle();
                // The task screen is found under the fragment tag "driver-task".
                return main.getSupportFragmentManager().findFragmentByTag("driver-task").getView();
            }
        }
        fail("no card " + title);
        // Not reached, because fail throws; the return only satisfies the compiler.
        return null;
    }

    @Test
    public void openingATaskSendsItsRefreshAndShowsTheRefreshedTask()
    {
        MainActivity main = AppHost.loginAs("1001");
        View screen = openTask(main, "Check tyre pressure");
        // REFRESH_ON_OPEN took the dispatcher's version; TASK_UPDATED made the screen fetch it
        assertTrue(AppHost.texts(screen).contains("Check tyre pressure, axle 2 low"));
    }

    @Test
    public void aCompletedTaskIsStillCompletedWhenOpenedAgain()
    {
        MainActivity main = AppHost.loginAs("1001");
        // Marks the task finished, then goes back to the dashboard.
        openTask(main, "Check tyre pressure").findViewById(R.id.finished).performClick();
        AppHost.idle();
        main.onBackPressed();
        AppHost.idle();
        // the first open took the dispatcher's version of the task, with its name
        View screen = openTask(main, "Check tyre pressure, axle 2 low");
        // A finished task no longer offers the finish button.
        assertEquals(View.GONE, screen.findViewById(R.id.finished).getVisibility());
    }

    @Test
    public void aRefreshOfAnotherTaskLeavesTheShownTask()
    {
        MainActivity main = AppHost.loginAs("1001");
        View screen = openTask(main, "Check tyre pressure");
        // A minimal task with a different uniqueId; its refresh must leave the shown task
        // untouched.
        Task other = new Gson().fromJson("{\"uniqueId\":\"TK9\",\"name\":\"Wash the trailer\"}", Task.class);
        EventBus.getDefault().post(new RefreshTaskEvent(other));
        AppHost.idle();
        assertTrue(AppHost.texts(screen).contains("Check tyre pressure, axle 2 low"));
        assertFalse(AppHost.texts(screen).contains("Wash the trailer"));
    }

    @Test
    public void fourDigitsPastedIntoAVehicleNumberTakeItsForm()
    {
        MainActivity main = AppHost.loginAs("1001");
        View screen = openTask(main, "Check tyre pressure");
        // Replaces the shown task with one whose compulsory start checklist entry C1 has the
        // LECLERC_VEHICLE_NR value type; C1 becomes the tag of that entry's view.
        Task task = new Gson().fromJson("{\"uniqueId\":\"TK1\",\"name\":\"Check tyre pressure\",\"state\":1,\"type\":7,"
                + "\"mode\":\"CONFIRM_COMPLETE\",\"startChecklist\":[{\"uniqueId\":\"C1\",\"name\":\"Truck number\","
                + "\"valueType\":\"LECLERC_VEHICLE_NR\",\"compulsory\":true}]}", Task.class);
        EventBus.getDefault().post(new TaskEvent(task));
        AppHost.idle();
        EditText number = screen.findViewWithTag("C1").findViewById(R.id.value);
        number.setText("1234");
        // Typing "1234" leaves "1.23" in the field.
        assertEquals("1.23", number.getText().toString());
    }

    @Test
    public void aStartedTaskWithPredecessorsCanBeSuspended()
    {
        MainActivity main = AppHost.loginAs("1001");
        View screen = openTask(main, "Check tyre pressure");
        // A task in state 2 with a mode that allows a break and one predecessor, TK0; for it the
        // suspend button must be both shown and enabled.
        Task task = new Gson().fromJson("{\"uniqueId\":\"TK1\",\"name\":\"Check tyre pressure\",\"state\":2,\"type\":7,"
                + "\"mode\":\"CONFIRM_START_BREAK_AND_COMPLETE\",\"predecessors\":[\"TK0\"]}", Task.class);
        EventBus.getDefault().post(new TaskEvent(task));
        AppHost.idle();
        assertTrue(screen.findViewById(R.id.suspend).isShown());
        assertTrue(screen.findViewById(R.id.suspend).isEnabled());
    }
}
