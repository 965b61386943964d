package eu.ralvara.stubs.proxy;

/*
 * STAND-IN part: see ProxyService. Stands in for the dispatcher's chat, the alarm server and the
 * server's system notifications behind the proxy.
 */

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.ralvara.common.model.Alarms;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.Message;
import eu.ralvara.common.model.Partner;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.StatusNotification;
import eu.ralvara.common.model.SysNotifications;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Chat partners and messages (messages.json), alarms (alarms.json) and system notifications
 * (sysnotifications.json). A message the app sends (CHAT_MESSAGE) is stored; SYSNOTE_REQ "delete"
 * removes a system notification.
 * <p>
 * Something new from outside comes as the broadcast {@link #ACTION_INCOMING} with the extras
 * "kind" ("message", "alarm" or "sysnote") and "json" (the new entry as in the data files, e.g.
 * {"partnerId":"P1","text":"Hello"}); it is stored with a new id and the time of now, and the app
 * is told by NEW_MESSAGE_RECEIVED, NEW_ALARM_RECEIVED or NEW_SYSNOTIFICATION_RECEIVED. From a
 * shell: {@code am broadcast -a eu.ralvara.stubs.proxy.INCOMING --es kind message --es json '{...}'}.
 */
public class MessagesArea extends Area
{
    public static final String ACTION_INCOMING = "eu.ralvara.stubs.proxy.INCOMING";

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    private final JsonObject mChat = read("messages.json").getAsJsonObject();
    private final JsonArray mAlarms = read("alarms.json").getAsJsonObject().getAsJsonArray("alarms");
    private final JsonArray mSysNotifications = read("sysnotifications.json").getAsJsonObject().getAsJsonArray("notifications");
    private int mNextId = 100;

    MessagesArea(ProxyService service)
    {
        super(service);
        service.answer(RequestData.Type.MESSAGES, this::answerMessages);
        service.answer(RequestData.Type.CHAT_PARTNER, value -> model(find(partners(), "uniqueId", value), Partner.class));
        service.answer(RequestData.Type.ALARMS, value -> model(wrap("alarms", mAlarms), Alarms.class));
        service.answer(RequestData.Type.SYS_NOTIFICATIONS, value -> model(wrap("notifications", mSysNotifications), SysNotifications.class));
        service.onAction(DriverAction.Type.CHAT_MESSAGE, this::storeMessage);
        service.onAction(DriverAction.Type.SYSNOTE_REQ, this::sysNoteAction);
        service.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                incoming(intent.getStringExtra("kind"), JsonParser.parseString(intent.getStringExtra("json")).getAsJsonObject());
            }
        }, new IntentFilter(ACTION_INCOMING));
    }

    private JsonArray partners()
    {
        return mChat.getAsJsonArray("partners");
    }

    private JsonArray messages()
    {
        return mChat.getAsJsonArray("messages");
    }

    private static JsonObject wrap(String member, JsonArray array)
    {
        JsonObject object = new JsonObject();
        object.add(member, array);
        return object;
    }

    /**
     * The messages with that partner, or with all partners for no partner, oldest first.
     */
    private ArrayList<Message> answerMessages(String partnerId)
    {
        ArrayList<Message> result = new ArrayList<>();
        for (JsonElement message : messages())
        {
            if (partnerId == null || partnerId.equals(message.getAsJsonObject().get("partnerId").getAsString()))
            {
                result.add(model(message, Message.class));
            }
        }
        return result;
    }

    /**
     * id = partner id, value1 = text.
     */
    private void storeMessage(DriverAction action)
    {
        JsonObject message = new JsonObject();
        message.addProperty("partnerId", action.getId());
        message.addProperty("text", action.getValue1());
        message.addProperty("incoming", false);
        message.addProperty("uniqueId", "M" + mNextId++);
        add(messages(), message);
    }

    /**
     * value1 "delete" removes the notification of that id.
     */
    private void sysNoteAction(DriverAction action)
    {
        JsonObject notification = find(mSysNotifications, "uniqueId", action.getId());
        if ("delete".equals(action.getValue1()) && notification != null)
        {
            mSysNotifications.remove(notification);
        }
    }

    private void incoming(String kind, JsonObject entry)
    {
        int id = mNextId++;
        if ("message".equals(kind))
        {
            entry.addProperty("uniqueId", "M" + id);
            entry.addProperty("incoming", true);
            add(messages(), entry);
            mService.notifyClients(StatusNotification.Type.NEW_MESSAGE_RECEIVED, "M" + id);
        }
        else if ("alarm".equals(kind))
        {
            entry.addProperty("dbId", 1000 + id);
            if (!entry.has("state"))
            {
                entry.addProperty("state", 1);
            }
            add(mAlarms, entry);
            mService.notifyClients(StatusNotification.Type.NEW_ALARM_RECEIVED, String.valueOf(1000 + id));
        }
        else if ("sysnote".equals(kind))
        {
            entry.addProperty("uniqueId", "S" + id);
            add(mSysNotifications, entry);
            mService.notifyClients(StatusNotification.Type.NEW_SYSNOTIFICATION_RECEIVED, "S" + id);
        }
    }

    /**
     * Deletes every entry of a kind ("message", "alarm" or "sysnote"): DELETE_USER_DATA
     * (UserDataArea).
     */
    void deleteAll(String kind)
    {
        JsonArray entries = "message".equals(kind) ? messages() : "alarm".equals(kind) ? mAlarms : mSysNotifications;
        while (entries.size() > 0)
        {
            entries.remove(0);
        }
    }

    /**
     * Appends the entry with the time of now.
     */
    private static void add(JsonArray array, JsonObject entry)
    {
        entry.addProperty("timestamp", DATE_FORMAT.format(new Date()));
        array.add(entry);
    }
}
