// Stand-in for Firebase Performance's Trace (com.google.firebase:firebase-perf), not served by any
// registry: it measures and counts in memory; nothing is uploaded.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, Long> counters = new HashMap<>();
    private long startNanos;
    private long durationNanos = -1;

    public Trace(String name) {
        this.name = name;
    }

    public synchronized void start() {
        startNanos = System.nanoTime();
    }

    public synchronized void stop() {
        durationNanos = System.nanoTime() - startNanos;
    }

    public synchronized void incrementCounter(String counterName) {
        Long value = counters.get(counterName);
        counters.put(counterName, value == null ? 1 : value + 1);
    }
}
