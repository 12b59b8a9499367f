/*
 * Passes when SecretDoorController's enabled state equals "enabled". optBoolean gives false when
 * the key is absent or not boolean, so empty params match a disabled state.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvitra.stash.secretdoor.SecretDoorController;

public class IsCamouflageEnabledCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        boolean result = getParams().optBoolean("enabled");
        return new SecretDoorController(context).isSecretDoorEnabled() == result;
    }

    @Override
    public String getName() {
        return "is_camouflage_enabled";
    }
}
