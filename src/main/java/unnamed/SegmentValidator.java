/*
 * Builds Segment objects from a JSON array using a tag-to-class table that subclasses fill in
 * registerSegments. It validates the list and tells each segment the outcome. parseSegments
 * produces the list that validate and notifySegments take.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SegmentValidator {
    private static final String TAG = "evq";

    private Context context;
    private Map<String, Class<? extends Segment>> segmentHandlers;

    /**
     * registerSegments runs inside this constructor, before any subclass field initializers have
     * run, so registrations cannot depend on subclass fields.
     */
    public SegmentValidator(Context context) {
        this.context = context.getApplicationContext();
        segmentHandlers = new HashMap<>();
        registerSegments();
    }

    protected abstract void registerSegments();

    /**
     * Registering the same tag again replaces the earlier class.
     */
    protected void registerSegment(String tag, Class<? extends Segment> segmentHandler) {
        segmentHandlers.put(tag, segmentHandler);
    }

    /**
     * Needs a public no-argument constructor. An unregistered tag or any construction failure
     * yields null.
     */
    private Segment createSegment(String tag) {
        Class<? extends Segment> clazz = segmentHandlers.get(tag);
        Segment result;
        try {
            result = clazz.getConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
        return result;
    }

    /**
     * Segments are checked in list order, stopping at the first failure, and an empty list is
     * valid. Every segment then gets onValidated with the overall result, including ones never
     * checked. Any exception, even from a hook, makes the result false and may leave some segments
     * without onValidated.
     */
    public boolean validate(List<Segment> segments, @Nullable Bundle bundle) {
        boolean result;
        try {
            Log.d(TAG, "Validating segment list with " + segments.size() + " segments.");
            result = true;
            for (Segment segment : segments) {
                if (segment.validate(context, bundle)) {
                    Log.d(TAG, "Segment " + segment.getName() + " is valid.");
                } else {
                    Log.d(TAG, "Segment " + segment.getName() + " is invalid.");
                    result = false;
                    break;
                }
            }
            for (Segment segment : segments) {
                segment.onValidated(context, result);
            }
        }catch (Exception ex){
            Log.d(TAG,  "Segment list is invalid because there is a malformed JSON object.");
            result = false;
        }
        Log.d(TAG, "Segment list is " + (result ? "valid" : "invalid") + ".");
        return result;
    }

    public List<Segment> parseSegments(JSONArray segmentjArray) throws JSONException {
        List<Segment> segments = new ArrayList<>();

        for (int idx = 0; idx < segmentjArray.length(); ++idx) {
            JSONObject segmentj = segmentjArray.getJSONObject(idx);
            // getJSONObject and getString throw when an entry is not an object or lacks a tag,
            // which aborts the whole parse.
            String tag = segmentj.getString("tag");
            Segment segment = createSegment(tag);
            // Unknown tags are logged and skipped, so the list may be shorter than the array. The
            // params are null when absent.
            if (segment != null) {
                segment.setParams(segmentj.optJSONObject("params"));
                segments.add(segment);
            } else {
                Log.d(TAG, "WARNING: Tag " + tag + " has no valid handler registered.");
            }
        }

        return segments;
    }

    public void notifySegments(List<Segment> segments, boolean finalResult) {
        for (Segment segment : segments) {
            segment.onComplete(context, finalResult);
        }
    }
}
