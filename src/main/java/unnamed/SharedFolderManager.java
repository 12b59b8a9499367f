/*
 * A process-wide singleton that fronts a FileAddCallbacks repository for shared folders and tells
 * weakly held FolderChangeListener objects about folder updates and removals. Construction reads
 * the stored server public id, and if none is stored it fetches one asynchronously, so the
 * repository can stay null for a while or for good. Each repository-backed method first checks for
 * null and then either returns an empty, false or null result or reports an error through the
 * callback it was given; otherwise it delegates. Successful updateFolder and removeFolder calls
 * notify the listeners after the caller's own listener, and loadFolders also records the folder
 * count in shared preferences.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.authentication.AuthenticationController;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.server.actions.ServerRequestShare;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SharedFolderManager {
    /**
     * Set by getInstance, and cleared by the constructor's failure callback when the public id
     * fetch fails.
     */
    private static SharedFolderManager instance;
    /**
     * Null until a public id is known; every folder operation below guards on it.
     */
    private FileAddCallbacks repository;
    /**
     * Held weakly so a listener that is never removed can still be collected; collected entries
     * stay in the list and are skipped when notifying.
     */
    private ArrayList<WeakReference<FolderChangeListener>> listeners = new ArrayList<>();

    public interface FolderChangeListener {
        void onFolderUpdated(int id);

        void onFolderRemoved(int id);
    }

    /**
     * Builds from the application context, so the singleton keeps no activity or other short-lived
     * context alive.
     */
    public static SharedFolderManager getInstance(Context context) {
        if (instance == null) {
            instance = new SharedFolderManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns null when getInstance has not run yet or its public id fetch failed, and never creates the instance.
     */
    public static SharedFolderManager peekInstance() {
        return instance;
    }

    private SharedFolderManager(final Context context) {
        String currentServerVaultDirId = AuthenticationController.getInstance().getServerPublicId(context);
        // Without a stored public id, the repository is built only after it has been fetched. If
        // that fetch fails, this instance is dropped, so the next getInstance fetches it again.
        if (TextUtils.isEmpty(currentServerVaultDirId)) {
            // A Handler built without arguments binds to the calling thread's Looper, so the
            // constructor must run on a thread that has one, such as the main thread.
            final Handler handler = new Handler();
            // the repository is created on this thread once the public id has been fetched
            LoginApi.getPublicId(new LoginApi.PublicIdCallback() {
                @Override
                public void onSuccess(final String publicId) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            SharedFolderManager.this.repository = new FileAddCallbacks(context, publicId);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    // Clears the singleton only if it still points at this object, so an instance
                    // that has replaced it is left in place.
                    if (instance == SharedFolderManager.this) instance = null;
                }
            });
            return;
        }
        this.repository = new FileAddCallbacks(context, currentServerVaultDirId);
    }

    /**
     * Returns null while no repository exists; otherwise it returns whatever the repository's
     * lookup gives.
     */
    @Nullable
    public SharedFolder getFolder(int id) {
        if (this.repository == null) {
            return null;
        }
        return this.repository.getFolder(id);
    }

    /**
     * Pass a non-null listener whenever the repository may exist, since the delegated callbacks
     * call it without a check; the null check covers only the no-repository path.
     */
    public void loadFolders(final FileAddCallbacks.ListCallback listener) {
        if (this.repository == null) {
            if (listener != null) {
                listener.onError();
            }
        } else {
            this.repository.collectFolders(new FileAddCallbacks.ListCallback() {
                @Override
                public void onSuccess(List<SharedFolder> folders) {
                    // The count is stored before the caller's listener runs; for example, three
                    // folders store 3 under key_user_folders_count.
                    SharedFolderManager.this.notifyFolderAdded(StashApplication.getAppContext(), folders.size());
                    listener.onSuccess(folders);
                }

                @Override
                public void onError() {
                    listener.onError();
                }
            });
        }
    }

    /**
     * Returns a new empty list rather than null while there is no repository, so callers can
     * iterate without a check.
     */
    public List<SharedFolder> getFolders() {
        if (this.repository == null) {
            return new ArrayList<>();
        }
        return this.repository.getAllFolders();
    }

    public void importFolder(StashFolder folder, @NonNull FileAddCallbacks.ImportCallback callback) {
        if (this.repository == null) {
            callback.onError();
        } else {
            this.repository.importItems(folder, callback);
        }
    }

    /**
     * A null listener is accepted and simply skipped when there is no repository.
     */
    public void addItems(int id, List<StashItemInfo> items, FileAddCallbacks.AddCallback listener) {
        if (this.repository == null) {
            if (listener != null) {
                listener.onError();
            }
        } else {
            this.repository.addItemsWithLimit(id, items, listener);
        }
    }

    public void removeItemFromFolder(int id, String uniqueKey) {
        if (this.repository != null) {
            this.repository.removeItemFromFolder(id, uniqueKey);
        }
    }

    /**
     * The callback may be null; with no repository it is then skipped rather than called.
     */
    public void downloadFile(int id, SharedFileItem item, @Nullable FileAddCallbacks.FileCallback callback) {
        if (this.repository == null) {
            if (callback != null) {
                callback.onError();
            }
        } else {
            this.repository.downloadItem(id, item, false, callback);
        }
    }

    /**
     * The callback must be non-null, because it is called directly when no repository exists; the
     * same holds for loadPreview.
     */
    public void loadThumbnail(int id, SharedFileItem item, FileAddCallbacks.BitmapCallback callback) {
        if (this.repository == null) {
            callback.onError();
        } else {
            this.repository.loadThumbnail(id, item, callback);
        }
    }

    public void loadPreview(int id, SharedFileItem item, FileAddCallbacks.BitmapCallback callback) {
        if (this.repository == null) {
            callback.onError();
        } else {
            this.repository.loadPreview(id, item, callback);
        }
    }

    public void indexFile(String filePath, @NonNull FileAddCallbacks.IndexCallback callback) {
        if (this.repository == null) {
            callback.onError();
        } else {
            this.repository.fetchFolder(filePath, callback);
        }
    }

    /**
     * On success the caller's listener runs first, then every live FolderChangeListener gets
     * onFolderUpdated with the same id; on failure the listeners are not told.
     */
    public void updateFolder(final int id, final String destId, @NonNull final PermissionListener listener) {
        if (this.repository == null) {
            listener.onFailure();
        } else {
            this.repository.requestShare(id, destId, new PermissionListener() {
                @Override
                public void onSuccess() {
                    listener.onSuccess();
                    SharedFolderManager.this.notifyFolderUpdated(id);
                }

                @Override
                public void onFailure() {
                    listener.onFailure();
                }
            });
        }
    }

    /**
     * On success the caller's listener runs before the listeners get onFolderRemoved; a failed
     * delete notifies only the caller.
     */
    public void removeFolder(final int id, @NonNull final PermissionListener listener) {
        if (this.repository == null) {
            listener.onFailure();
        } else {
            this.repository.deleteFolder(id, new PermissionListener() {
                @Override
                public void onSuccess() {
                    listener.onSuccess();
                    SharedFolderManager.this.notifyFolderRemoved(id);
                }

                @Override
                public void onFailure() {
                    listener.onFailure();
                }
            });
        }
    }

    public void createInvite(int id, @NonNull ServerRequestShare.CreateInviteCallback callback) {
        if (this.repository == null) {
            callback.onError();
        } else {
            this.repository.requestShareInfo(id, callback);
        }
    }

    /**
     * With no repository, a non-null callback gets UNKNOWN, the only error code this layer can
     * produce itself.
     */
    public void useInvite(String inviteCode, @Nullable ServerRequestShare.UseInviteCallback callback) {
        if (this.repository == null) {
            if (callback != null) {
                callback.onError(ServerRequestShare.INVITE_ERROR_CODE.UNKNOWN);
            }
        } else {
            this.repository.inviteByEmail(inviteCode, callback);
        }
    }

    /**
     * Does nothing while there is no repository, with no error reported.
     */
    public void updateItem(StashItemInfo itemInfo) {
        if (this.repository == null) {
            return;
        }
        this.repository.removeItem(itemInfo);
    }

    public void renameFolder(int id, String newName) {
        if (this.repository == null) {
            return;
        }
        this.repository.renameFolder(id, newName);
    }

    public boolean isShared(StashItemInfo itemInfo) {
        if (this.repository == null) {
            return false;
        }
        return this.repository.isItemShared(itemInfo);
    }

    /**
     * Ready requires a repository and no sync in progress, so this is false throughout the public
     * id fetch.
     */
    public boolean isReady() {
        if (this.repository == null) {
            return false;
        }
        return !this.repository.isSyncing();
    }

    /**
     * The listener must be non-null, because the no-repository path calls onFailure on it
     * directly.
     */
    public void refreshFolders(PermissionListener permissionListener) {
        if (this.repository == null) {
            permissionListener.onFailure();
        } else {
            this.repository.sync(permissionListener);
        }
    }

    private void notifyFolderAdded(Context context, int foldersCount) {
        SharedPreferencesHelper.getInstance(context).putInt("key_user_folders_count", Integer.valueOf(foldersCount));
    }

    /**
     * Adding the same listener twice wraps it twice, so it is notified twice per event until
     * removeListener drops both entries.
     */
    public void addListener(FolderChangeListener listener) {
        WeakReference<FolderChangeListener> weakReference = new WeakReference<>(listener);
        this.listeners.add(weakReference);
    }

    public void removeListener(FolderChangeListener listener) {
        // Walks backwards, so removing an index does not shift entries that have yet to be
        // checked.
        for (int x = this.listeners.size() - 1; x >= 0; x--) {
            if (this.listeners.get(x).get() == listener) {
                this.listeners.remove(x);
            }
        }
    }

    private void notifyFolderUpdated(int id) {
        // Entries whose listener has been collected are skipped here but stay in the list.
        for (WeakReference<FolderChangeListener> weakReference : this.listeners) {
            if (weakReference.get() != null) {
                weakReference.get().onFolderUpdated(id);
            }
        }
    }

    private void notifyFolderRemoved(int id) {
        for (WeakReference<FolderChangeListener> weakReference : this.listeners) {
            if (weakReference.get() != null) {
                weakReference.get().onFolderRemoved(id);
            }
        }
    }
}
