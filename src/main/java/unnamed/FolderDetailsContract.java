/*
 * Contract for a folder details dialog. A screen, a Callback over FolderDetailsView, handles the
 * share, invite, delete, leave and rename actions. A model supplies the folder and its per-type
 * counts, and the view shows them.
 */
package unnamed;

public interface FolderDetailsContract {
    interface FolderDetailsView {
        void showLoading();

        void hideLoading();

        void showFolderName(String name);

        void showCounts(int imgCount, int videoCount, int docCount,
                        int total);

        void hideOwnerActions();

        void close();
    }

    interface FolderDetailsScreen extends Callback<FolderDetailsView> {
        void onShareClick();

        void onInviteClick();

        void onDeleteClick();

        void onLeaveClick();

        void onEditNameClick();

        void renameFolder(String name);
    }

    interface FolderDetailsModel {
        FolderSummary getFolder();

        int getVideoCount();

        int getDocumentCount();

        int getPhotoCount();
    }
}
