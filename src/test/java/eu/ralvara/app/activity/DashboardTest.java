/*
 * Logs drivers in through AppHost and checks that the dashboard follows the data the proxy service
 * serves for each login: cards, action-bar items, name and navigation. Cards are read as the
 * visible text under R.id.actions and matched against the app's label strings, so a card counts
 * only when its label is visible. Each test starts from loginAs, which clears earlier subscribers
 * and binds a new service, so the tests do not rely on their order.
 */
package eu.ralvara.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.fragment.AlarmsFragment;
import eu.ralvara.app.fragment.DrivingLicenceCheckFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dashboard's cards follow the logged-in driver's config (stand-in data: drivers.json). */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest
{
    private static String cards(MainActivity main)
    {
        // Contains-checks on this text ignore the order of the cards; a label that is part of
        // another label would also match.
        return AppHost.texts(main.findViewById(R.id.actions));
    }

    @Test
    public void cardsFollowTheDriversConfig()
    {
        MainActivity main = AppHost.loginAs("1001");
        String cards = cards(main);
        assertTrue(cards.contains(main.getString(com.solmetor.lib_string_res.R.string.label_tempmonitor)));
        assertTrue(cards.contains(main.getString(com.solmetor.lib_string_res.R.string.navdrawer_messages)));
        assertTrue(cards.contains(main.getString(com.solmetor.lib_string_res.R.string.igurt_label)));
    }

    @Test
    public void aDriverWithMessagesOnlyGetsTheMessagesCardOnly()
    {
        MainActivity main = AppHost.loginAs("2002");
        String cards = cards(main);
        assertTrue(cards.contains(main.getString(com.solmetor.lib_string_res.R.string.navdrawer_messages)));
        assertFalse(cards.contains(main.getString(com.solmetor.lib_string_res.R.string.label_tempmonitor)));
        assertFalse(cards.contains(main.getString(com.solmetor.lib_string_res.R.string.igurt_label)));
    }

    @Test
    public void theActionBarShowsTheItemsOfTheDriversConfig()
    {
        MainActivity main = AppHost.loginAs("1001");
        // The toolbar is the AppCompat action bar view, found by the library's id; isVisible
        // reflects what the menu setup decided for this driver.
        Menu menu = ((Toolbar) main.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        assertTrue(menu.findItem(R.id.action_newmsgs).isVisible());
        assertTrue(menu.findItem(R.id.action_newalarms).isVisible());
        assertTrue(menu.findItem(R.id.action_newnotes).isVisible());
        assertTrue(menu.findItem(R.id.action_newjobs).isVisible());
    }

    @Test
    public void aSecondDriverInTheSameRunSeesHisOwnData()
    {
        // The first login only leaves state behind; the assertions show that the second login
        // replaced the name and the cards.
        AppHost.loginAs("1001");
        MainActivity main = AppHost.loginAs("2002");
        assertEquals("Ben Kraus", ((TextView) main.findViewById(R.id.name)).getText().toString());
        assertFalse(cards(main).contains(main.getString(com.solmetor.lib_string_res.R.string.label_tempmonitor)));
    }

    @Test
    public void aRecentEventRowOpensItsScreen()
    {
        MainActivity main = AppHost.loginAs("1001");
        // D1001's recent event is a driving licence check (type 11)
        ((RecyclerView) main.findViewById(R.id.recent_events)).getChildAt(0).performClick();
        AppHost.idle();
        // Both navigation tests judge the outcome by the fragment in R.id.container after the
        // idle.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DrivingLicenceCheckFragment);
    }

    @Test
    public void aNotificationsTargetOpensItsScreen()
    {
        AppHost.loginAs("1001");
        // Acts as a notification tap: a second MainActivity is built from an intent whose target
        // extra names the screen, while the login before it leaves a driver logged in.
        Intent tap = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("target", "newalarms");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        AppHost.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AlarmsFragment);
    }
}
