// Stand-in for Firebase Storage (com.google.firebase.storage.StorageReference): a path in the
// local-folder bucket; transfers run on the storage's worker thread.
package com.google.firebase.storage;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    @NonNull
    public StorageReference child(@NonNull String pathString) {
        String clean = pathString.replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new StorageReference(storage, path.isEmpty() ? clean : path + "/" + clean);
    }

    @NonNull
    public String getPath() {
        return "/" + path;
    }

    @NonNull
    public String getName() {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? path : path.substring(slash + 1);
    }

    private File blob() throws StorageException {
        File file = new File(storage.root, path);
        try {
            String base = storage.root.getCanonicalPath() + File.separator;
            if (path.isEmpty() || !file.getCanonicalPath().startsWith(base)) {
                throw new StorageException(StorageException.ERROR_INVALID_CHECKSUM, "Invalid path: " + path);
            }
        } catch (IOException e) {
            throw new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage());
        }
        return file;
    }

    @NonNull
    public UploadTask putFile(@NonNull Uri uri) {
        return upload(() -> new FileInputStream(new File(uri.getPath())));
    }

    @NonNull
    public UploadTask putStream(@NonNull InputStream stream) {
        return upload(() -> stream);
    }

    @NonNull
    public UploadTask putBytes(@NonNull byte[] bytes) {
        return upload(() -> new ByteArrayInputStream(bytes));
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    private UploadTask upload(Source source) {
        UploadTask task = new UploadTask();
        storage.executor.execute(() -> {
            try (InputStream in = source.open()) {
                File file = blob();
                file.getParentFile().mkdirs();
                File tmp = new File(file.getPath() + ".part");
                long total;
                try (OutputStream out = new FileOutputStream(tmp)) {
                    total = copy(in, out);
                }
                if (!tmp.renameTo(file)) throw new IOException("Cannot store " + path);
                task.source.setResult(task.new TaskSnapshot(total, this));
            } catch (StorageException e) {
                task.source.setException(e);
            } catch (IOException e) {
                task.source.setException(new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage()));
            }
        });
        return task;
    }

    @NonNull
    public FileDownloadTask getFile(@NonNull File destinationFile) {
        FileDownloadTask task = new FileDownloadTask();
        storage.executor.execute(() -> {
            try {
                File file = blob();
                if (!file.isFile()) throw new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.");
                long total;
                try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(destinationFile)) {
                    total = copy(in, out);
                }
                task.source.setResult(task.new TaskSnapshot(total));
            } catch (StorageException e) {
                task.source.setException(e);
            } catch (IOException e) {
                task.source.setException(new StorageException(StorageException.ERROR_UNKNOWN, e.getMessage()));
            }
        });
        return task;
    }

    @NonNull
    public com.google.android.gms.tasks.Task<Void> delete() {
        com.google.android.gms.tasks.TaskCompletionSource<Void> source = new com.google.android.gms.tasks.TaskCompletionSource<>();
        storage.executor.execute(() -> {
            try {
                File file = blob();
                if (!file.isFile()) throw new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.");
                if (!file.delete()) throw new StorageException(StorageException.ERROR_UNKNOWN, "Cannot delete " + path);
                source.setResult(null);
            } catch (StorageException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
