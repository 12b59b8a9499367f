/*
 * Caches shared-folder files under cacheDir/shared_folders/<folderId>/<ownerId>/<name>. Writers
 * and deleters canonicalise each level and refuse any path that does not lie under its parent,
 * using isInside. hasCachedFile and getFile build the same paths without that check.
 * cleanUnusedFiles removes files in each entry directory whose names no longer match a known file
 * or thumbnail.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SharedFolderStorage {

	private final Context context;

	public SharedFolderStorage(Context context) {
		this.context = context;
	}

	/**
	 * A full file counts as cached only if its thumbnail is also present. A zero-length file
	 * counts as absent.
	 */
	public boolean hasCachedFile(SharedFolder folder, SharedFileItem item, boolean isThumbnail) {
		File folders = new File(this.context.getCacheDir(), "shared_folders");
		File sharedFolder = new File(folders, String.valueOf(folder.getId()));
		File userFolder = new File(sharedFolder, item.getOwnerId());

		if (isThumbnail) {
			File file = new File(userFolder, item.getThumbnail());
			return file.exists() && file.length() > 0;
		} else {
			File thumbnailFile = new File(userFolder, item.getThumbnail());
			if (thumbnailFile.exists() && thumbnailFile.length() > 0) {
				File file = new File(userFolder, item.getFileName());

				return file.exists() && file.length() > 0;
			}
			return false;
		}
	}

	public void saveFile(SharedFolder folder, SharedFileItem item, Pair<String, byte[]> pair) throws IOException {
		File folders = new File(this.context.getCacheDir(), "shared_folders");
		folders.mkdirs();

		File sharedFolder = new File(folders, String.valueOf(folder.getId()));
		File userFolder = new File(sharedFolder, item.getOwnerId());
		// The file name comes from pair.first, not from item.getFileName(); pair.second holds the
		// bytes.
		File file = new File(userFolder, pair.first);
		// Each level must lie strictly below the one above it after canonicalisation. For example,
		// an owner id of "." resolves to the folder itself and is rejected, as is a name with
		// "..". Either way nothing is created.
		if (!isInside(folders, sharedFolder) || !isInside(sharedFolder, userFolder) || !isInside(userFolder, file)) {
			throw new IOException("Invalid shared file path");
		}

		sharedFolder.mkdirs();
		userFolder.mkdirs();

		if (!file.exists()) {
			file.createNewFile();
		}

		FileOutputStream out = null;
		try {
			// Opened without append, so any existing content is replaced.
			out = new FileOutputStream(file);
			out.write(pair.second);

			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	public void appendFile(SharedFolder folder, SharedFileItem item, byte[] data) throws IOException {
		File folders = new File(this.context.getCacheDir(), "shared_folders");
		folders.mkdirs();

		File sharedFolder = new File(folders, String.valueOf(folder.getId()));
		File userFolder = new File(sharedFolder, item.getOwnerId());
		File file = new File(userFolder, item.getFileName());
		if (!isInside(folders, sharedFolder) || !isInside(sharedFolder, userFolder) || !isInside(userFolder, file)) {
			throw new IOException("Invalid shared file path");
		}

		sharedFolder.mkdirs();
		userFolder.mkdirs();

		if (!file.exists()) {
			file.createNewFile();
		}

		FileOutputStream out = null;
		try {
			// Append mode, so successive calls concatenate their chunks in call order onto
			// item.getFileName().
			out = new FileOutputStream(file, true);
			out.write(data);

			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Builds the path without any containment check or existence test.
	 */
	public File getFile(SharedFolder folder, SharedFileItem item, boolean isThumbnail) {
		File folders = new File(this.context.getCacheDir(), "shared_folders");
		File sharedFolder = new File(folders, String.valueOf(folder.getId()));
		File userFolder = new File(sharedFolder, item.getOwnerId());

		if (isThumbnail) {
			return new File(userFolder, item.getThumbnail());
		}

		return new File(userFolder, item.getFileName());
	}

	public void deleteFolder(SharedFolder folder) {
		File folders = new File(this.context.getCacheDir(), "shared_folders");
		File sharedFolder = new File(folders, String.valueOf(folder.getId()));
		if (!isInside(folders, sharedFolder)) {
			return;
		}
		// File.delete removes a directory only when it is empty. Its result is ignored here.
		sharedFolder.delete();
	}

	public void deleteEntryFiles(SharedFolder folder, String entryId) {
		File folders = new File(this.context.getCacheDir(), "shared_folders");
		File sharedFolder = new File(folders, String.valueOf(folder.getId()));
		// The entry id is used as the owner-level directory name.
		File userFolder = new File(sharedFolder, entryId);
		if (!isInside(folders, sharedFolder) || !isInside(sharedFolder, userFolder)) {
			return;
		}

		Map<String, SharedFileItem> items = folder.getFilesOf(entryId);
		for (String key : items.keySet()) {
			SharedFileItem item = items.get(key);
			if (item == null) {
				continue;
			}

			File thumbFile = new File(userFolder, item.getThumbnail());
			// Each name is checked again, so a thumbnail or file name that escapes the entry
			// directory is left untouched.
			if (isInside(userFolder, thumbFile)) {
				thumbFile.delete();
			}

			File filFile = new File(userFolder, item.getFileName());
			if (isInside(userFolder, filFile)) {
				filFile.delete();
			}
		}
	}

	public void deleteFiles(SharedFolder folder, SharedFileItem item) {
		File folders = new File(this.context.getCacheDir(), "shared_folders");
		File sharedFolder = new File(folders, String.valueOf(folder.getId()));
		File userFolder = new File(sharedFolder, item.getOwnerId());
		if (!isInside(folders, sharedFolder) || !isInside(sharedFolder, userFolder)) {
			return;
		}

		// Empty names are skipped because new File(userFolder, "") would resolve to userFolder
		// itself.
		if (!TextUtils.isEmpty(item.getThumbnail())) {
			File thumbFile = new File(userFolder, item.getThumbnail());
			if (isInside(userFolder, thumbFile)) {
				thumbFile.delete();
			}
		}

		if (!TextUtils.isEmpty(item.getFileName())) {
			File filFile = new File(userFolder, item.getFileName());
			if (isInside(userFolder, filFile)) {
				filFile.delete();
			}
		}
	}

	/**
	 * The separator appended to parentPath keeps "/c/12" from counting as inside "/c/1". A path
	 * equal to its parent is not inside it. A canonicalisation IOException counts as outside.
	 */
	private static boolean isInside(File parent, File child) {
		try {
			String parentPath = parent.getCanonicalPath();
			String childPath = child.getCanonicalPath();
			return childPath.startsWith(parentPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void cleanUnusedFiles(List<SharedFolder> folders) {
		File folder = new File(this.context.getCacheDir(), "shared_folders");

		Set<String> matchingFiles = new HashSet<>();

		for (SharedFolder sharedFolder : folders) {
			File sharedFolderFile = new File(folder, String.valueOf(sharedFolder.getId()));
			if (!isInside(folder, sharedFolderFile)) {
				continue;
			}

			for (String entryId : sharedFolder.getEntryIds()) {

				File entryFile = new File(sharedFolderFile, entryId);
				// Entries with no directory on disk, or whose id escapes the folder, are skipped.
				if (!entryFile.exists() || !isInside(sharedFolderFile, entryFile)) {
					continue;
				}

				// The set is reset for each entry, so a name protects files only in its own entry
				// directory.
				matchingFiles.clear();

				// Add all the matching files
				Map<String, SharedFileItem> items = sharedFolder.getFilesOf(entryId);
				for (String key : items.keySet()) {
					SharedFileItem item = items.get(key);
					if (item == null) {
						continue;
					}

					matchingFiles.add(item.getFileName());

					// Thumbnails are kept alongside full files.
					matchingFiles.add(item.getThumbnail());
				}

				// Do the cleanup

				File[] filesOnDisk = entryFile.listFiles();
				if (filesOnDisk != null && filesOnDisk.length > 0) {
					for (File file : filesOnDisk) {
						// Any other file is deleted. A subdirectory is removed only if it is
						// empty.
						if (!matchingFiles.contains(file.getName())) {
							file.delete();
						}
					}
				}
			}
		}
	}

}
