/*
 * Shared helpers for the Bluetooth device screen tests. They click a dashboard card even when it
 * is scrolled off screen, place a fragment in the main container, and advance the main looper by
 * whole seconds so that polling screens send requests and receive answers. Every helper ends with
 * AppHost.idle, so callers can assert right away.
 */
package eu.ralvara.app.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import eu.ralvara.app.AppHost;
import eu.ralvara.app.R;
import eu.ralvara.app.activity.MainActivity;

import java.time.Duration;

/** Opening the Bluetooth device screens in the tests. */
final class DevicesScreens
{
    /**
     * Static helpers only; the class is never instantiated.
     */
    private DevicesScreens()
    {
    }

    /** Clicks the dashboard card of that title, scrolling the cards until it shows. */
    static void clickCard(MainActivity main, int title)
    {
        RecyclerView actions = main.findViewById(R.id.actions);
        String text = main.getString(title);
        // Loops over the adapter's item count rather than the laid-out children, so cards that
        // start off screen are also reached.
        for (int i = 0; i < actions.getAdapter().getItemCount(); i++)
        {
            actions.scrollToPosition(i);
            // Idling after the scroll lets layout bind the holder; an unbound position yields null
            // and is skipped.
            AppHost.idle();
            RecyclerView.ViewHolder holder = actions.findViewHolderForAdapterPosition(i);
            if (holder != null && AppHost.texts(holder.itemView).contains(text))
            {
                holder.itemView.performClick();
                // Stops at the first card whose text contains the title.
                break;
            }
        }
        AppHost.idle();
    }

    /** Places a screen that nothing in the app opens yet where the app places its screens. */
    static void show(MainActivity main, Fragment fragment)
    {
        // replace removes whatever the container holds; commit is asynchronous, and the idle below
        // carries it out.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        AppHost.idle();
    }

    /** Lets that many seconds pass, so that the screen's next poll goes out and is answered. */
    static void letPass(int seconds)
    {
        // Runs every main-looper task due within that many seconds of looper time, without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        AppHost.idle();
    }
}
