/*
 * Callback that receives a string-to-string map result.
 */
package unnamed;

import java.util.Map;

interface MapCallback {
  void onResult(Map<String, String> map);
}
