/*
 * Declares the model, view and presenter roles for a folder options screen. Each extends the
 * generic folder details contract with renaming, importing, deleting and count-change reporting.
 */
package unnamed;

public interface FolderOptionsContract {

    public interface FolderContractRepository extends FolderDetailsContract.FolderDetailsModel {
        void renameFolder(String name);

        /**
         * The import outcome arrives through the callback instead of a return value.
         */
        void loadItems(FileAddCallbacks.ImportCallback importCallback);

        void deleteFolder();
    }

    public interface FolderContractView extends FolderDetailsContract.FolderDetailsView {

        void showDeleteDialog();

        void showDetails();

        void notifyCountChanged(int count);

        void showError();
    }

    public interface FolderContractPresenter extends FolderDetailsContract.FolderDetailsScreen {
        void attachView(FolderContractView folderContractView);

        void onFolderDeleted();
    }
}
