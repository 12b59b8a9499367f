/*
 * Drives HTTP performance metrics purely by reflection, so the calling code builds without a
 * compile-time dependency on the performance library. The constructor looks up the class, its
 * methods and the singleton instance. After that, createMetric, start, the setters and stop must
 * be called in that order on each instance. A lookup that fails leaves its Method null, and every
 * later call checks for null and swallows exceptions, so the class becomes a set of no-ops.
 */
package unnamed;

import java.lang.reflect.Method;

public class PerfHttpMetric {

    private Method newHttpMetricMethod;
    private Object firebasePerformance;
    private Object httpMetric;
    private Method startMethod;
    private Method stopMethod;
    private Method setPayloadSizeMethod;
    private Method setResponseCodeMethod;

    /**
     * Lookups run in order, so an exception partway through leaves the earlier Methods set and the
     * later ones null.
     */
    PerfHttpMetric() {
        try {
            Class<?> firebasePerformanceClass = Class.forName("com.google.firebase.perf.FirebasePerformance");
            Method getInstance = firebasePerformanceClass.getDeclaredMethod("getInstance");
            newHttpMetricMethod = firebasePerformanceClass.getDeclaredMethod("newHttpMetric", String.class, String.class);

            Class<?> httpMetricClass = Class.forName("com.google.firebase.perf.metrics.HttpMetric");
            startMethod = httpMetricClass.getMethod("start");
            stopMethod = httpMetricClass.getMethod("stop");
            setPayloadSizeMethod = httpMetricClass.getMethod("setRequestPayloadSize", long.class);
            setResponseCodeMethod = httpMetricClass.getMethod("setHttpResponseCode", int.class);

            firebasePerformance = getInstance.invoke(null);
        } catch (Exception delus) {
        }
    }

    void createMetric(String url, String method) {
        try {
            if (newHttpMetricMethod != null) {
                // This replaces any earlier metric held by this instance, so one instance tracks
                // one request at a time.
                httpMetric = newHttpMetricMethod.invoke(firebasePerformance, url, method);
            }
        } catch (Exception delus) {
        }
    }

    void setRequestPayloadSize(int dataLength) {
        try {
            if (setPayloadSizeMethod != null) {
                // The int is boxed to Integer, and Method.invoke unboxes and widens it to the long
                // parameter.
                setPayloadSizeMethod.invoke(httpMetric, dataLength);
            }
        } catch (Exception delus) {
        }
    }

    void setHttpResponseCode(int responseCode) {
        try {
            if (setResponseCodeMethod != null) {
                setResponseCodeMethod.invoke(httpMetric, responseCode);
            }
        } catch (Exception delus) {
        }
    }

    void start() {
        try {
            if (startMethod != null) {
                // If createMetric failed, httpMetric is null, and invoke on an instance method
                // throws; the catch turns that into a no-op.
                startMethod.invoke(httpMetric);
            }
        } catch (Exception delus) {
        }
    }

    void stop() {
        try {
            if (stopMethod != null) {
                stopMethod.invoke(httpMetric);
            }
        } catch (Exception delus) {
        }
    }

}
