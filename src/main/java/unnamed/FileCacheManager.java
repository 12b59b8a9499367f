/*
 * Keeps a file cache in the app's external cache directory and serves download and delete requests
 * on one background thread. enqueueDownload and enqueueDelete add tasks to two lists under the
 * singleton's lock and start the worker when none is running. The worker takes tasks in arrival
 * order and answers a download from cached files when they all exist. Otherwise it asks the item's
 * cloud provider to download into the cache and reports through the task's callback. Thumbnails
 * live in a thumbnails subfolder and content parts in the cache root, and restoreFromCache moves a
 * complete cached item to another directory.
 */
package unnamed;

import android.content.Context;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.fileprovider.CloudFileProvider;
import com.velvitra.stash.fileprovider.StashFileController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class FileCacheManager {

	/**
	 * One queued download request. thumbOnly chooses between the thumbnail in the thumbnails
	 * folder and the content parts in the cache root; callback may be null, and then results are
	 * dropped.
	 */
	static class DownloadTask {
		private StashItemInfo item;
		private boolean thumbOnly;
		private StashFileController.ItemCallback callback;
		
		public DownloadTask (StashItemInfo item, boolean thumbOnly, StashFileController.ItemCallback cb) {
			this.item = item;
			this.thumbOnly = thumbOnly;
			this.callback = cb;
		}
	}

	/**
	 * One queued request to remove the cached thumbnail and content parts of every listed item.
	 */
	static class DeleteTask {
	    private final List<StashItemInfo> items;

	    public DeleteTask(List<StashItemInfo> items) {
	        this.items = items;
        }
    }

	/**
	 * Both queues are shared with the worker thread and guarded by this instance's lock.
	 */
	private final List<DownloadTask> downloadQueue = new ArrayList<>();

	private final List<DeleteTask> deleteQueue = new ArrayList<>();

	/**
	 * Single instance behind the static enqueue methods, so every caller shares the same queues
	 * and worker.
	 */
	private static final FileCacheManager instance = new FileCacheManager();
	/**
	 * True from thread start until the worker finds both queues empty on its last tick. It is read
	 * and written only under this instance's lock, because startWorker is reached only from the
	 * synchronized add methods.
	 */
	private boolean running = false;
	private Thread worker;
	
	private synchronized void addDownloadTask (DownloadTask task) {
		downloadQueue.add(task);
		startWorker();
	}

	private synchronized void addDeleteTask (DeleteTask task){
	    deleteQueue.add(task);
	    startWorker();
    }

	private synchronized boolean hasPendingTasks () {
		return downloadQueue.size() > 0 || deleteQueue.size() > 0;
	}

	private synchronized DownloadTask pollDownloadTask () {
		return downloadQueue.size() > 0 ? downloadQueue.remove(0) : null;
	}

	private synchronized DeleteTask pollDeleteTask () {
		return deleteQueue.size() > 0 ? deleteQueue.remove(0) : null;
	}
	
	/**
	 * Must run with this instance's lock held, as both callers do. A new thread starts only when
	 * no worker is marked running, so a task added while one runs is picked up by that worker's
	 * loop.
	 */
	private void startWorker () {
		if (worker != null && running == true) return; //already running
		
		worker = new Thread (new Runnable () {
			
			@Override
			public void run() {
				
				Context appContext = StashApplication.getAppContext();
				
				// The worker makes at least five outer passes, and each pass drains both queues
				// and then sleeps 200 ms. It therefore stays about one second before it can exit,
				// and tasks arriving in that time need no new thread.
				int ticks = 5;
				
				while (ticks > 0) {
					
					try {
						// Each inner round takes at most one download task and one delete task, so
						// the two queues are served alternately until both are empty.
						while (hasPendingTasks()) {
                            DownloadTask task = pollDownloadTask();
                            if (task != null) {

                                // A thumbnail request checks its single thumb name in the
                                // thumbnails folder; a content request checks every part name in
                                // the cache root.
                                if (task.thumbOnly) {

                                    // Check thumb
                                    if (allCachedFilesExist(true, task.item.getThumbName())) {
                                        if (task.callback != null) {
                                            task.callback.onSuccess(copyWithThumbPath(task.item, true));
                                        }
                                    } else if (CloudManager.getInstance(appContext).findProviderById(task.item.getProviderData()) == null) {
                                        if (task.callback != null) task.callback.onError(new Exception("No cloud provider"));
                                    } else {
                                        // The provider is looked up a second time here. The result
                                        // reaches the callback only through onComplete, so when it
                                        // fires depends on the provider; an item listed in failed
                                        // is reported as an error.
                                        CloudManager.getInstance(appContext)
                                            .findProviderById(task.item.getProviderData())
                                            .downloadFile(new CloudFileProvider.BatchDownloadCallback() {
                                            @Override
                                            public void onComplete(List<StashItemInfo> successful, Map<StashItemInfo, CloudFileProvider.DownloadError> failed) {
                                                if (task.callback != null) {
                                                    // A failed download is reported as an error, not
                                                    // as a path to a file that is not there.
                                                    if (failed != null && failed.containsKey(task.item)) task.callback.onError(new Exception("Download failed: " + failed.get(task.item)));
                                                    else task.callback.onSuccess(copyWithThumbPath(task.item, true));
                                                }
                                            }

                                            @Override
                                            public void onProgress(int index, int count, float percentage) {
                                            }
                                        }, resolveCacheDir(true), true, task.item);
                                    }
                                } else {

                                    // Check content
                                    if (allCachedFilesExist(false, task.item.getPartsAsString())) {
                                        if (task.callback != null) {
                                            task.callback.onSuccess(copyWithThumbPath(task.item, false));
                                        }
                                    } else if (CloudManager.getInstance(appContext).findProviderById(task.item.getProviderData()) == null) {
                                        if (task.callback != null) task.callback.onError(new Exception("No cloud provider"));
                                    } else {
                                        // Same flow as the thumbnail branch, but the content parts
                                        // are downloaded into the cache root, and on success the
                                        // reported copy keeps its original thumb path.
                                        CloudManager.getInstance(appContext)
                                            .findProviderById(task.item.getProviderData())
                                            .downloadFile(new CloudFileProvider.BatchDownloadCallback() {
                                            @Override
                                            public void onComplete(List<StashItemInfo> successful, Map<StashItemInfo, CloudFileProvider.DownloadError> failed) {
                                                if (task.callback != null) {
                                                    if (failed != null && failed.containsKey(task.item)) task.callback.onError(new Exception("Download failed: " + failed.get(task.item)));
                                                    else task.callback.onSuccess(copyWithThumbPath(task.item, false));
                                                }

                                            }

                                            @Override
                                            public void onProgress(int index, int count, float percentage) {

                                            }
                                        }, resolveCacheDir(false), false, task.item);
                                    }
                                }
                            }

							// A delete task is taken after any download task of the same round,
							// and it removes both the parts and the thumbnail of each listed item.
							DeleteTask deleteTask = pollDeleteTask();
							if (deleteTask != null){
							    File cacheDirectory = resolveCacheDir(false);
							    for (StashItemInfo item : deleteTask.items) {
                                    deleteCachedFiles(item, cacheDirectory);
                                }
                            }
						}

						//no more tasks, wait a bit
						Thread.sleep(200);

					} catch (Exception ex) {
						// An exception ends the current drain, but tasks still queued are taken on
						// the next pass. The task that threw was already polled, so it is not
						// retried.
						ex.printStackTrace();
					}
					
					// Counting down and clearing running share the lock with the add methods. A
					// task added just before exit then finds running still true and is drained on
					// one extra pass, because ticks is set back to 1. If it arrives after running
					// becomes false, it starts a new thread.
					synchronized (FileCacheManager.this) {
						ticks--;
						if (ticks == 0) {
							if (hasPendingTasks()) {
								ticks = 1;
							} else {
								// Cleared under the lock only after all ticks run out and both queues
								// are empty; startWorker reads this flag to decide whether to start a new thread.
								running = false;
							}
						}
					}
				}
				
			}
		});
		
		// Set before start() and under the caller's lock, so a second add cannot start a duplicate
		// thread.
		running = true;
		worker.start();
	}

    /**
     * Parts are deleted from the given directory and the thumb from the thumbnails-folder path set
     * by copyWithThumbPath; File.delete results are not checked. A JSONException while reading the
     * part names also skips the thumbnail deletion.
     */
    private void deleteCachedFiles(StashItemInfo item, File cacheDirectory){
        StashItemInfo copy = copyWithThumbPath(item, true);

        try {
            for (String filename : copy.getPartsAsString()) {
                new File(cacheDirectory, filename).delete();
            }
            new File(copy.getPathThumb()).delete();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Returns a copy marked as served from cache. With thumb true, its thumb path points into the
	 * thumbnails folder; otherwise the copied thumb path stays as it was. The setters act on the
	 * copy.
	 */
	private static StashItemInfo copyWithThumbPath (StashItemInfo item, boolean thumb) {
		StashItemInfo response = new StashItemInfo(item);
		response.setFromCache(true);
		if (thumb) {
            String thumbName = response.getThumbName();
            response.setPathThumb(new File(resolveCacheDir(true), thumbName).getAbsolutePath());
        }

		return response;
	}
	
	/**
	 * Thumbnails go in a thumbnails subfolder of the external cache directory, created on first
	 * use; content parts use the cache root itself.
	 */
	private static File resolveCacheDir (boolean thumbDirectory) {
		File parent = StashApplication.getAppContext().getExternalCacheDir();
		
		if (thumbDirectory) {
			final File thumb = new File (parent, "thumbnails");
			if (!thumb.exists()) {
				thumb.mkdirs();
			}
			return thumb;
		}
		return parent;
	}
	
	/**
	 * Returns false at the first missing name and true when no names are given. Example: an item
	 * with zero parts passes the content check and is reported as cached.
	 */
	private boolean allCachedFilesExist (boolean thumbnail, String ... fileNames) {
		File dir = resolveCacheDir(thumbnail);
		for (String name : fileNames) {
			if (!new File (dir, name).exists()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Moves the files requested from the cache to the destination directory, if available
	 * @return true if all files were moved
	 */
	public static boolean restoreFromCache (final StashItemInfo info, final File destinationDir) {
        // Succeeds only when every needed file is present and non-empty: the thumbnail for any
        // type except DOCUMENT, plus at least one content part. Files are then moved with
        // renameTo, thumbnail first and then the parts in name order. A failed move returns false
        // at once and leaves already moved files at the destination; any exception also gives
        // false.
        try {
            File directory = resolveCacheDir(false);
            File thumbnail = null;
            if (info.getFileType() != FileEncryptor.FILE_TYPE.DOCUMENT) {
                // thumbnail stays null for DOCUMENT items, and both later uses are guarded by the
                // same type check.
                thumbnail = new File(resolveCacheDir(true), info.getThumbName());
            }

            if (info.getFileType() != FileEncryptor.FILE_TYPE.DOCUMENT && (!thumbnail.exists() || thumbnail.length() == 0)) {
                return false;
            }

            String[] names;
            List<File> files = new ArrayList<>();
            try {
                names = info.getPartsAsString();
                for (String filename : names) {
                    File f = new File(directory, filename);
                    if (!f.exists() || f.length() == 0) {
                        return false;
                    }
                    files.add(f);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            if (files.size() == 0) return false; //no parts to restore

            //if reached here, all thumb and parts exist in the cache
            if (info.getFileType()  != FileEncryptor.FILE_TYPE.DOCUMENT) {
                // A failed move returns false.
                if (!thumbnail.renameTo(new File(destinationDir, info.getThumbName()))) return false;
            }

            for (int i = 0;  i < files.size(); i++) {
                // files and names share indexes because files was filled from names in order, and
                // a skipped name would have returned early.
                File destination = new File (destinationDir, names[i]);
                if (!files.get(i).renameTo(destination)) return false;
            }


            return true;
        } catch (Exception e) {
            return false;
        }
	}

	public static File getCacheDirectory() {
        return resolveCacheDir(false);
    }
	
	/**
	 * Adds the request and starts the worker if needed. The callback runs on the worker thread for
	 * cached items and from the provider's onComplete for downloaded ones.
	 */
	public static void enqueueDownload (StashItemInfo item, boolean thumbnailOnly, StashFileController.ItemCallback callback) {
		instance.addDownloadTask(new DownloadTask(item, thumbnailOnly, callback));
	}

	/**
	 * The list is stored as given and read later on the worker thread.
	 */
	public static void enqueueDelete(List<StashItemInfo> items) {
        instance.addDeleteTask(new DeleteTask(items));
    }
}
