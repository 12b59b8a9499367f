/*
 * Treats the fake PIN as enabled when FakePinController.hasPin is true, and passes when that
 * equals "enabled" (false if absent).
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class IsFakePinEnabledCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        boolean result = getParams().optBoolean("enabled");
        return new FakePinController(context).hasPin() == result;
    }

    @Override
    public String getName() {
        return "is_fake_pin_enabled";
    }
}
