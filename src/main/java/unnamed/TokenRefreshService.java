/*
 * Subclasses InstanceIDListenerService without overriding anything, so the base class behaviour
 * applies unchanged.
 */
package unnamed;

import com.google.android.gms.iid.InstanceIDListenerService;

public class TokenRefreshService extends InstanceIDListenerService {
}
