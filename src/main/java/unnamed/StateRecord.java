/*
 * In-memory form of one State table row, holding endpoint, feature id, status, JSON params and a
 * dirty flag. It is loaded from a cursor or built fresh, and written back as ContentValues. New
 * records start dirty. differsFrom compares the fields that define the state and leaves out id and
 * dirty.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.velvitra.psafebi.EndPointInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class StateRecord {
    private static final String TAG = "eve";
    private boolean dirty;
    private int featureId;
    private long id;
    private EndPointInfo endpoint;
    private JSONObject params;
    private int status;

    public StateRecord(Cursor cursor) {
        // Reads columns by position in StateTable order: _id, endpoint, feature_id, status,
        // params, dirty. The stored dirty value is 1 or 0, and any nonzero value reads as true.
        boolean dirtyValue = true;
        this.id = cursor.getLong(0);
        // The stored endpoint id is mapped back to an EndPointInfo through the manager.
        this.endpoint = BiReportManager.Companion.getInstance().findEndPoint(cursor.getInt(1));
        this.featureId = cursor.getInt(2);
        this.status = cursor.getInt(3);
        // Null or unparsable text gives null params, and the error is logged.
        this.params = parseJson(cursor.getString(4));
        if (cursor.getInt(5) == 0) {
            dirtyValue = false;
        }
        this.dirty = dirtyValue;
    }

    public StateRecord(EndPointInfo endPoint, int featureId, int status, JSONObject params) {
        this.endpoint = endPoint;
        this.featureId = featureId;
        this.status = status;
        this.params = params;
        // New states start dirty, and id keeps its default of 0.
        this.dirty = true;
    }

    private JSONObject parseJson(String json) {
        JSONObject out = null;
        if (json != null) {
            try {
                out = new JSONObject(json);
            } catch (JSONException e) {
                Log.e(TAG, "", e);
            }
        }
        return out;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // _id is omitted so the database assigns it. endpoint must be non-null.
        values.put("endpoint", endpoint.getId());
        values.put("feature_id", Integer.valueOf(featureId));
        values.put("status", Integer.valueOf(status));
        if (params != null) {
            values.put("params", params.toString());
        } else {
            values.putNull("params");
        }
        // SQLite has no boolean type, so dirty is stored as 1 or 0.
        values.put("dirty", Integer.valueOf(dirty ? 1 : 0));
        return values;
    }

    public long getId() {
        return id;
    }

    public int getFeatureId() {
        return featureId;
    }

    public int getStatus() {
        return status;
    }

    public JSONObject getParams() {
        return params;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean differsFrom(StateRecord r) {
        // Endpoints compare by reference, so two records match only when both hold the same
        // EndPointInfo object. params compare through ReportUtils.jsonEquals.
        return endpoint != r.endpoint
                || featureId != r.featureId
                || status != r.status
                || !ReportUtils.jsonEquals(params, r.params);
    }
}
