/*
 * Declares the model, view and presenter roles for sharing a folder, each extending the generic
 * folder details contract. The presenter also nests three callback interfaces, which the
 * repository methods take for loading members, adding a member and sharing.
 */
package unnamed;

public interface ShareFolderContract {

    public interface ShareContractPresenter extends FolderDetailsContract.FolderDetailsScreen {

        public interface ProgressCallback {
            void onComplete();

            /**
             * Receives three counts per update: processed, total and errors.
             */
            void onProgress(int processed, int total, int errors);
        }

        public interface ErrorCallback {
            void onCancel();

            void onError(String message);
        }

        public interface ResultCallback {
            /**
             * Delivers a link together with a message, matching the parameters of the view's
             * showShareLink.
             */
            void onResult(String link, String message);

            void onSuccess();
        }

        void attachView(ShareContractView shareContractView);

        void onShareRequested();
    }

    public interface ShareContractView extends FolderDetailsContract.FolderDetailsView {
        void hideShareProgress();

        void setSharingEnabled(boolean enabled);

        void showShareProgress();

        void showShareDialog();

        void showShareLink(String link, String message);

        void showSharedError();

        void showSharedSuccess();
    }

    public interface ShareContractRepository extends FolderDetailsContract.FolderDetailsModel {
        void addMember(String member, ShareContractPresenter.ErrorCallback errorCallback);

        boolean canEdit();

        boolean isShared();

        void loadMembers(ShareContractPresenter.ProgressCallback progressCallback);

        void shareFolder(ShareContractPresenter.ResultCallback resultCallback);
    }
}
