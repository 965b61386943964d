/*
 * Builds proxy-service Messages from the shared pool and reads their payload back.
 * createMessage(int, Serializable) is the one place a payload is stored, and extractData is its
 * counterpart.
 */
package eu.ralvara.common.android.helper;

import android.os.Bundle;
import android.os.Message;

import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.RequestData;

import java.io.Serializable;

/**
 * Builds and reads the Messages exchanged with the proxy service. The payload travels as a
 * Serializable under the key "data" of the message's Bundle.
 * Codes app -> service: 1 register, 2 unregister, 3 RequestData, 4 DriverAction.
 */
public class MessageHelper
{
    /**
     * Writer and reader must use the same key; a message without it reads as null.
     */
    private static final String DATA = "data";

    public static Message createMessage(int what)
    {
        return Message.obtain(null, what);
    }

    public static Message createMessage(RequestData requestData)
    {
        return createMessage(3, requestData);
    }

    public static Message createMessage(DriverAction driverAction)
    {
        return createMessage(4, driverAction);
    }

    public static Message createMessage(int what, Serializable data)
    {
        // A null payload is stored as is, so extractData later returns null for it.
        Message message = createMessage(what);
        Bundle bundle = new Bundle();
        bundle.putSerializable(DATA, data);
        message.setData(bundle);
        return message;
    }

    /**
     * Returns the payload of the message, or null when it carries none.
     */
    @SuppressWarnings("unchecked")
    public static <T> T extractData(Message message)
    {
        Bundle bundle = message.getData();
        // Set before reading so the bundle can resolve the app's own model classes when it
        // unparcels them.
        bundle.setClassLoader(MessageHelper.class.getClassLoader());
        // Unchecked: a caller expecting the wrong type gets a ClassCastException where it assigns
        // the result, not here.
        return (T) bundle.getSerializable(DATA);
    }
}
