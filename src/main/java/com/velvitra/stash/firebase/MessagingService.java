/*
 * Dispatches Firebase Cloud Messaging data messages: the integer "type" entry selects a
 * FirebaseMessage.TYPE, whose class is built reflectively with the application context and handed
 * the "content" entry parsed as JSON.
 */
package com.velvitra.stash.firebase;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velvitra.stash.firebase.messages.FirebaseMessage;

import java.lang.reflect.Constructor;
import java.util.Map;

import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        Map<String, String> data = remoteMessage.getData();
        // Messages without a "type" entry are ignored, as are ids for which fromType returns null.
        if (data.get("type") != null)
        {
            int type = Integer.valueOf(data.get("type"));
            FirebaseMessage.TYPE messageType = FirebaseMessage.TYPE.fromType(type);
            if (messageType != null)
            {
                try
                {
                    // Each handler class needs a public constructor taking a Context; a missing
                    // constructor, bad JSON or an exception from handle is caught and only
                    // printed.
                    Constructor<? extends FirebaseMessage> constructor = messageType.getClazz().getConstructor(Context.class);
                    FirebaseMessage firebaseMessage = constructor.newInstance(getApplicationContext());
                    firebaseMessage.handle(new JSONObject(data.get("content")));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
