/*
 * Identifies a reportable state by its endpoint, feature id and name.
 */
package unnamed;

import com.velvitra.psafebi.EndPointInfo;

public interface StateInfo {
    EndPointInfo getEndPoint();

    int getFeatureId();

    String getName();
}
