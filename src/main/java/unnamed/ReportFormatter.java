/*
 * Turns profile values, event records and state records into comma-separated text, one line per
 * row. Each builder fills a 2D string array, and toCsv then joins cells with commas and rows with
 * newlines. JSON and free-text cells go through quote, which wraps them in single quotes, escapes
 * quotes and backslashes, and drops newlines so a cell cannot split a row.
 */
package unnamed;

import com.velvitra.psafebi.EndPointInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportFormatter {

    private static final String FIELD_EVENT_COUNT = "count";

    // single row of quoted profile values
    public String formatParams(ProfileProvider profileProvider) {
        // The single row has one column per optional key, in the order getOptionalKeys returns
        // them.
        List<String> keys = profileProvider.getOptionalKeys();
        String[][] values = new String[1][keys.size()];
        int index = 0;
        for (String key : keys) {
            values[0][index++] = quote(profileProvider.getProfileValue(key));
        }
        return toCsv(values);
    }

    // one comma-separated row per event
    public String formatReports(EndPointInfo endPoint, List<EventRecord> list) {
        try {
            //session_id, date, event_code, params, extra_params
            String[][] values = new String[list.size()][5];
            for (int i = 0; i < list.size(); ++i) {
                EventRecord event = list.get(i);
                JSONObject params = event.getParams();
                // Aggregated events get a count field. The params are copied through a string
                // round trip, so the record's own object stays unchanged. Example: params {"a":1}
                // with count 3 give {"a":1,"count":3}, and null params give {"count":3}.
                if (event.isAggregated()) {
                    if (params == null) {
                        params = new JSONObject();
                    } else {
                        params = new JSONObject(params.toString());
                    }
                    params.put(FIELD_EVENT_COUNT, event.getAggregatedCount());
                }
                values[i][0] = String.valueOf(event.getSessionId());
                values[i][1] = ReportUtils.formatTimestamp(event.getTimestamp());
                values[i][2] = String.valueOf(event.getEventCode());
                values[i][3] = quote(jsonOrEmpty(params));
                values[i][4] = quote(jsonOrEmpty(event.getExtraParams()));
            }
            return toCsv(values);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    // one comma-separated row per state record
    public String formatEvents(EndPointInfo endPoint, List<StateRecord> list) {
        //feature_code, status, params
        String[][] values = new String[list.size()][3];
        for (int i = 0; i < list.size(); ++i) {
            StateRecord event = list.get(i);
            values[i][0] = String.valueOf(event.getFeatureId());
            values[i][1] = String.valueOf(event.getStatus());
            values[i][2] = quote(jsonOrEmpty(event.getParams()));
        }
        return toCsv(values);
    }

    /**
     * Cells are joined with ',' and rows with '\n', with no trailing separator. An empty array
     * gives an empty string.
     */
    private String toCsv(String[][] values) {
        StringBuilder sb = new StringBuilder();
        for (int row = 0; row < values.length; ++row) {
            if (row > 0) {
                sb.append('\n');
            }
            for (int col = 0; col < values[row].length; ++col) {
                if (col > 0) {
                    sb.append(',');
                }
                sb.append(values[row][col]);
            }
        }
        return sb.toString();
    }

    /**
     * A missing object is written as {}, so each JSON column still holds a JSON object.
     */
    private String jsonOrEmpty(JSONObject o) {
        return o != null ? o.toString() : "{}";
    }

    /**
     * Puts a backslash before each ' and \, removes '\n', and copies every other character, commas
     * included. Example: it's becomes 'it\'s'. A null string throws.
     */
    private String  quote(String s) {
        StringBuilder sb = new StringBuilder();
        sb.append('\'');
        final int end = s.length();
        for (int i = 0; i < end; i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\'':
                case '\\':
                    sb.append('\\');
                    sb.append(c);
                    break;
                case '\n':
                    // skip
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.append('\'').toString();
    }
}
