// Stand-in for Firebase Storage (com.google.firebase.storage.UploadTask).
package com.google.firebase.storage;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask() {
    }

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final StorageReference reference;

        TaskSnapshot(long bytesTransferred, StorageReference reference) {
            this.bytesTransferred = bytesTransferred;
            this.reference = reference;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public StorageReference getStorage() {
            return reference;
        }
    }
}
