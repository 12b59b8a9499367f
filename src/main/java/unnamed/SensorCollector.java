/*
 * Keeps a process-wide singleton that samples the accelerometer, magnetometer and gyroscope in
 * short bursts and caches their latest readings. Once resumeRunnable is posted, it registers
 * listeners and schedules pauseRunnable for 500 ms later. pauseRunnable unregisters them,
 * snapshots each tracker into sensorData and schedules the resume 30 minutes later, so the cycle
 * repeats until stopRunnable cancels both. All three runnables and getSensorData take the same
 * lock, so readers on other threads see consistent maps while the cycle runs on the main handler.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SensorCollector {
  // Sensors are listened to for a short window, then paused for a long interval before
  // listening again.
  private static final int DEBOUNCE_INTERVAL_IN_MILLIS = 500;
  /**
   * Thirty minutes in milliseconds: 1000 × 60 × 30 = 1,800,000.
   */
  private static final int PERIODIC_PAUSE_INTERVAL_IN_MILLIS = 1000 * 60 * 30;
  /**
   * Volatile, so the double-checked locking in createInstance publishes a fully built instance.
   */
  private static volatile SensorCollector instance;

  /**
   * Indexed by sensor type constant; a set bit marks a type to track.
   */
  private static final BitSet SENSOR_TYPES = new BitSet(6);
  private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

  private final SensorManager sensorManager;
  final Handler handler;
  final Object lock = new Object();
  /**
   * Maps each tracker to itself so the first instance stored for an equal key is kept and reused
   * across cycles.
   */
  private final Map<SensorTracker, SensorTracker> listeners =
      new HashMap<>(SENSOR_TYPES.size());
  /**
   * Holds the latest snapshot per tracker. It outlives unregistration, so data stays readable
   * between bursts.
   */
  private final Map<SensorTracker, Map<String, Object>> sensorData =
      new HashMap<>(SENSOR_TYPES.size());

  private boolean listening;

  /**
   * Set only once a resume has run, and cleared only by stopRunnable.
   */
  boolean registered;

  final Runnable pauseRunnable = new Runnable() {
    @Override
    public void run() {
      synchronized (lock) {
        unregisterSensors();
        // Scheduling the next resume inside the lock ties it to this unregistration, so
        // stopRunnable cannot land between them.
        handler.postDelayed(resumeRunnable, PERIODIC_PAUSE_INTERVAL_IN_MILLIS);
      }
    }
  };

  final Runnable resumeRunnable = new Runnable() {
    @Override
    public void run() {
      synchronized (lock) {
        registerSensors();
        handler.postDelayed(pauseRunnable, DEBOUNCE_INTERVAL_IN_MILLIS);
        registered = true;
      }
    }
  };

  final Runnable stopRunnable = new Runnable() {
    @Override
    public void run() {
      synchronized (lock) {
        // Without a prior resume there is nothing to cancel, so a stop before any resume does
        // nothing.
        if (registered) {
          handler.removeCallbacks(resumeRunnable);
          handler.removeCallbacks(pauseRunnable);
          unregisterSensors();
          registered = false;
        }
      }
    }
  };

  static {
    SENSOR_TYPES.set(Sensor.TYPE_ACCELEROMETER);
    SENSOR_TYPES.set(Sensor.TYPE_MAGNETIC_FIELD);
    SENSOR_TYPES.set(Sensor.TYPE_GYROSCOPE);
  }


  /**
   * Private; instances come only from getInstance.
   */
  private SensorCollector(@NonNull SensorManager sensorManager, Handler handler) {
    this.sensorManager = sensorManager;
    this.handler = handler;
  }

  /**
   * The first caller's SensorManager and the main-thread handler fix the singleton. Later contexts
   * are ignored.
   */
  static SensorCollector getInstance(Context context) {
    return createInstance(
        (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE),
        MAIN_HANDLER);
  }

  private static SensorCollector createInstance(SensorManager sensorManager, Handler handler) {
    if (instance == null) {
      synchronized (SensorCollector.class) {
        if (instance == null) {
          instance = new SensorCollector(sensorManager, handler);
        }
      }
    }

    return instance;
  }

  final void registerSensors() {
    try {
      // Each run re-scans every sensor, so sensors that appear later are picked up on the next
      // resume.
      List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
      for (Sensor sensor : sensors) {
        if (isSensorTypeSupported(sensor)) {
          SensorTracker listener = SensorTracker.of(sensor);
          // A new tracker is stored only if no equal key exists. Later lookups return the stored
          // one, so register and unregister act on the same listener object.
          if (!listeners.containsKey(listener)) {
            listeners.put(listener, listener);
          }
          SensorEventListener registeredListener = listeners.get(listener);
          sensorManager
              .registerListener(registeredListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        }
      }
    } catch (Throwable e) {
    }

    listening = true;
  }

  final void unregisterSensors() {
    try {
      if (!listeners.isEmpty()) {
        for (SensorTracker listener : listeners.values()) {
          sensorManager.unregisterListener(listener);
          // The tracker is detached first and then asked for a final snapshot into sensorData.
          listener.collectOnce(sensorData);
        }
      }
    } catch (Throwable e) {
    }

    listening = false;
  }

  @NonNull
  final List<Map<String, Object>> getSensorData() {
    synchronized (lock) {
      // Live readings are added only during a burst. Between bursts the last snapshot is returned
      // as it stands.
      if (!listeners.isEmpty() && listening) {
        for (SensorTracker listener : listeners.values()) {
          listener.collectAlways(sensorData);
        }
      }

      // A copy is returned so callers never hold the locked map's live view.
      return sensorData.isEmpty() ?
          Collections.<Map<String, Object>>emptyList() : new ArrayList<>(sensorData.values());
    }
  }

  private boolean isSensorTypeSupported(Sensor sensor) {
    // The type check guards BitSet.get, which throws on a negative index.
    return sensor.getType() >= 0 && SENSOR_TYPES.get(sensor.getType());
  }
}
