/*
 * Base activity that binds to the app's proxy service and exchanges android.os.Message objects
 * with it through a pair of Messengers. Binding starts in onStart and ends in onDestroy. Messages
 * sent before a connection exists are queued with their listeners and flushed after a register
 * message once onServiceConnected runs. Each outgoing message gets a random request id in arg1,
 * with an optional listener stored under it. Replies arrive as EventBus Message events and are
 * matched by arg2, and a kill broadcast or a lost connection finishes the activity.
 */
package eu.ralvara.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.google.android.material.snackbar.Snackbar;
import com.solmetor.lib_string_res.R;

import de.greenrobot.event.EventBus;

import eu.ralvara.app.Application;
import eu.ralvara.app.comm.IncomingHandler;
import eu.ralvara.app.helper.Common;
import eu.ralvara.common.android.helper.MessageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ServiceConnectedActivity extends AppCompatActivity implements FragmentInteraction
{
    private final Messenger mMessenger = new Messenger(new IncomingHandler());
    private Messenger mServiceMessenger;
    /**
     * mIsBound means bindService succeeded; mIsConnected means onServiceConnected has run and
     * mServiceMessenger is usable.
     */
    private boolean mIsBound, mIsConnected;
    /**
     * Maps each request id to its listeners, each paired with the time it was added; read when
     * replies arrive and pruned by removeTimedOutListeners. It is created in onCreate.
     */
    private Map<Integer, List<Pair<Long, ResponseListener>>> mResponseListeners;
    /**
     * Messages held until the service connection is up, kept in sending order.
     */
    private List<android.os.Message> mMessageQueue = new ArrayList<>();
    /**
     * Holds the response listener of each queued message, at the same index as in mMessageQueue.
     */
    private List<ResponseListener> mQueuedResponseListeners = new ArrayList<>();

    private static final String TAG = "SrvConnAct";

    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            mIsConnected = true;
            mServiceMessenger = new Messenger(service);
            // The register message is sent before the queue is flushed, so it reaches the service
            // ahead of any queued message.
            registerClientWithProxy();
            ServiceConnectedActivity.this.onServiceConnected();

            if (!mMessageQueue.isEmpty())
            {
                // Flushing by index pairs each message with its listener. Now that the activity is
                // connected, each message goes straight out through sendMessage, and both lists
                // are cleared together afterwards to keep their indexes aligned.
                for (int i = 0; i < mMessageQueue.size(); i++)
                {
                    sendMessage(mMessageQueue.get(i), mQueuedResponseListeners.get(i));
                }
                mMessageQueue.clear();
                mQueuedResponseListeners.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            mIsConnected = false;
            mServiceMessenger = null;
            ServiceConnectedActivity.this.onServiceDisconnected();
            // Losing the service ends the activity; mIsBound stays set, so onDestroy still
            // unbinds.
            finish();
        }
    };

    /**
     * Finishes on the package-local kill broadcast that ClosingDialogActivity sends.
     */
    private final BroadcastReceiver mKillReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            finish();
        }
    };

    protected void onServiceConnected()
    {
        // this gets called when the proxy service has been connected to this activity
    }

    protected void onServiceDisconnected()
    {
        // this gets called when the proxy service has been disconnected from this activity
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        doBindService();
    }

    @Override
    public void setDrawerIndicatorEnabled(boolean enable)
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The map must exist before the EventBus registration below, because replies can be
        // delivered as soon as this instance is registered.
        mResponseListeners = new HashMap<>();
        EventBus.getDefault().register(this);

        registerReceiver(mKillReceiver, new IntentFilter("com.zendazo.action.kill"));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
        doUnbindService();
        unregisterReceiver(mKillReceiver);
    }

    /**
     * Starts the proxy service explicitly before binding, as a foreground service from Android O
     * on, so the service keeps running while started; BIND_AUTO_CREATE also creates it if needed.
     * Any exception or a false bindService result shows an error snackbar, and the method returns
     * false.
     */
    private boolean doBindService()
    {
        if (!mIsBound)
        {
            Intent intent = new Intent("com.zendazo.action.START_PROXY");
            intent.setPackage(getPackageName());

            try
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    ApiCompatHelper.startForegroundService(this, intent);
                }
                else
                {
                    startService(intent);
                }
                mIsBound = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }
            catch (Exception ex)
            {
                Log.e("SrvConnAct", "Unable to start/bind service", ex);
                mIsBound = false;
            }

            if (!mIsBound)
            {
                Common.showIdemColoredSnackbar(findViewById(android.R.id.content), getResources().getString(R.string.toast_connect_service_error),
                        Snackbar.LENGTH_SHORT);
            }
        }

        return mIsBound;
    }

    private void doUnbindService()
    {
        if (mIsBound)
        {
            // The unregister message is sent while the activity is still bound, before
            // unbindService.
            unregisterClientFromProxy();
            unbindService(mServiceConnection);
            mIsBound = false;
        }
    }

    private void registerClientWithProxy()
    {
        sendMessage(MessageHelper.createMessage(1));
    }

    private void unregisterClientFromProxy()
    {
        sendMessage(MessageHelper.createMessage(2));
    }

    /**
     * The activity must be a ServiceConnectedActivity, or the cast throws ClassCastException; a
     * null activity or message is ignored. This overload sends without a listener and allows
     * queuing.
     */
    public static void sendMessageFromActivity(Activity activity, android.os.Message msg)
    {
        if (activity != null)
        {
            if (msg != null)
            {
                ((ServiceConnectedActivity) activity).sendMessage(msg, null, 0, true);
            }
        }
    }

    public static void sendMessageFromActivity(Activity activity, android.os.Message msg, ResponseListener listener, long timeoutInMillis)
    {
        if (activity != null)
        {
            if (msg != null)
            {
                ((ServiceConnectedActivity) activity).sendMessage(msg, listener, timeoutInMillis, true);
            }
        }
    }

    /**
     * With addToQueue false, a message sent while there is no connection is dropped instead of
     * queued.
     */
    public static void sendMessageFromActivity(Activity activity, android.os.Message msg, ResponseListener listener, long timeoutInMillis,
                                               boolean addToQueue)
    {
        if (activity != null)
        {
            if (msg != null)
            {
                ((ServiceConnectedActivity) activity).sendMessage(msg, listener, timeoutInMillis, addToQueue);
            }
        }
    }

    @Override
    public void sendMessage(Message message)
    {
        sendMessage(message, null, 0, true);
    }

    @Override
    public void sendMessage(android.os.Message message, ResponseListener responseListener)
    {
        sendMessage(message, responseListener, 0, true);
    }

    @Override
    public void sendMessage(android.os.Message message, ResponseListener responseListener, long timeoutInMillis)
    {
        sendMessage(message, responseListener, timeoutInMillis, true);
    }

    /**
     * Every other sendMessage form ends here. Once connected, the message gets this activity's
     * reply Messenger and a fresh request id, the listener is stored under that id, the message is
     * sent, and stale listeners are pruned using RESPONSE_LISTENER_TIMEOUT_MS.
     */
    @Override
    public void sendMessage(android.os.Message message, ResponseListener responseListener, long timeoutInMillis, boolean addToQueue)
    {
        try
        {
            // While not bound, a message is queued and a bind started only if addToQueue is set;
            // otherwise it is dropped. Queued messages are later sent with their listener.
            if (!mIsBound)
            {
                if (addToQueue)
                {
                    // The bind is started before queuing; onServiceConnected later flushes the
                    // queue.
                    doBindService();
                    mMessageQueue.add(message);
                    mQueuedResponseListeners.add(responseListener);
                }
                return;
            }

            // Bound but not yet connected: the bind is already under way, so the message is only
            // queued.
            if (!mIsConnected)
            {
                if (addToQueue)
                {
                    mMessageQueue.add(message);
                    mQueuedResponseListeners.add(responseListener);
                }
                return;
            }

            message.replyTo = mMessenger;
            // The request id is the hash of a random UUID and can be any int; onEventMainThread
            // matches replies whose arg2 equals it.
            message.arg1 = UUID.randomUUID().hashCode();  // for correlating request/response
            if (responseListener != null)
            {
                addResponseListener(message.arg1, responseListener);
            }
            mServiceMessenger.send(message);

            removeTimedOutListeners();
        }
        catch (Exception ex)
        {
            // Any failure, including a RemoteException from send, is logged and shown as a
            // snackbar, and the message is not queued.
            Log.e(Application.LOG_TAG, "Error sending message", ex);
            Common.showIdemColoredSnackbar(findViewById(android.R.id.content), getResources().getString(R.string.toast_send_message_error), Snackbar.LENGTH_SHORT);
        }
    }

    /**
     * Works in two passes: the first removes pairs added more than 60 000 ms ago, and the second
     * removes ids left with an empty list. Example: a listener added at t=0 is kept by a send at
     * t=60 000 and dropped by one at t=60 001.
     */
    private void removeTimedOutListeners()
    {
        Iterator<List<Pair<Long, ResponseListener>>> pairIt = mResponseListeners.values().iterator();
        Iterator<Pair<Long, ResponseListener>> it;
        Pair<Long, ResponseListener> pair;
        while (pairIt.hasNext())
        {
            it = pairIt.next().iterator();
            while (it.hasNext())
            {
                pair = it.next();
                if (System.currentTimeMillis() - pair.first > Application.Constants.RESPONSE_LISTENER_TIMEOUT_MS)
                {
                    it.remove();
                }
            }
        }

        Iterator<Map.Entry<Integer, List<Pair<Long, ResponseListener>>>> entryIt = mResponseListeners.entrySet().iterator();
        Map.Entry<Integer, List<Pair<Long, ResponseListener>>> entry;
        while (entryIt.hasNext())
        {
            entry = entryIt.next();
            if (entry.getValue().size() == 0)
            {
                entryIt.remove();
            }
        }
    }

    /**
     * EventBus calls this on the main thread for each posted Message, and every listener stored
     * under the reply's arg2 receives it. Listeners stay registered after answering, so they also
     * see later replies with the same id until they are pruned.
     */
    public void onEventMainThread(android.os.Message message)
    {
        if (mResponseListeners.containsKey(message.arg2))
        {
            for (Pair<Long, ResponseListener> entry : eu.ralvara.common.helper.Common.nonNullIterable(mResponseListeners.get(message.arg2)))
            {
                entry.second.onResponse(message);
            }
        }
    }

    /**
     * Several listeners can share one id; each is stamped with the current time for pruning.
     */
    public void addResponseListener(int requestId, ResponseListener responseListener)
    {
        if (!mResponseListeners.containsKey(requestId))
        {
            mResponseListeners.put(requestId, new ArrayList<>());
        }
        mResponseListeners.get(requestId).add(new Pair<>(System.currentTimeMillis(), responseListener));
    }
}
