/*
 * Passes when PhotoTakenReceiver's photos-taken-today count is at least "count". An absent count
 * defaults to 0.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvitra.stash.notification.receivers.PhotoTakenReceiver;

public class PhotosTakenTodayCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        int expectedCount = getParams().optInt("count", 0);
        int currentCount = PhotoTakenReceiver.getPhotosTakenToday(context);
        return currentCount >= expectedCount;
    }

    @Override
    public String getName() {
        // Returns null, so the only name bound to this class is its ConditionRegistry key,
        // "photos_taken_today".
        return null;
    }
}
