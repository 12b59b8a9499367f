// Stand-in for Firebase Performance's HttpMetric (com.google.firebase:firebase-perf), not served by
// any registry: it times one network request and keeps its response code in memory; nothing is
// uploaded.
package com.google.firebase.perf.metrics;

public class HttpMetric {
    private final String url;
    private final String httpMethod;
    private int httpResponseCode;
    private long startNanos;
    private long durationNanos = -1;

    public HttpMetric(String url, String httpMethod) {
        this.url = url;
        this.httpMethod = httpMethod;
    }

    public synchronized void start() {
        startNanos = System.nanoTime();
    }

    public synchronized void stop() {
        durationNanos = System.nanoTime() - startNanos;
    }

    public synchronized void setHttpResponseCode(int responseCode) {
        httpResponseCode = responseCode;
    }
}
