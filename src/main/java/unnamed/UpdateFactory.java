/*
 * Builds the update components and passes itself to each one, so the session, checker and cleaner
 * get their collaborators from the same factory. createSession switches to the application context
 * and creates a fresh Volley queue and broadcaster, so each session has its own queue.
 */
package unnamed;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.velvitra.updatemanager.UpdateBroadcastSender;

public class UpdateFactory {

    public UpdateSession createSession(Context context) {
        context = context.getApplicationContext();
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        UpdateBroadcastSender broadcaster = new UpdateBroadcastSender(context);
        return new UpdateSession(context, requestQueue, broadcaster, this);
    }

    public UpdateChecker createChecker(Context context) {
        return new UpdateChecker(context, this);
    }

    public ObsoleteFileCleaner createUpdater(Context context) {
        return new ObsoleteFileCleaner(context, this);
    }

    public SignedJsonReader createSettings() {
        return new SignedJsonReader();
    }

}
