/*
 * In-memory form of one Event table row. It is built either from a query cursor or from a newly
 * tracked event, and converted back into ContentValues for insertion. params and extraParams are
 * JSON objects stored as text. An aggregatedCount of -1 marks a plain event; any other value marks
 * an aggregated record, whose count and extra params can be merged with another record's.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.velvitra.psafebi.EndPointInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRecord {
    private static final String TAG = "evd";
    private long id;
    private EndPointInfo endpoint;
    private int aggregatedCount;
    private int sessionId;
    private long timestamp;
    private int eventCode;
    private JSONObject params;
    private JSONObject extraParams;

    /**
     * Column indexes follow VelvitraBiContract.EventTable.COLUMNS order: _id, endpoint, session_id,
     * timestamp, event_code, params, extra_params, aggregated_count.
     */
    public EventRecord(Cursor cursor) {
        this.id = cursor.getLong(0);
        // The row stores the endpoint as an integer id, which is mapped back to an EndPointInfo
        // through the manager's findEndPoint.
        this.endpoint = BiReportManager.Companion.getInstance().findEndPoint(cursor.getInt(1));
        this.sessionId = cursor.getInt(2);
        this.timestamp = cursor.getLong(3);
        this.eventCode = cursor.getInt(4);
        // Null or unparsable text yields a null object. Parse errors are logged, not thrown.
        this.params = parseJson(cursor.getString(5));
        this.extraParams = parseJson(cursor.getString(6));
        this.aggregatedCount = cursor.getInt(7);
    }

    public EventRecord(EndPointInfo endpoint, int sessionId, long timestamp, int eventCode, JSONObject params, JSONObject extraParams) {
        this.endpoint = endpoint;
        this.sessionId = sessionId;
        this.timestamp = timestamp;
        this.eventCode = eventCode;
        this.params = params;
        this.extraParams = extraParams;
        // -1 marks the record as not aggregated until setAggregatedCount is called. id keeps its
        // default of 0.
        this.aggregatedCount = -1;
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
        // endpoint must be non-null because getId is called on it. _id is not put, so on insert
        // the database assigns it through AUTOINCREMENT.
        values.put("endpoint", endpoint.getId());
        values.put("session_id", sessionId);
        values.put("timestamp", timestamp);
        values.put("event_code", eventCode);
        if (params != null) {
            values.put("params", params.toString());
        } else {
            // putNull makes the column explicitly NULL instead of leaving it absent from the
            // values.
            values.putNull("params");
        }
        if (extraParams != null) {
            values.put("extra_params", extraParams.toString());
        } else {
            values.putNull("extra_params");
        }
        // -1 is stored as is, so a reloaded row is still reported as not aggregated.
        values.put("aggregated_count", Integer.valueOf(aggregatedCount));
        return values;
    }

    public long getId() {
        return id;
    }

    public EndPointInfo getEndPoint() {
        return endpoint;
    }

    public int getSessionId() {
        return sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getEventCode() {
        return eventCode;
    }

    public JSONObject getParams() {
        return params;
    }

    public JSONObject getExtraParams() {
        return extraParams;
    }

    public boolean isAggregated() {
        return aggregatedCount != -1;
    }

    public int getAggregatedCount() {
        return aggregatedCount;
    }

    public void setAggregatedCount(int aggregatedCount) {
        this.aggregatedCount = aggregatedCount;
    }

    /**
     * Adds r's count to this record's count; for example, counts 3 and 2 give 5. Extra params are
     * combined through ReportUtils.sumJson.
     */
    public void merge(EventRecord r) {
        aggregatedCount += r.aggregatedCount;
        extraParams = ReportUtils.sumJson(extraParams, r.extraParams);
    }
}
