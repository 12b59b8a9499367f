/*
 * Passes when the sum of getAvailableSpace values for the PHOTO, VIDEO and DOCUMENT types,
 * compared with the "count" parameter by "operator" (default "="), holds. A missing "count" fails.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.StashFileController;

public class HasFilesCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle dataBundle) {
        int days = getParams().optInt("count", -1);
        String operator = getParams().optString("operator", "=");
        if(days == -1) {
            return false;
        }
        // Each type is queried separately and the results added, e.g. values 3, 2 and 1 give 6,
        // which with count 5 and operator ">" passes.
        int filesStored = 0
                + StashFileController.getInstance(context).getAvailableSpace(FileEncryptor.FILE_TYPE.PHOTO)
                + StashFileController.getInstance(context).getAvailableSpace(FileEncryptor.FILE_TYPE.VIDEO)
                + StashFileController.getInstance(context).getAvailableSpace(FileEncryptor.FILE_TYPE.DOCUMENT);
        return StashUtils.compare(filesStored, days, operator);
    }

    @Override
    public String getName() {
        return "has_files";
    }
}
