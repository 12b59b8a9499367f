/*
 * Encrypts device files into the stash and keeps the map repository in step with them, under
 * provider type LOCAL. addItem and restoreOrDelete do their work on a background thread through
 * ThreadHelper.runInBackground and report progress and completion on the main thread through
 * ThreadHelper.runInMain. loadItem, loadMap, deleteDeviceFiles and addItems run on the caller's
 * thread. File contents, thumbnails, parts and directories go through the FileEncryptor from
 * getFileEncryptor, while item records go through getMapRepository.
 */
package com.velvitra.stash.fileprovider;

import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import com.velvitra.stash.StashApplication;
import com.velvitra.stash.cloud.utils.ProviderType;
import com.velvitra.stash.data.StashItemInfo;
import com.velvitra.stash.encrypt.FileEncryptor;
import com.velvitra.stash.gallery.content.GalleryContentCache;
import com.velvitra.stash.gallery.core.GenericFile;
import com.velvitra.stash.gallery.core.GenericSDCardFile;
import com.velvitra.stash.util.ThreadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import unnamed.FileChooserIntents;
import unnamed.ErrorReporter;
import unnamed.FileHelper;

public class LocalFileProvider extends FileProvider
{
  public LocalFileProvider()
  {
    super("", ProviderType.LOCAL);
  }

