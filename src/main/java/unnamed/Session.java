/*
 * One numbered session. It holds session values and references; a reference is recorded when an
 * event that triggers it is logged, together with a copy of that event's params. fillParams copies
 * the values and references a given event may send into that event's parameter maps. Id -1 marks
 * the shared no-session object, on which both methods do nothing. Both methods synchronize on the
 * session object.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {
    private static final String TAG = "evc";
    private int id;
    private Map<String, Integer> refs = new HashMap<>();
    private Map<String, JSONObject> refParams = new HashMap<>();
    private Map<String, String> values = new HashMap<>();

    public Session(int id) {
        this.id = id;
    }

    public boolean isValid() {
        return id != -1;
    }

    public int getId() {
        return id;
    }

    public synchronized void fillParams(@NonNull Map<String, Object> params, @NonNull Map<String, Object> extraParams, BiEvent2 biEvent2) {
        // Returns early when the session is invalid or has nothing to copy.
        if (!isValid() || values.isEmpty() && refs.isEmpty()) {
            return;
        }

        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (biEvent2.isSessionValueSender(entry.getKey())) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        for (Map.Entry<String, Integer> entry : refs.entrySet()) {
            if (biEvent2.isSessionRefSender(entry.getKey())) {
                // The reference value is the code of the event that last set this trigger. That
                // event's stored params go into extraParams and overwrite keys with the same name.
                params.put(entry.getKey(), entry.getValue());
                JSONObject refParam = refParams.get(entry.getKey());
                if (refParam != null) {
                    Iterator<String> it = refParam.keys();
                    while (it.hasNext()) {
                        String paramKey = it.next();
                        extraParams.put(paramKey, refParam.opt(paramKey));
                    }
                }
            }
        }
    }

    public synchronized void addRefTriggers(BiEvent2 biEvent2, JSONObject params) {
        if (!isValid()) {
            return;
        }

        try {
            for (String trigger : biEvent2.getSessionRefTriggers()) {
                refs.put(trigger, biEvent2.getCode());
                // Re-parsing the text stores a separate copy, so later changes to the caller's
                // object do not reach it. A later event with the same trigger replaces both
                // entries.
                refParams.put(trigger, new JSONObject(params.toString()));
            }
        } catch (JSONException e) {
            Log.e(TAG, "", e);
        }
    }
}
