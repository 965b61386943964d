/*
 * Feeds hand-built Messages straight into IncomingHandler.handleMessage and collects what arrives
 * on the default EventBus to see which event each message becomes. The test object subscribes with
 * a single onEvent(Object), so it receives every event type posted during a handle call.
 * Registration lasts from @Before to @After, so a failing test does not leave this object
 * subscribed.
 */
package eu.ralvara.app.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.event.DriverEvent;
import eu.ralvara.app.event.DrivingTimesEvent;
import eu.ralvara.app.event.LoginEvent;
import eu.ralvara.app.event.MessagesEvent;
import eu.ralvara.app.event.RequestACKEvent;
import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.Driver;
import eu.ralvara.common.model.DrivingTimeSL;
import eu.ralvara.common.model.Response;
import eu.ralvara.common.model.StatusNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The reply path from the proxy service: each message code and reply value to its event. */
@RunWith(RobolectricTestRunner.class)
public class IncomingHandlerTest
{
    /**
     * Filled during handleMessage itself, because events posted on the calling thread reach
     * onEvent before post returns; handle clears it before each message.
     */
    private final List<Object> mEvents = new ArrayList<>();

    /**
     * The Object parameter makes EventBus deliver every posted event to this one method.
     */
    public void onEvent(Object event)
    {
        mEvents.add(event);
    }

    @Before
    public void register()
    {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister()
    {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the first collected event of the wanted type, or null when none was posted, in which
     * case the test fails on the getter it calls.
     */
    private <T> T handle(Message message, Class<T> eventType)
    {
        mEvents.clear();
        new IncomingHandler().handleMessage(message);
        // the raw message is posted first, then the typed event
        assertEquals(message, mEvents.get(0));
        for (Object event : mEvents)
        {
            if (eventType.isInstance(event))
            {
                return eventType.cast(event);
            }
        }
        return null;
    }

    private <T> T respond(Serializable value, Class<T> eventType)
    {
        // Wraps the value in a Response under message code 9, so these tests vary only the value's
        // runtime type.
        return handle(MessageHelper.createMessage(9, new Response(value)), eventType);
    }

    @Test
    public void responsesBecomeTheEventOfTheirValuesType()
    {
        Driver driver = new Driver();
        assertEquals(driver, respond(driver, DriverEvent.class).getDriver());
        // any list is a message list
        ArrayList<String> list = new ArrayList<>();
        assertEquals(list, respond(list, MessagesEvent.class).getMessages());
        DrivingTimesEvent times = respond(new DrivingTimeSL(), DrivingTimesEvent.class);
        assertNotNull(times.getDrivingTimesSl());
        // A DrivingTimeSL value fills only the SL side of the event and leaves getDrivingTimes
        // null.
        assertNull(times.getDrivingTimes());
    }

    @Test
    public void loginResultWithoutDriverIdIsAFailedLogin()
    {
        // Success follows the driver id in the notification: "D1" gives a successful event
        // carrying D1, and a null id gives a refused one.
        LoginEvent ok = handle(MessageHelper.createMessage(6, new StatusNotification(StatusNotification.Type.LOGIN_RESULT, "D1")), LoginEvent.class);
        assertTrue(ok.isSuccess());
        assertEquals("D1", ok.getDriverId());
        LoginEvent refused = handle(MessageHelper.createMessage(6, new StatusNotification(StatusNotification.Type.LOGIN_RESULT, null)), LoginEvent.class);
        assertFalse(refused.isSuccess());
    }

    @Test
    public void acknowledgeCarriesTheRequestId()
    {
        Message ack = MessageHelper.createMessage(11);
        // The request id travels in arg1 rather than in a payload object.
        ack.arg1 = 42;
        assertEquals(42, handle(ack, RequestACKEvent.class).getRequestId());
    }
}
