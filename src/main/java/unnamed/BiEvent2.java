/*
 * Describes a trackable event: its numeric code, target endpoint, name and flags, which session
 * references it triggers, and which session values and references it may send.
 */
package unnamed;

import com.velvitra.psafebi.EndPointInfo;

import java.util.Collection;

public interface BiEvent2 {
    public static final Holder INSTANCE = Holder.INSTANCE;

    final class Holder {
        static final Holder INSTANCE = new Holder();
        private Holder() {}
    }

    int getCode();

    EndPointInfo getEndPoint();

    String getName();

    Collection<String> getSessionRefTriggers();

    int getFlags();

    boolean isSessionValueSender(String str);

    boolean isSessionRefSender(String str);
}
