/*
 * Creates a new request queue on each call through the networking library's default factory, so
 * every call builds its own queue.
 */
package unnamed;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestQueueProvider {

    public RequestQueue newRequestQueue(Context context) {
        return Volley.newRequestQueue(context);
    }

}