  /**
   * For each non-document item whose thumbnail is unnamed or missing on disk, decrypts the item
   * into a temp file and encrypts a new thumbnail from it; each item is then reported through
   * onSuccess. An exception calls onError and returns at once, so later items in the array get no
   * callback.
   */
  void loadItem(GetItemCallback callback, boolean firstTry, StashItemInfo... items)
  {
    StashItemInfo item;
    FileEncryptor encryptor = getFileEncryptor();
    for (StashItemInfo stashItemInfo : items)
    {
      FileEncryptor.FILE_TYPE fileType = stashItemInfo.getFileType();
      if (fileType != FileEncryptor.FILE_TYPE.DOCUMENT)
      {
        File thumb = null;
        // A null or empty thumb name leaves thumb null, which forces regeneration below.
        if (!TextUtils.isEmpty(stashItemInfo.getThumbName()))
        {
          File folder = getFileEncryptor().getStorageHelper().getDirectory(stashItemInfo);
          thumb = new File(folder, stashItemInfo.getThumbName());
        }

        File temp = null;
        // Regenerate the thumbnail when it is missing
        if (thumb == null || !thumb.exists())
        {
          try
          {
            temp = FileHelper.createTempStmFile();
            // Only a SUCCESS result leads to a new thumbnail; any other result still falls through
            // to onSuccess for this item.
            boolean success = encryptor.decryptFile(stashItemInfo, false, temp) == FileEncryptor.DECRYPT_RESULT.SUCCESS;
            if (success)
            {
              encryptor.encryptThumbnail(fileType, stashItemInfo, temp);
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
            callback.onError(e);
            return;
          }
          finally
          {
            // The finally block removes the decrypted temp copy on success, on failure and on the
            // early return alike.
            if (temp != null && temp.exists())
            {
              temp.delete();
            }
          }
        }
      }

      item = stashItemInfo;
      callback.onSuccess(item);
    }
  }

  /**
   * Encrypts each device file, records it in the map repository, and reports progress per file and
   * one onComplete at the end. stashedItems and originFiles are filled together, so index k of
   * each refers to the same file; errors maps each failed file to its AddError.
   */
  public void addItem(AddCallback callback, GenericFile... items)
  {
    ThreadHelper.runInBackground(() -> {

      List<StashItemInfo> stashedItems = new ArrayList<>();
      List<GenericFile> originFiles = new ArrayList<>();
      Map<GenericFile, AddError> errors = new HashMap<>();

      FileEncryptor encryptor = getFileEncryptor();
      for (int i = 0; i < items.length; i++)
      {
        GenericFile file = items[i];
        String fileName = file.getName();
        // Files with an empty name are skipped with no error entry and no progress update, so
        // reported progress can jump.
        if (!TextUtils.isEmpty(fileName))
        {
          boolean success = true;
          StashItemInfo stashItemInfo;
          FileEncryptor.FILE_TYPE fileType;
          // The extension is the text after the last dot: "a.JPG" gives "JPG", looked up as "jpg",
          // while "photo" gives "photo" and "." splits to an empty array, hence the length check.
          String[] split = fileName.split("\\.");
          String extension = (split.length > 0) ? split[split.length - 1] : "";
          String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
          fileType = FileChooserIntents.guessFileType(extension, mimeType);
          try
          {
            stashItemInfo = encryptor.encryptFile(file, true, fileType, getProviderType());
            if (stashItemInfo == null)
            {
              // A null result skips the file with no error entry and no progress update.
              continue;
            }
          }
          catch (Exception e)
          {
            errors.put(file, AddError.ENCRYPTION_FAILED);
            e.printStackTrace();
            // Progress is the share of files handled so far: with 4 items, index 1 gives (2 / 4) *
            // 100 = 50.
            publishAddProgress(callback, i, items.length, (int) (((float) (i + 1) / items.length) * 100));
            continue;
          }
          if (stashItemInfo.getFileType() != FileEncryptor.FILE_TYPE.DOCUMENT)
          {
            // The thumbnail is cached before the repository write, so it stays cached even if that
            // write fails.
            GalleryContentCache.putBytes(stashItemInfo, GalleryContentCache.IMAGE_QUALITY.THUMBNAIL, encryptor.getThumbnail(stashItemInfo));
          }
          try
          {
            getMapRepository().put(stashItemInfo, true);
          }
          catch (Exception e)
          {
            e.printStackTrace();
            // A repository failure leaves the item out of both result lists even though it was
            // already encrypted.
            errors.put(file, AddError.REPOSITORY_ERROR);
            success = false;
          }
          if (success)
          {
            stashedItems.add(stashItemInfo);
            originFiles.add(file);
          }
          publishAddProgress(callback, i, items.length, (int) (((float) (i + 1) / items.length) * 100));
        }
      }

      // With a null callback the work still runs; only the notifications are dropped.
      if (callback != null)
      {
        ThreadHelper.runInMain(() -> callback.onComplete(stashedItems, originFiles, errors));
      }
    });
  }

  private void publishAddProgress(AddCallback callback, int currentStep, int total, int progress)
  {
    if (callback != null)
    {
      ThreadHelper.runInMain(() -> callback.onProgress(currentStep, total, progress));
    }
  }

  void deleteDeviceFiles(List<GenericFile> files)
  {
    for (GenericFile file : files)
    {
      deleteFile(file);
    }
  }

  /**
   * Deletes the original device file, then passes its path and guessed file type to
   * FileHelper.deleteOrScanFile. Empty names are ignored, and exceptions are reported through
   * ErrorReporter instead of thrown, so one failure does not stop deleteDeviceFiles.
   */
  private void deleteFile(GenericFile originFile)
  {
    FileEncryptor.FILE_TYPE fileType;
    String fileName = originFile.getName();
    if (TextUtils.isEmpty(fileName))
    {
      return;
    }
    // Same extension and type derivation as in addItem.
    String[] split = fileName.split("\\.");
    String extension = (split.length > 0) ? split[split.length - 1] : "";
    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    fileType = FileChooserIntents.guessFileType(extension, mimeType);
    try
    {
      originFile.delete();
      FileHelper.deleteOrScanFile(
        StashApplication.getAppContext(),
        originFile.getAbsolutePath(),
        1,
        fileType);
    }
    catch (Exception e)
    {
      ErrorReporter.log("Error while deleting original file");
      ErrorReporter.report(e);
    }
  }

  @Override
  public void deleteItem(DeleteRestoreCallback callback, StashItemInfo... items)
  {
    restoreOrDelete(callback, false, items);
  }

  @Override
  public void restoreItem(DeleteRestoreCallback callback, StashItemInfo... items)
  {
    restoreOrDelete(callback, true, items);
  }

  /**
   * Runs deleteItem for each item on a background thread; SUCCESS puts the item in result, any
   * other result is mapped by DeleteRestoreError.fromDecryptResult into errorMap, and one
   * onComplete follows on the main thread.
   */
  private void restoreOrDelete(DeleteRestoreCallback callback, boolean isRestore, StashItemInfo... items)
  {
    ThreadHelper.runInBackground(() -> {
      List<StashItemInfo> result = new ArrayList<>();
      Map<StashItemInfo, DeleteRestoreError> errorMap = new HashMap<>();
      for (StashItemInfo item : items)
      {
        FileEncryptor.DECRYPT_RESULT decryptResult = deleteItem(item, isRestore);
        if (decryptResult != FileEncryptor.DECRYPT_RESULT.SUCCESS)
        {
          errorMap.put(item, DeleteRestoreError.fromDecryptResult(decryptResult));
        }
        else
        {
          result.add(item);
        }
      }
      if (callback != null)
      {
        ThreadHelper.runInMain(() -> callback.onComplete(result, errorMap));
      }
    });
  }

  @Override
  public void loadMap(LoadMapCallback callback)
  {
    // Refreshing first makes the items and map info below reflect the repository's latest state.
    getMapRepository().refresh();

    List<StashItemInfo> stashItemInfos = new ArrayList<>();

    // Items are read only when the external data path exists; otherwise onLoaded gets an empty
    // list.
    if (new File(StashApplication.getExternalDataPath()).exists())
    {
      try
      {
        stashItemInfos.addAll(getMapRepository().getItems());
      }
      catch (Exception e)
      {
        e.printStackTrace();
        // After onError, onLoaded still runs with whatever was collected, so a caller can receive
        // both callbacks.
        callback.onError(e);
      }
    }
    callback.onLoaded(stashItemInfos, getMapRepository().getMapInfo());
  }

  @Override
  public boolean contains(StashItemInfo stashItemInfo, boolean onlyDeletedItem)
  {
    try
    {
      return getMapRepository().contains(stashItemInfo);
    }
    catch (Exception e)
    {
      // Any repository exception counts as not contained.
      return false;
    }
  }

  /**
   * Restore decrypts the item and removes its map entry only on SUCCESS, returning any other
   * result unchanged. Delete removes the item's encrypted parts from its directory, then its SD
   * card copy. Exceptions on either path are reported and returned as EXCEPTION.
   */
  private FileEncryptor.DECRYPT_RESULT deleteItem(StashItemInfo stashItemInfo, boolean restore)
  {
    FileEncryptor encryptor = getFileEncryptor();
    try
    {
      if (restore)
      {
        FileEncryptor.DECRYPT_RESULT decryptResult = encryptor.decryptFile(stashItemInfo, true, null);
        if (decryptResult == FileEncryptor.DECRYPT_RESULT.SUCCESS)
        {
          getMapRepository().remove(stashItemInfo, true);
        }
        else
        {
          return decryptResult;
        }
      }
      else
      {
        File folder = encryptor.getStorageHelper().getDirectory(stashItemInfo);
        encryptor.deleteParts(stashItemInfo, stashItemInfo.getParts(), folder);
        try
        {
          // A failure here is swallowed, so the delete still returns SUCCESS.
          GenericSDCardFile.deleteFile(stashItemInfo);
        }
        catch (Exception e)
        {

        }
      }
    }
    catch (JSONException e)
    {
      ErrorReporter.report(e);
      return FileEncryptor.DECRYPT_RESULT.EXCEPTION;
    }
    catch (Exception e)
    {
      ErrorReporter.report(e);
      return FileEncryptor.DECRYPT_RESULT.EXCEPTION;
    }
    return FileEncryptor.DECRYPT_RESULT.SUCCESS;
  }

  /**
   * Copies each item, marks the copy LOCAL and puts it in the repository; a failing item is
   * printed and skipped. One saveMap call follows the loop for all items.
   */
  public void addItems(StashItemInfo[] items)
  {
    for (StashItemInfo stashItemInfo : items)
    {
      try
      {
        StashItemInfo cloned = new StashItemInfo(stashItemInfo);
        cloned.setProviderType(ProviderType.LOCAL);
        getMapRepository().put(cloned, false);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    saveMap();
  }

  /**
   * Returns null when no item matches the key, otherwise the pairs produced by decryptParts.
   */
  List<Pair<String, byte[]>> getStashItemDecryptedParts(String key)
  {
    StashItemInfo stashItemInfo = getStashItemByKey(key);
    return stashItemInfo == null ? null : getFileEncryptor().decryptParts(stashItemInfo);
  }

  /**
   * Returns null when no item matches the key, otherwise the thumbnail pair from the encryptor.
   */
  Pair<String, byte[]> getStashItemDecryptedThumb(String key)
  {
    StashItemInfo stashItemInfo = getStashItemByKey(key);
    return stashItemInfo == null ? null : getFileEncryptor().getThumbnailPair(stashItemInfo);
  }
}
