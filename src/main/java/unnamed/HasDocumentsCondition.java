/*
 * Passes when the value StashFileController returns from getAvailableSpace for the DOCUMENT type,
 * compared with the "count" parameter by "operator" (default "="), holds. A missing "count" makes
 * it fail.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.StashFileController;

public class HasDocumentsCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle dataBundle) {
        int days = getParams().optInt("count", -1);
        String operator = getParams().optString("operator", "=");
        if(days == -1) {
            return false;
        }
        // The controller value is used directly as the left-hand side of the comparison with
        // "count".
        return StashUtils.compare(StashFileController.getInstance(context).getAvailableSpace(FileEncryptor.FILE_TYPE.DOCUMENT), days, operator);
    }

    @Override
    public String getName() {
        return "has_documents";
    }
}
