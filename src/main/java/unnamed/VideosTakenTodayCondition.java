/*
 * Passes when PhotoTakenReceiver's count of videos taken today is at least "count". An absent
 * count defaults to 0, so the check then needs only a non-negative count.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velvitra.stash.notification.receivers.PhotoTakenReceiver;

public class VideosTakenTodayCondition extends Segment {

    @Override
    protected boolean validate(Context context, @Nullable Bundle bundle) {
        int expectedCount = getParams().optInt("count", 0);
        int currentCount = PhotoTakenReceiver.getVideosTakenToday(context);
        return currentCount >= expectedCount;
    }

    @Override
    public String getName() {
        return "videos_taken_today";
    }
}
