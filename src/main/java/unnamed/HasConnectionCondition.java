/*
 * Passes only while StashUtils.isNetworkConnected reports a connection; it reads no parameters and
 * ignores the bundle.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class HasConnectionCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle dataBundle) {
        return StashUtils.isNetworkConnected(context);
    }

    @Override
    public String getName() {
        return "has_connection";
    }
}
