/*
 * Turns an incoming share intent into GenericFile entries, or counts how many items it carries,
 * using the stream extra. getSharedFiles routes a single send to readSingleFile and a multiple
 * send to readMultipleFiles, and each converts URIs through FileHelper.uriToGenericFile with the
 * intent's flags. Both readers overwrite the stream extra after reading, so later counts and reads
 * of the same intent see the replaced value.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.velvitra.stash.encrypt.FileEncryptor.FILE_TYPE;
import com.velvitra.stash.gallery.core.GenericFile;

import java.util.ArrayList;
import java.util.Iterator;

public final class IntentFileReader {

  private final Context context;

  public IntentFileReader(Context context) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    this.context = context;
  }

  public final ArrayList<GenericFile> getSharedFiles(Intent intent) {
    ArrayList<GenericFile> files = new ArrayList();
    if (intent == null) {
      return files;
    }

    String action = intent.getAction();
    String type = intent.getType();

    // Without a MIME type nothing is read, whatever the action.
    if (type != null) {
      if (Intrinsics.areEqual("android.intent.action.SEND", action)) {
        // The prefix test is case-sensitive: "image/png" gives PHOTO, "video/mp4" gives VIDEO, and
        // "application/pdf" or "Image/png" gives DOCUMENT.
        FILE_TYPE fileType = StringsKt.startsWith(type, "image/", false)
            ? FILE_TYPE.PHOTO : StringsKt.startsWith(type, "video/", false)
            ? FILE_TYPE.VIDEO : FILE_TYPE.DOCUMENT;
        files = readSingleFile(intent, fileType);
      } else if (Intrinsics.areEqual("android.intent.action.SEND_MULTIPLE", action)) {
        files = readMultipleFiles(intent);
      }
    }
    return files;
  }

  public final int getSharedItemCount(Intent intent) {
    String action = intent != null ? intent.getAction() : null;
    String type = intent != null ? intent.getType() : null;

    if (type != null && action != null) {
      // Each hash case is confirmed with equals, so only the exact action strings reach
      // countStreamItems, and both actions are counted the same way.
      switch (action.hashCode()) {
        case -58484670:
          if (action.equals("android.intent.action.SEND_MULTIPLE")) {
            return countStreamItems(intent);
          }
          break;
        case -1173264947:
          if (action.equals("android.intent.action.SEND")) {
            return countStreamItems(intent);
          }
          break;
      }
    }
    return 0;
  }

  private final int countStreamItems(Intent intent) {
    Uri streamUri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
    // A single URI with a non-empty path counts as 1; otherwise the size of the URI list extra is
    // used, and 0 when there is neither.
    if (!(streamUri == null || streamUri.getPath() == null)) {
      String path = streamUri.getPath();
      if (path == null) {
        Intrinsics.throwNpe();
      }
      if (path.length() != 0) {
        return 1;
      }
    }

    ArrayList streamUris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
    if (streamUris != null) {
      return streamUris.size();
    }
    return 0;
  }

  private final ArrayList<GenericFile> readSingleFile(Intent intent, FILE_TYPE type2) {
    Uri streamUri = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
    ArrayList<GenericFile> genericFiles = new ArrayList();
    if (streamUri == null || streamUri.getPath() == null || streamUri.getPath().length() == 0) {
      return genericFiles;
    }

    // uriToGenericFile may return null, in which case the list stays empty but the extra is still
    // overwritten below.
    GenericFile file = FileHelper.uriToGenericFile(this.context, streamUri, type2, intent.getFlags());
    if (file != null) {
      genericFiles.add(file);
    }
    intent.putExtra("android.intent.extra.STREAM", (Parcelable) Uri.parse(""));

    return genericFiles;
  }

  private final ArrayList<GenericFile> readMultipleFiles(Intent intent) {
    ArrayList streamUris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
    ArrayList<GenericFile> genericFiles = new ArrayList();

    if (streamUris != null) {
      Iterator uriIterator = ((ArrayList<Uri>) streamUris).iterator();
      while (uriIterator.hasNext()) {
        Uri uri = (Uri) uriIterator.next();
        // Every URI is tagged FOLDER regardless of the intent's MIME type, and null results are
        // skipped.
        GenericFile file = FileHelper.uriToGenericFile(this.context, uri, FILE_TYPE.FOLDER, intent.getFlags());
        if (file != null) {
          genericFiles.add(file);
        }
      }
      // A later read of this intent finds an empty list and returns no files.
      intent.putParcelableArrayListExtra("android.intent.extra.STREAM", new ArrayList());
    }
    return genericFiles;
  }


}
