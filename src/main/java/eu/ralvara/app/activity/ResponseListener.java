/*
 * A single-method callback, so a lambda can take every reply Message.
 */
package eu.ralvara.app.activity;

import android.os.Message;

/**
 * Receives each reply (ACK and response) the proxy service sends for one request id.
 */
public interface ResponseListener
{
    void onResponse(Message message);
}
