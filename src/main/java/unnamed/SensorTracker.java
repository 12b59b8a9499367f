/*
 * Tracks one sensor, identified by type, name and vendor. It keeps two readings: the first one
 * seen and, among later readings, the one farthest from the first in Euclidean distance. collect
 * writes a description of these readings into a map keyed by trackers, so equal trackers share one
 * entry. collectOnce also resets the tracker, so the next reading starts a new pair.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SensorTracker implements SensorEventListener {
    private final int sensorType;
    @NonNull private final String sensorName;
    @NonNull private final String sensorVendor;
    private final float[][] samples = new float[2][];
    private final long[] sampleTimes = new long[2];
    private double lastDistance;
    private long lastSampleTime;

    /**
     * Precomputed from the same three fields that equals compares, so equal trackers always share
     * a hash.
     */
    private final int cachedHash;

    private SensorTracker(final int sensorType, @Nullable final String sensorName, @Nullable final String sensorVendor) {
        super();
        this.sensorType = sensorType;
        // A null name or vendor is stored as an empty string, so matches and hashCode never meet
        // null.
        this.sensorName = sensorName == null ? "" : sensorName;
        this.sensorVendor = sensorVendor == null ? "" : sensorVendor;
        // The result is ((sensorType + 31) * 31 + nameHash) * 31 + vendorHash, with int overflow
        // wrapping silently.
        int result = sensorType + 31;
        result = 31 * result + this.sensorName.hashCode();
        result = 31 * result + this.sensorVendor.hashCode();
        this.cachedHash = result;
    }

    static SensorTracker of(final Sensor sensor) {
        final int type = sensor.getType();
        final String name = sensor.getName();
        final String vendor = sensor.getVendor();
        return new SensorTracker(type, name, vendor);
    }

    private static double euclideanDistance(@NonNull final float[] a, @NonNull final float[] b) {
        // Extra components of the longer array are ignored. For a = {3, 4} and b = {0, 0, 9}, the
        // sum is 9 + 16 and the result is 5.
        final int minlength = Math.min(a.length, b.length);
        double sum = 0.0;
        for (int i = 0; i < minlength; i++) {
            sum += StrictMath.pow(a[i] - b[i], 2.0);
        }
        return Math.sqrt(sum);
    }

    @NonNull
    private static List<Float> toFloatList(@NonNull final float[] array) {
        final List<Float> list = new ArrayList<Float>(array.length);
        for (float f : array) {
            list.add(f);
        }
        return list;
    }

    @Override public final void onSensorChanged(final SensorEvent event) {
        if (event == null || event.values == null) return;
        final Sensor sensor = event.sensor;
        if (sensor == null) return;
        if (sensor.getName() == null || sensor.getVendor() == null) return;

        final int sensorType = event.sensor.getType();
        final String sensorName = event.sensor.getName();
        final String sensorVendor = event.sensor.getVendor();
        final long sensorNanoSeconds = event.timestamp;
        final float[] sensorValues = event.values;

        if (!matches(sensorType, sensorName, sensorVendor)) return;

        // Each sample stores wall-clock milliseconds, while the throttle below uses the event's
        // own nanosecond timestamp.
        final long sampleTime = System.currentTimeMillis();

        if (samples[0] == null) {
            // first value
            samples[0] = Arrays.copyOf(sensorValues, sensorValues.length);
            sampleTimes[0] = sampleTime;
            return;
        }

        if (samples[1] == null) {
            // second value, no comparison
            samples[1] = Arrays.copyOf(sensorValues, sensorValues.length);
            sampleTimes[1] = sampleTime;
            // The first two readings set the baseline distance, and the 50 ms throttle does not
            // apply to them.
            lastDistance = euclideanDistance(samples[0], samples[1]);
            return;
        }

        // lastSampleTime starts at 0, so the third reading passes unless its timestamp is under 50
        // ms. Readings dropped here never update it.
        if (sensorNanoSeconds - lastSampleTime < 50_000_000L) return; // 50 milliseconds
        lastSampleTime = sensorNanoSeconds;

        // A reading equal to the current farthest one only refreshes that reading's time.
        if (Arrays.equals(samples[1], sensorValues)) {
            // avoid constant values
            sampleTimes[1] = sampleTime;
            return;
        }

        // Measured from the first reading, not the previous one. If the first is {0, 0, 0} and the
        // second {1, 0, 0}, the baseline is 1; a later {0, 2, 0} gives 2 and replaces the second,
        // while {0.5, 0, 0} is discarded.
        final double distance = euclideanDistance(samples[0], sensorValues);
        if (distance > lastDistance) {
            // get the values with the greatest distance
            samples[1] = Arrays.copyOf(sensorValues, sensorValues.length);
            sampleTimes[1] = sampleTime;
            lastDistance = distance;
        }
    }

    @Override public final void onAccuracyChanged(final Sensor sensor, final int accuracy) { /* ignore */ }

    final void collectOnce(@NonNull final Map<SensorTracker, Map<String, Object>> collection) {
        collect(collection, true);
    }

    public final void collectAlways(final Map<SensorTracker, Map<String, Object>> collection) {
        collect(collection, false);
    }

    private void collect(@NonNull final Map<SensorTracker, Map<String, Object>> collection, final boolean oneTime) {
        // With readings, the entry is always overwritten. Without them, an entry is written only
        // if none exists, so an earlier entry that has readings is never replaced by an empty one.
        if (samples[0] != null) {
            // we have values
            collection.put(this, describe());
            // collectOnce clears the readings after they are copied into the map, so each pair is
            // reported once.
            if (oneTime) reset();
        } else if (!collection.containsKey(this)) {
            // no values
            collection.put(this, describe());
        }
    }

    private boolean matches(final int sensorType, @NonNull final String sensorName, @NonNull final String sensorVendor) {
        return this.sensorType == sensorType
                && this.sensorName.equals(sensorName)
                && this.sensorVendor.equals(sensorVendor);
    }

    @NonNull
    private Map<String, Object> describe() {
        // Holds up to five keys: sT, sN and sV always, sVS once a first reading exists and sVE
        // once a second does.
        final Map<String, Object> data = new HashMap<>(7);

        data.put("sT", sensorType);
        data.put("sN", sensorName);
        data.put("sV", sensorVendor);

        if (samples[0] != null) {
            data.put("sVS", toFloatList(samples[0])); // samples[0] are not null here
        }

        if (samples[1] != null) {
            data.put("sVE", toFloatList(samples[1]));
        }

        return data;
    }

    /**
     * Clears the readings and timing, so the next event is treated as a first reading again.
     */
    private void reset() {
        for (int i = 0; i < samples.length; i++) {
            samples[i] = null;
        }
        for (int i = 0; i < sampleTimes.length; i++) {
            sampleTimes[i] = 0;
        }
        lastDistance = 0.0;
        lastSampleTime = 0;
    }

    @Override public final int hashCode() {
        return cachedHash;
    }

    @Override public final boolean equals(final Object object) {
        if (object == this) return true;
        if (object instanceof SensorTracker) {
            final SensorTracker that = (SensorTracker) object;
            // Equality ignores the readings, so two trackers for the same sensor are equal
            // whatever they hold.
            return this.matches(that.sensorType, that.sensorName, that.sensorVendor);
        }
        return false;
    }

}
