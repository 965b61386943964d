/*
 * Covers the messages screen opened from the dashboard. It checks which messages are listed for
 * the logged-in driver, that a message to a partner chosen in a dialog is sent, and that a blank
 * message is refused. openMessages stores the last chat partner preference before logging in, then
 * clicks the messages card. messages() gathers every text of the message list, so assertions are
 * plain substring checks.
 */
package eu.ralvara.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Messages from the dashboard's messages card (stand-in data: messages.json, drivers.json). */
@RunWith(RobolectricTestRunner.class)
public class CommunicationFragmentTest
{
    /** Clicks the dashboard card with that title. */
    static void clickCard(MainActivity main, int title)
    {
        RecyclerView actions = main.findViewById(R.id.actions);
        // Only the cards currently laid out are searched, and every card whose text matches is
        // clicked.
        for (int i = 0; i < actions.getChildCount(); i++)
        {
            if (AppHost.texts(actions.getChildAt(i)).contains(main.getString(title)))
            {
                actions.getChildAt(i).performClick();
            }
        }
        // Idles once after the loop, so the screen opened by the click is in place on return.
        AppHost.idle();
    }

    private static MainActivity openMessages(String lastPartner)
    {
        // A null value removes the key, so null means no stored partner; apply updates the
        // in-memory preferences at once, before login reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("last.chat.partner.id", lastPartner).apply();
        MainActivity main = AppHost.loginAs("1001");
        clickCard(main, com.solmetor.lib_string_res.R.string.navdrawer_messages);
        return main;
    }

    private static String messages(MainActivity main)
    {
        return AppHost.texts(main.findViewById(R.id.messages));
    }

    @Test
    public void theMessagesOfTheDriversPartnersAreListed()
    {
        MainActivity main = openMessages(null);
        String messages = messages(main);
        assertTrue(messages.contains("Please call the customer in Ulm before unloading."));
        assertTrue(messages.contains("Trailer service booked for Friday 14:00."));
        // a partner of another driver
        assertFalse(messages.contains("Ramp 4 is free from 12:00."));
    }

    @Test
    public void aMessageToAChosenPartnerIsSentAndListed()
    {
        MainActivity main = openMessages(null);
        main.findViewById(R.id.partners).performClick();
        AppHost.idle();
        // The latest dialog is the partner picker; clicking position 1 chooses its second entry,
        // which later shows up as "P2" in the preferences.
        ListView partners = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        partners.performItemClick(partners.getChildAt(1), 1, 1);
        AppHost.idle();

        ((EditText) main.findViewById(R.id.message_wrapper).findViewById(R.id.message)).setText("Back at the depot at 17:00.");
        main.findViewById(R.id.send).performClick();
        AppHost.idle();

        String messages = messages(main);
        assertTrue(messages.contains("Back at the depot at 17:00."));
        assertTrue(messages.contains("Trailer service booked for Friday 14:00."));
        // After choosing a partner, only that partner's conversation is listed, so the other
        // partner's message is gone.
        assertFalse(messages.contains("Please call the customer in Ulm before unloading."));
        // The choice is persisted under the same key that openMessages seeds.
        assertEquals("P2", PreferenceManager.getDefaultSharedPreferences(main).getString("last.chat.partner.id", null));
    }

    @Test
    public void anEmptyMessageIsNotSent()
    {
        MainActivity main = openMessages("P1");
        RecyclerView list = main.findViewById(R.id.messages);
        // The item count is taken before sending, so any added item would show up as a difference.
        int before = list.getAdapter().getItemCount();
        ((EditText) main.findViewById(R.id.message_wrapper).findViewById(R.id.message)).setText("   ");
        main.findViewById(R.id.send).performClick();
        AppHost.idle();
        assertEquals(before, list.getAdapter().getItemCount());
        // The prompt to add text has to appear somewhere in the activity window.
        assertTrue(AppHost.texts(main.getWindow().getDecorView())
                .contains(main.getString(com.solmetor.lib_string_res.R.string.cf_drv_add_msg_text)));
    }
}
