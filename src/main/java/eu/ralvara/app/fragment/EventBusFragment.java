/*
 * Base class that registers the fragment with the default EventBus in onStart and unregisters it
 * in onStop. Subclass onEventMainThread handlers therefore run only between these two calls.
 */
package eu.ralvara.app.fragment;

import androidx.fragment.app.Fragment;

import de.greenrobot.event.EventBus;

/**
 * A fragment that receives EventBus events while it is started, so its handlers find its views.
 */
public class EventBusFragment extends Fragment
{
    @Override
    public void onStart()
    {
        super.onStart();
        // The check comes first because EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
