/*
 * Links files to one shared folder and relays that folder's events to an optional view, using a
 * screen-mode controller, a capture helper, a stash file controller, a folder manager and a
 * profile manager. Each add action first stores its analytics tag in addFileAction, then starts
 * the file chooser, the gallery picker or a camera capture. Keys returned in the selected_files
 * extra are resolved to stash items and added directly, while files delivered through showFiles
 * are imported into the stash first and then added. Both paths end in the folder manager's
 * addItems, whose callbacks send one tracking event per added item and may open the upgrade
 * screen.
 */
package unnamed;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Intent;

import com.velvitra.stash.analytics.trackers.SecureShareTracking;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.FileProvider;
import com.velvitra.stash.fileprovider.StashFileController;
import com.velvitra.stash.gallery.core.GenericFile;
import com.velvitra.stash.gallery.picker.PickerActivity;
import com.velvitra.stash.media.MediaType;
import com.velvitra.stash.server.actions.ServerRequestShare;
import com.velvitra.stash.util.PermissionHelper;
import com.velvitra.stash.util.ScreenMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Presenter for one shared folder, fixed by folderId, that adds files to that folder from the
 * picker, the camera or the file chooser. The view is attached in attachView and detached in onDone,
 * so every view call first checks for null and is silently skipped while no view is attached.
 */
public final class SharedFolderAddFilePresenter implements MediaCaptureListener, SharedFolderContract.Presenter, SharedFolderManager.FolderChangeListener {
  private SharedFolderContract.View view;
  /**
   * Every folder event compares its id with this value, and every add or unshare goes to this
   * folder.
   */
  private final int folderId;
  private final ScreenModeController screenModeController;
  private final MediaCaptureHelper mediaManager;
  private final StashFileController stashFileController;
  private final SharedFolderManager sharedFolderManager;
  private final UserProfileManager profileManager;
  /**
   * Null until the first add action runs, and each later action overwrites it; the add callbacks
   * read it when they finish, not when they start, so they tag items with whichever action was
   * stored last.
   */
  private SecureShareTracking.SharedFolderAddFileAction addFileAction;

  public SharedFolderAddFilePresenter(int folderId, ScreenModeController screenModeController, MediaCaptureHelper mediaManager, StashFileController stashFileController, SharedFolderManager sharedFolderController, UserProfileManager profileController) {
    Intrinsics.checkParameterIsNotNull(screenModeController, "screenModeController");
    Intrinsics.checkParameterIsNotNull(mediaManager, "mediaManager");
    Intrinsics.checkParameterIsNotNull(stashFileController, "stashFileController");
    Intrinsics.checkParameterIsNotNull(sharedFolderController, "sharedFolderController");
    Intrinsics.checkParameterIsNotNull(profileController, "profileController");
    this.folderId = folderId;
    this.screenModeController = screenModeController;
    this.mediaManager = mediaManager;
    this.stashFileController = stashFileController;
    this.sharedFolderManager = sharedFolderController;
    this.profileManager = profileController;
    // Registered at construction rather than in attachView, so capture results and permission
    // requests reach this presenter while no view is attached; their view calls are then skipped,
    // but showFiles still imports.
    this.mediaManager.setListener((MediaCaptureListener)this);
  }

  @Override
  public void attachView(Object view) {
    // Any argument that is not a SharedFolderContract.View fails this cast with a
    // ClassCastException.
    this.attachView((SharedFolderContract.View)view);
  }

  public void attachView(SharedFolderContract.View view) {
    Intrinsics.checkParameterIsNotNull(view, "view");
    this.view = view;
    // Folder change events reach this presenter only between attachView and onDone; onDone removes
    // the same listener again.
    this.sharedFolderManager.addListener((SharedFolderManager.FolderChangeListener)this);
  }

  @Override
  public void onDone() {
    // Clearing the view first means callbacks from adds or refreshes still in progress find no
    // view and skip their updates.
    this.view = (SharedFolderContract.View)null;
    this.sharedFolderManager.removeListener((SharedFolderManager.FolderChangeListener)this);
  }

  public void onMenuAction() {
    SharedFolderContract.View currentView = this.view;
    if(currentView != null) {
      currentView.showDetailsDialog(this.folderId);
    }

  }

