/*
 * The sendMessage overloads add, one at a time, a ResponseListener, a timeout in milliseconds and
 * an addToQueue flag; each shorter form leaves the later arguments out.
 */
package eu.ralvara.app.activity;

import android.os.Message;

/**
 * What fragments ask of their host activity.
 */
public interface FragmentInteraction
{
    void setDrawerIndicatorEnabled(boolean enable);

    void sendMessage(Message message);

    void sendMessage(Message message, ResponseListener responseListener);

    void sendMessage(Message message, ResponseListener responseListener, long timeoutInMillis);

    void sendMessage(Message message, ResponseListener responseListener, long timeoutInMillis, boolean addToQueue);
}
