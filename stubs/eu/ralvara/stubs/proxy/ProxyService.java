package eu.ralvara.stubs.proxy;

/*
 * STAND-IN: the proxy service of the driver app, with the on-board unit and the servers behind
 * it. The real service is not part of this repository; this one speaks the same Messenger
 * protocol and serves the JSON data files of stubs/proxy-data.
 */

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import eu.ralvara.common.android.helper.MessageHelper;
import eu.ralvara.common.model.DriverAction;
import eu.ralvara.common.model.RequestData;
import eu.ralvara.common.model.Response;
import eu.ralvara.common.model.StatusNotification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Protocol (see MessageHelper): what 1/2 register/unregister the sender's replyTo, 3 carries a
 * RequestData, 4 a DriverAction. Each request is acknowledged (what 11) and a RequestData is
 * answered with a Response (what 9), and so is a DriverAction that its area replies to (reply);
 * both carry the request id (the request's arg1) in arg1 and arg2. Status notifications (what 6)
 * go to every registered client. What a request is answered with and what an action changes is
 * given by the areas (Area), each over its own data files; a reply is made afresh from that data,
 * so the app shares no object with the stand-in.
 */
public class ProxyService extends Service
{
    private static final String TAG = "ProxyStandIn";

    /** Answers a RequestData's value with the reply value, or null for no reply. */
    public interface Answer
    {
        Serializable answer(String value);
    }

    /** Carries out a DriverAction. */
    public interface Action
    {
        void apply(DriverAction action);
    }

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleMessage));
    private final List<Messenger> mClients = new ArrayList<>();
    private final Map<RequestData.Type, Answer> mAnswers = new EnumMap<>(RequestData.Type.class);
    private final Map<DriverAction.Type, Action> mActions = new EnumMap<>(DriverAction.Type.class);
    SessionArea mSession;
    /* the DriverAction being carried out, which reply answers */
    private Message mAction;

    @Override
    public void onCreate()
    {
        super.onCreate();
        Area.createAll(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mMessenger.getBinder();
    }

    public void answer(RequestData.Type type, Answer answer)
    {
        mAnswers.put(type, answer);
    }

    public void onAction(DriverAction.Type type, Action action)
    {
        mActions.put(type, action);
    }

    /**
     * Answers the DriverAction being carried out with a Response of that value.
     */
    public void reply(Serializable value)
    {
        send(mAction.replyTo, MessageHelper.createMessage(9, new Response(value)), mAction.arg1);
    }

    /**
     * Sends a status notification to every registered client.
     */
    public void notifyClients(StatusNotification.Type type, String value)
    {
        for (Messenger client : new ArrayList<>(mClients))
        {
            send(client, MessageHelper.createMessage(6, new StatusNotification(type, value)), 0);
        }
    }

    private boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1:
                if (!mClients.contains(msg.replyTo))
                {
                    mClients.add(msg.replyTo);
                }
                break;
            case 2:
                mClients.remove(msg.replyTo);
                break;
            case 3:
            {
                RequestData request = MessageHelper.extractData(msg);
                send(msg.replyTo, MessageHelper.createMessage(11), msg.arg1);
                Answer answer = mAnswers.get(request.getType());
                Serializable value = answer != null ? answer.answer(request.getValue()) : null;
                if (value != null)
                {
                    send(msg.replyTo, MessageHelper.createMessage(9, new Response(value)), msg.arg1);
                }
                break;
            }
            case 4:
            {
                DriverAction action = MessageHelper.extractData(msg);
                send(msg.replyTo, MessageHelper.createMessage(11), msg.arg1);
                Action handler = mActions.get(action.getType());
                if (handler != null)
                {
                    mAction = msg;
                    handler.apply(action);
                }
                break;
            }
            default:
                Log.w(TAG, "unknown message " + msg.what);
        }
        return true;
    }

    private void send(Messenger client, Message message, int requestId)
    {
        message.arg1 = requestId;
        message.arg2 = requestId;
        try
        {
            client.send(message);
        }
        catch (RemoteException e)
        {
            mClients.remove(client);
        }
    }
}