  /**
   * Routes activity results: 10210 goes to handleSelectedFiles and 11000 or 11001 go to the
   * capture helper.
   */
  public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    // -1 is Activity.RESULT_OK
    if(resultCode != -1) {
      // A result that is not OK returns here, so onActionDone is not called for it.
      return;
    }

    switch(requestCode) {
      case 10210:
        this.handleSelectedFiles(data);
        break;
      case 11000:
      case 11001:
        // The only difference between the two capture codes is the flag: 11001 passes true and
        // 11000 passes false.
        this.mediaManager.handleResult(data, requestCode == 11001);
    }

    // Reached for every OK result, including request codes that matched no case above.
    SharedFolderContract.View currentView = this.view;
    if(currentView != null) {
      currentView.onActionDone();
    }

  }

  public void clearSelection() {
    this.screenModeController.setMode(ScreenMode.SHARED_FOLDER_NORMAL);
  }

  public void startSelection() {
    this.screenModeController.setMode(ScreenMode.SHARED_FOLDER_SELECTION);
  }

  public boolean isSelectionMode() {
    return this.screenModeController.getMode() == ScreenMode.SHARED_FOLDER_SELECTION;
  }

  /**
   * Removes each item by its unique key, one call per item.
   */
  public void unshareFiles(List<? extends SharedFileItem> items) {
    Intrinsics.checkParameterIsNotNull(items, "items");
    Iterator iterator = items.iterator();

    while(iterator.hasNext()) {
      SharedFileItem item = (SharedFileItem)iterator.next();
      this.sharedFolderManager.removeItemFromFolder(this.folderId, item.getUniqueKey());
    }

    // One refresh after the loop, requested even for an empty list.
    SharedFolderContract.View currentView = this.view;
    if(currentView != null) {
      currentView.refreshDelayed();
    }

  }

  public void importFromDevice(Activity activity) {
    Intrinsics.checkParameterIsNotNull(activity, "activity");
    this.addFileAction = SecureShareTracking.SharedFolderAddFileAction.IMPORT_MEDIA;
    // The chooser opens only when isLimitReached returns true; when it returns false the view gets
    // onShareError instead.
    boolean canImport = this.stashFileController.isLimitReached();
    if(canImport) {
      FileChooserIntents.startFilePicker(activity, null);
    } else {
      SharedFolderContract.View currentView = this.view;
      if(currentView != null) {
        currentView.onShareError();
      }
    }

  }

  public void addFromGallery(Activity activity) {
    Intrinsics.checkParameterIsNotNull(activity, "activity");
    this.addFileAction = SecureShareTracking.SharedFolderAddFileAction.ADD_FROM_GALLERY;
    // Unlike the other add actions, the gallery picker opens without calling isLimitReached.
    PickerActivity.launcher.start(activity);
  }

  public void importFiles(List<GenericFile> items) {
    if(items != null) {
      this.stashFileController.deleteDeviceFiles2(items);
    }

  }

  public void takePhoto(Activity activity) {
    Intrinsics.checkParameterIsNotNull(activity, "activity");
    // The tag is stored before the check, so it is set even when the capture does not start.
    this.addFileAction = SecureShareTracking.SharedFolderAddFileAction.TAKE_PHOTO;
    boolean canImport = this.stashFileController.isLimitReached();
    if(canImport) {
      this.mediaManager.capture(activity, MediaType.PHOTO);
    } else {
      // Shows the same onShareError that importFromDevice uses in its blocked branch.
      this.showImportError();
    }

  }

  public void recordVideo(Activity activity) {
    Intrinsics.checkParameterIsNotNull(activity, "activity");
    this.addFileAction = SecureShareTracking.SharedFolderAddFileAction.RECORD_VIDEO;
    boolean canImport = this.stashFileController.isLimitReached();
    if(canImport) {
      this.mediaManager.capture(activity, MediaType.VIDEO);
    } else {
      this.showImportError();
    }

  }

  public void createInvite(ServerRequestShare.CreateInviteCallback listener) {
    Intrinsics.checkParameterIsNotNull(listener, "listener");
    // The folder id is supplied here; the listener gets the manager's result.
    this.sharedFolderManager.createInvite(this.folderId, listener);
  }

  public void findFriend(String userPublicId, UserProfileManager.FindFriendListener listener) {
    Intrinsics.checkParameterIsNotNull(userPublicId, "userPublicId");
    Intrinsics.checkParameterIsNotNull(listener, "listener");
    this.profileManager.findFriend(userPublicId, listener);
  }

  /**
   * For an owner, true only when there is no nickname and the folder has more than one member; for
   * a non-owner, or when no view is attached, true whenever there is no nickname. Example: owner
   * without nickname and 1 member gives false, with 2 members true.
   */
  public boolean needsNickname() {
    SharedFolder folder = this.sharedFolderManager.getFolder(this.folderId);
    SharedFolderContract.View currentView = this.view;
    boolean result;
    if(currentView != null && currentView.isOwner()) {
      if(!this.profileManager.hasNickname()) {
        if(folder == null) {
          // Only an owner without a nickname reaches this, so a folder the manager cannot find
          // throws here for that case alone.
          Intrinsics.throwNpe();
        }

        if(folder.getMembers().size() > 1) {
          result = true;
          return result;
        }
      }

      result = false;
    } else {
      result = !this.profileManager.hasNickname();
    }

    return result;
  }

  public void updateNickname(String nickname, UserProfileManager.NicknameListener listener) {
    Intrinsics.checkParameterIsNotNull(nickname, "nickname");
    Intrinsics.checkParameterIsNotNull(listener, "listener");
    this.profileManager.updateNickname(nickname, listener);
  }

  public void forceUpdate() {
    // When the manager is ready the view is told at once; otherwise the folders are refreshed and
    // the view gets onNeedsRefresh on success or onActionCancelled on failure.
    if(this.sharedFolderManager.isReady()) {
      SharedFolderContract.View currentView = this.view;
      if(currentView != null) {
        currentView.onFolderReady(this.folderId);
      }
    } else {
      this.sharedFolderManager.refreshFolders(new PermissionListener() {
        public void onSuccess() {
          SharedFolderContract.View currentView = SharedFolderAddFilePresenter.this.view;
          if(currentView != null) {
            currentView.onNeedsRefresh();
          }

        }

        public void onFailure() {
          SharedFolderContract.View currentView = SharedFolderAddFilePresenter.this.view;
          if(currentView != null) {
            currentView.onActionCancelled();
          }

        }
      });
    }

  }

  public void leaveAlbum(final PermissionListener listener) {
    Intrinsics.checkParameterIsNotNull(listener, "listener");
    // Removal result is passed straight to the caller's listener, with no view update here.
    this.sharedFolderManager.removeFolder(this.folderId, listener);
  }

  public void onFolderChanged(int id) {
    // Events for other folders are ignored.
    if(this.folderId == id) {
      SharedFolderContract.View currentView = this.view;
      if(currentView != null) {
        currentView.refreshDelayed();
      }
    }

  }

  public void onFolderRemoved(int id) {
    if(this.folderId == id) {
      SharedFolderContract.View currentView = this.view;
      if(currentView != null) {
        currentView.onFolderReady(id);
      }
    }

  }

  /**
   * Maps the stored file type to a tracking type: PHOTO gives IMAGE, VIDEO gives VIDEO, and a null
   * or any other type gives DOC.
   */
  private final SecureShareTracking.SharedFolderAddFileType getAddFileType(StashItemInfo item) {
    FileEncryptor.FILE_TYPE fileType = item.getFileType();
    if(fileType != null) {
      switch(fileType) {
        case PHOTO:
          return SecureShareTracking.SharedFolderAddFileType.IMAGE;
        case VIDEO:
          return SecureShareTracking.SharedFolderAddFileType.VIDEO;
        default:
          break;
      }
    }
    return SecureShareTracking.SharedFolderAddFileType.DOC;
  }

  /**
   * Adds to the folder the stash items named by the keys in the result's selected_files extra.
   */
  private final void handleSelectedFiles(Intent data) {
    ArrayList<String> selectedKeys;
    if(data != null) {
      selectedKeys = data.getStringArrayListExtra("selected_files");
    } else {
      selectedKeys = null;
    }

    // A missing intent or extra becomes an empty list, so both cases skip the whole block below.
    Collection keys = selectedKeys == null ? (Collection)CollectionsKt.emptyList() : selectedKeys;

    if(!keys.isEmpty()) {
      List<StashItemInfo> items = new ArrayList<>();
      if(selectedKeys != null) {
        Iterator<String> iterator = selectedKeys.iterator();

        while(iterator.hasNext()) {
          String key = iterator.next();
          // Each key must resolve to an item; a key with no item makes the check below throw,
          // before any refresh or add.
          StashItemInfo item = this.stashFileController.getItemByKey(key);
          Intrinsics.checkExpressionValueIsNotNull(item, "stashFileController.getStashItemByKey(file)");
          items.add(item);
        }
      }

      SharedFolderContract.View currentView = this.view;
      if(currentView != null) {
        // The refresh is requested before the add starts, so it happens whatever the add's
        // outcome.
        currentView.refreshDelayed();
      }

      this.addItems(items, new FileAddCallbacks.AddCallback() {
        public void onError() {
          SharedFolderContract.View currentView = SharedFolderAddFilePresenter.this.view;
          if(currentView != null) {
            currentView.onImportError();
          }

        }

        public void onSuccess(List<StashItemInfo> items, Map<StashItemInfo, FileProvider.AddError> errorMap) {
          Integer sizeComparison = null;
          // No tracking events are sent when the callback has no item list or no add action was
          // stored.
          if(items != null && SharedFolderAddFilePresenter.this.addFileAction != null) {
            Iterator<StashItemInfo> iterator = items.iterator();

            while(iterator.hasNext()) {
              StashItemInfo item = iterator.next();
              SecureShareTracking.SharedFolderAddFileType fileType = SharedFolderAddFilePresenter.this.getAddFileType(item);
              SecureShareTracking.SecureShareEvents tracking = SecureShareTracking.Companion;
              SecureShareTracking.SharedFolderAddFileAction action = SharedFolderAddFilePresenter.this.addFileAction;
              if(action == null) {
                Intrinsics.throwNpe();
              }

              tracking.sendFileAdded(fileType, action, SecureShareTracking.SharedFolderAddFileOrigin.INSIDE);
            }
          }

          // positive when at least one file was rejected
          if(errorMap != null) {
            // A null errorMap leaves sizeComparison null, so the check below throws; the manager
            // must always pass a map, even an empty one.
            sizeComparison = Intrinsics.compare(errorMap.size(), 0);
          }

          if(sizeComparison == null) {
            Intrinsics.throwNpe();
          }

          // Example: a map with 2 entries, one of them SHARED_LIMIT_REACHED, compares to 1 and
          // contains that error, so the upgrade screen opens; an empty map compares to 0 and skips
          // it.
          if(sizeComparison.intValue() > 0 && errorMap.values().contains(FileProvider.AddError.SHARED_LIMIT_REACHED)) {
            SharedFolderContract.View currentView = SharedFolderAddFilePresenter.this.view;
            if(currentView != null) {
              currentView.openUpgrade();
            }
          }

        }
      });
    }

  }

  /**
   * Imports files into the stash with loading feedback, then adds the resulting items to this
   * folder; isCameraFile is only passed through to onFilesSelected.
   */
  private final void importGenericFiles(ArrayList<GenericFile> filePaths, final boolean isCameraFile) {
    SharedFolderContract.View currentView = this.view;
    if(currentView != null) {
      currentView.showLoading();
    }

    // Progress reaches the view as a percentage while the import runs; onComplete with a null item
    // list does nothing further.
    this.stashFileController.importFiles(filePaths, new FileProvider.AddCallback() {
      public void onProgress(int progress, int total, float progressPercentage) {
        SharedFolderContract.View currentView = SharedFolderAddFilePresenter.this.view;
        if(currentView != null) {
          currentView.setLoadingProgress(progressPercentage);
        }

      }

      public void onComplete(List<StashItemInfo> items, final List<GenericFile> notificationItems, Map<GenericFile, FileProvider.AddError> errorMap) {
        if(items != null) {
          // Only items the import produced are added; notificationItems is held for the final
          // onFilesSelected call.
          SharedFolderAddFilePresenter.this.addItems(items, new FileAddCallbacks.AddCallback() {
            public void onError() {
              SharedFolderContract.View currentView = SharedFolderAddFilePresenter.this.view;
              if(currentView != null) {
                // On failure the view refreshes first and then gets the import error.
                currentView.refreshDelayed();
              }

              currentView = SharedFolderAddFilePresenter.this.view;
              if(currentView != null) {
                currentView.onImportError();
              }

            }

            public void onSuccess(List<StashItemInfo> items, Map<StashItemInfo, FileProvider.AddError> errorMap) {
              Integer sizeComparison = null;
              if(items != null && SharedFolderAddFilePresenter.this.addFileAction != null) {
                Iterator<StashItemInfo> iterator = items.iterator();

                while(iterator.hasNext()) {
                  StashItemInfo item = iterator.next();
                  SecureShareTracking.SharedFolderAddFileType fileType = SharedFolderAddFilePresenter.this.getAddFileType(item);
                  SecureShareTracking.SecureShareEvents tracking = SecureShareTracking.Companion;
                  SecureShareTracking.SharedFolderAddFileAction action = SharedFolderAddFilePresenter.this.addFileAction;
                  if(action == null) {
                    Intrinsics.throwNpe();
                  }

                  tracking.sendFileAdded(fileType, action, SecureShareTracking.SharedFolderAddFileOrigin.INSIDE);
                }
              }

              // positive when at least one file was rejected
              if(errorMap != null) {
                // Same rule as in handleSelectedFiles: a null errorMap throws below, and one or
                // more entries, with SHARED_LIMIT_REACHED among them, opens the upgrade screen.
                sizeComparison = Intrinsics.compare(errorMap.size(), 0);
              }

              if(sizeComparison == null) {
                Intrinsics.throwNpe();
              }

              if(sizeComparison.intValue() > 0 && errorMap.values().contains(FileProvider.AddError.SHARED_LIMIT_REACHED)) {
                SharedFolderContract.View currentView = SharedFolderAddFilePresenter.this.view;
                if(currentView != null) {
                  currentView.openUpgrade();
                }
              }

              // Runs after the upgrade check on every successful add, so the view gets the
              // imported files even when some were rejected.
              SharedFolderContract.View currentView = SharedFolderAddFilePresenter.this.view;
              if(currentView != null) {
                currentView.onFilesSelected(notificationItems, isCameraFile);
              }

            }
          });
        }

      }
    });
  }

  private final void addItems(List<StashItemInfo> items, FileAddCallbacks.AddCallback callback) {
    // Single path by which both add flows reach the manager, always using this presenter's folder.
    this.sharedFolderManager.addItems(this.folderId, items, callback);
  }

  @Override
  public void requestCameraPermission() {
    SharedFolderContract.View currentView = this.view;
    if(currentView != null) {
      // Permission requests go through the view with a fixed request code and are dropped when no
      // view is attached.
      currentView.requestPermission(10002, PermissionHelper.PERMISSION.CAMERA);
    }

  }

  @Override
  public void requestStoragePermission() {
    SharedFolderContract.View currentView = this.view;
    if(currentView != null) {
      // Same as the camera request, with its own request code and the write-storage permission.
      currentView.requestPermission(10001, PermissionHelper.PERMISSION.WRITE_STORAGE);
    }

  }

  @Override
  public void showFiles(ArrayList<GenericFile> filePaths, boolean isCameraFile) {
    Intrinsics.checkParameterIsNotNull(filePaths, "filePaths");
    // An empty list starts nothing, so no loading indicator appears for it.
    if(filePaths.size() > 0) {
      this.importGenericFiles(filePaths, isCameraFile);
    }

  }

  public void showImportError() {
    SharedFolderContract.View currentView = this.view;
    if(currentView != null) {
      currentView.onShareError();
    }

  }

  @Override
  public void onFolderUpdated(int id) {
    int currentFolderId = this.folderId;
    // An update to this folder is reported to the view as onFolderReady with this folder's id.
    if(currentFolderId == id) {
      SharedFolderContract.View currentView = this.view;
      if(currentView != null) {
        currentView.onFolderReady(currentFolderId);
      }
    }

  }

  public void onFolderDeleted(int id) {
    // Deletion of this folder is reported to the view as onFolderGone; events for other ids are
    // ignored.
    if(this.folderId == id) {
      SharedFolderContract.View currentView = this.view;
      if(currentView != null) {
        currentView.onFolderGone();
      }
    }

  }
}
