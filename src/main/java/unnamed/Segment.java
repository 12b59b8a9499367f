/*
 * Base for one named check in a segment list: SegmentValidator builds it, stores its JSON params,
 * calls validate, then onValidated with the overall result, and later onComplete; both hooks do
 * nothing unless overridden.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Segment {
    private JSONObject params;

    protected abstract boolean validate(Context context, @Nullable Bundle bundle) throws JSONException;
    protected void onValidated(Context context, boolean finalResult) {
    }
    protected void onComplete(Context context, boolean finalResult) {
    }
    public abstract String getName();

    protected void setParams(JSONObject params) {
        this.params = params;
    }

    protected JSONObject getParams() {
        return params;
    }
}
