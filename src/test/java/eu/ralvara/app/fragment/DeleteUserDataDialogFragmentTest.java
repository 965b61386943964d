/*
 * Checks that the delete-user-data dialog, built directly by its static factory, deletes only the
 * kind of data that is ticked. ask sends a RequestData through MainActivity.sendMessage and idles,
 * so the test can read what the app's data source holds after the delete.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.CheckBox;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Alarms;
import eu.ralvara.common.model.Message;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.ArrayList;

/** The delete-user-data dialog (opened by no screen) asks which data to delete and sends that to the proxy. */
@RunWith(RobolectricTestRunner.class)
public class DeleteUserDataDialogFragmentTest
{
    /** The stand-in's answer to a request, asked the app's way. */
    private static Serializable ask(MainActivity main, RequestData.Type type)
    {
        // A one-element array lets the reply callback hand a value back; a lambda may capture only
        // effectively final locals.
        Serializable[] answer = new Serializable[1];
        main.sendMessage(MessageHelper.createMessage(new RequestData(type, null)), message -> {
            // Only replies whose what is 9 are read; any other reply leaves the answer null.
            if (message.what == 9)
            {
                answer[0] = (Serializable) ((Response) MessageHelper.extractData(message)).getValue();
            }
        });
        // The reply is delivered on the main looper, so without idling the answer would still be
        // null.
        AppHost.idle();
        return answer[0];
    }

    @Test
    public void deletingUserDataAsksAndIsSent()
    {
        MainActivity main = AppHost.loginAs("1001");
        AlertDialog dialog = DeleteUserDataDialogFragment.createDeleteUserDataDialog(main);
        dialog.show();
        ((CheckBox) dialog.findViewById(R.id.checkbox_alarm_messages)).setChecked(true);
        dialog.findViewById(R.id.delete).performClick();
        AppHost.idle();

        assertFalse(dialog.isShowing());
        // Alarms were ticked and are now empty, while messages, left unticked, remain.
        assertEquals(0, ((Alarms) ask(main, RequestData.Type.ALARMS)).getAlarms().size());
        assertTrue(((ArrayList<Message>) ask(main, RequestData.Type.MESSAGES)).size() > 0);
    }
}
