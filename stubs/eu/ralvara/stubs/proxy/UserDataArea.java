package eu.ralvara.stubs.proxy;

/*
 * STAND-IN part: see ProxyService. Stands in for the proxy's store of the user data on the device.
 */

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eu.ralvara.common.model.DriverAction;

import java.util.Arrays;
import java.util.List;

/**
 * DELETE_USER_DATA (value1 the kinds, each followed by a comma, e.g. "tours,alarms,") deletes the
 * drivers' tours, the messages, the alarms and the system notifications ("sysNotes") it names.
 */
public class UserDataArea extends Area
{
    private final MessagesArea mMessages;

    UserDataArea(ProxyService service, MessagesArea messages)
    {
        super(service);
        mMessages = messages;
        service.onAction(DriverAction.Type.DELETE_USER_DATA, this::deleteUserData);
    }

    private void deleteUserData(DriverAction action)
    {
        List<String> kinds = Arrays.asList(action.getValue1().split(","));
        if (kinds.contains("tours"))
        {
            for (JsonElement login : session().mLogins)
            {
                JsonObject driver = login.getAsJsonObject().getAsJsonObject("driver");
                driver.remove("tours");
                driver.remove("actualTour");
            }
        }
        if (kinds.contains("messages"))
        {
            mMessages.deleteAll("message");
        }
        if (kinds.contains("alarms"))
        {
            mMessages.deleteAll("alarm");
        }
        if (kinds.contains("sysNotes"))
        {
            mMessages.deleteAll("sysnote");
        }
    }
}
