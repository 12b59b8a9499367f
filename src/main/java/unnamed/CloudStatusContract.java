/*
 * Pairs a cloud backup status view, which shows a status and can retry, with a presenter callback.
 */
package unnamed;

import com.velvitra.stash.cloud.widgets.CloudBackupStatus;

public interface CloudStatusContract {

    interface CloudStatusPresenter extends Callback {

    }

    interface CloudStatusView {

        void setStatus(CloudBackupStatus status, boolean animate);

        void retry();
    }
}
