/*
 * Methods marked WorkerThread are meant for background threads, so callers should keep them off
 * the main thread.
 */
package unnamed;

import android.support.annotation.WorkerThread;

import java.util.Map;

public interface EventReporter {
  void reportEvent(String category);

  @WorkerThread
  void reportEventWithParams(Map<String, String> params);

  void reportError(String error);

  @WorkerThread
  void reportErrorWithParams(Map<String, String> params);
}
