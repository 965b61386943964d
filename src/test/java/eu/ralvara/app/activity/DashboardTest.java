package eu.ralvara.app.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dashboard's cards follow the logged-in driver's config (stand-in data: drivers.json). */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest
{
    private static String cards(MainActivity main)
    {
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
}
