/*
 * Compares the VIDEO result of StashFileController.getAvailableSpace with the "count" param, using
 * "operator", which defaults to "=".
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.StashFileController;

public class HasVideosCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        int count = getParams().optInt("count", -1);
        String operator = getParams().optString("operator", "=");

        // Without a count, or with -1, the condition fails before the controller is touched.
        if (count == -1) {
            return false;
        }

        return StashUtils.compare(StashFileController.getInstance(context).getAvailableSpace(FileEncryptor.FILE_TYPE.VIDEO), count, operator);
    }

    @Override
    public String getName() {
        return "has_videos";
    }
}
