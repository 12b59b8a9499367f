/*
 * Compares CloudManager's backup flag with the "enabled" param, which reads as false when absent.
 * The comparison happens only when getFirstProvider returns a provider.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvitra.stash.fileprovider.CloudFileProvider;

public class IsCloudBackupEnabledCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        boolean result = getParams().optBoolean("enabled");
        CloudFileProvider cloudFileProvider = CloudManager.getInstance(context).getFirstProvider();

        // With no cloud provider the condition fails for either value, so "enabled": false does
        // not match a user without any provider.
        if (cloudFileProvider != null) {
            return CloudManager.getInstance(context).isBackupEnabled() == result;
        } else {
            return false;
        }
    }

    @Override
    public String getName() {
        return "is_cloud_backup_enabled";
    }
}
