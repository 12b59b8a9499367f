/*
 * Sends the two analytics events of the file-limit dialog, one when it opens and one when the user
 * stops importing. Each is passed as a BiEvent to the trackBiEvent helper of AnalyticsTracker2,
 * and UpgradeDialogPresenter calls both.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.velvitra.stash.analytics.bi.BiEvent;

public final class UpgradeTracker extends AnalyticsTracker2 {
   public final void trackOpened() {
      AnalyticsTracker2.trackBiEvent$default(this, BiEvent.IMPORT_FILES_LIMIT_REACHED_DIALOG__ON_OPEN, null, 2, null);
   }

   public final void trackStopImporting() {
      AnalyticsTracker2.trackBiEvent$default(this, BiEvent.IMPORT_FILES_LIMIT_REACHED_DIALOG__ON_CLICK_STOP_IMPORTING, null, 2, null);
   }

   public UpgradeTracker(Context context) {
      super(context);
      Intrinsics.checkParameterIsNotNull(context, "context");
   }
}
