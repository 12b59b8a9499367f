/*
 * Wraps the Google Drive Android API to look up, create, delete, download and upload files,
 * blocking the calling thread on each pending result with await. Lookups go through
 * findDriveIdWithFallback, which tries a stored resource id and falls back to a title search in
 * findDriveId. getOrCreateVaultId, deleteFile and downloadFile build on that lookup, and
 * uploadFile first calls deleteFile by name to replace an older copy. Every method except the two
 * lookups checks network connectivity before calling Drive. Failures surface as the nested
 * unchecked GoogleDriveException subclasses.
 */
package com.velvitra.stash.cloud.managers.googledrive;

import android.text.TextUtils;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.query.Query;
import com.velvitra.stash.StashApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.SearchableField;
import unnamed.ErrorReporter;
import unnamed.StashUtils;

public class GoogleDriveAPI {
    /**
     * Title used both to search for the vault folder and to create it, so lookup and creation
     * always agree on the name.
     */
    private final String vaultFolderName = "dfndr-vault";
    /**
     * Drive entry point used for queries, id fetches, new contents, the root folder and sync
     * requests.
     */
    private final DriveApi driveClient;

    public GoogleDriveAPI(DriveApi driveClient) {
        this.driveClient = driveClient;
    }

    /**
     * Searches by exact title among non-trashed files and returns the first match, or null when
     * nothing matches; with several same-titled files, only the one at index 0 is returned.
     */
    public DriveId findDriveId(GoogleApiClient client, String resourceId) throws GoogleDriveException {
        Query query = new Query.Builder()
                .addFilter(Filters.and(
                        Filters.eq(SearchableField.TITLE, resourceId),
                        Filters.eq(SearchableField.TRASHED, false)
                )).build();

        DriveApi.MetadataBufferResult searchResult = this.driveClient.query(client, query).await();

        // Status code 4 is reported separately as SignInRequiredException, before the generic
        // failure branch below.
        if (searchResult.getStatus().getStatusCode() == 4) {
            throw new SignInRequiredException();
        }
        
        if (!searchResult.getStatus().isSuccess()) {
            // The searched name and the Drive status are logged before the failure is turned into
            // FetchDriveIdException.
            ErrorReporter.log("File name -> " + resourceId);
            ErrorReporter.log(searchResult.getStatus().getStatusCode() + " " + searchResult.getStatus().getStatusMessage());
            throw new FetchDriveIdException();
        }

        MetadataBuffer metadatas = searchResult.getMetadataBuffer();
        DriveId driveId = null;
        if (metadatas.getCount() > 0) {
            driveId = metadatas.get(0).getDriveId();
        }
        // The buffer is released once the id has been read from it, including when it is empty.
        metadatas.release();

        return driveId;
    }

    /**
     * An empty or null resourceId goes straight to the title search. Otherwise the resource id is
     * resolved with fetchDriveId, and only if that fails and a fallback name is given is the title
     * searched instead.
     */
    public DriveId findDriveIdWithFallback(GoogleApiClient client, String resourceId, String fallbackName) {
        if (TextUtils.isEmpty(resourceId)) return findDriveId(client, fallbackName);

        DriveApi.DriveIdResult searchResult = this.driveClient.fetchDriveId(client, resourceId).await();

        if (!searchResult.getStatus().isSuccess()) {
            if (fallbackName != null) {
                return findDriveId(client, fallbackName);
            }
        }

        return searchResult.getDriveId();
    }

    public DriveId getOrCreateVaultId(GoogleApiClient client, String resourceId) throws FetchDriveIdException, OperationErrorException, NetworkErrorException {
        if (!StashUtils.isNetworkConnected(StashApplication.getAppContext())) {
            throw new NetworkErrorException();
        }

        // The stored id is tried first and the fixed folder name second, so an existing vault is
        // reused rather than duplicated.
        DriveId driveId = findDriveIdWithFallback(client, resourceId, vaultFolderName);
        if (driveId == null) {
            MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                    .setTitle(vaultFolderName)
                    .build();

            // The new folder is created under the Drive root with only a title set.
            DriveFolder.DriveFolderResult createFolderResult =
                    this.driveClient.getRootFolder(client).createFolder(client, metadataChangeSet).await();

            if (!createFolderResult.getStatus().isSuccess()) {
                throw new OperationErrorException();
            }

            // The folder's id is taken from a fresh title search after a sync rather than from the
            // create result, so a failed sync stops here with FetchDriveIdException.
            Status syncResult = this.driveClient.requestSync(client).await();
            if (!syncResult.isSuccess()) {
                throw new FetchDriveIdException();
            }

            driveId = findDriveId(client, vaultFolderName);
        }

        return driveId;
    }

    public void deleteFile(GoogleApiClient client, String resourceId, String fileName) throws OperationErrorException, FetchDriveIdException, NetworkErrorException {
        if (!StashUtils.isNetworkConnected(StashApplication.getAppContext())) {
            throw new NetworkErrorException();
        }

        // A null driveId after the lookup means neither the resource id nor the name matched,
        // which callers see as FetchDriveIdException.
        DriveId driveId = findDriveIdWithFallback(client, resourceId, fileName);
        if (driveId == null) {
            throw new FetchDriveIdException();
        }

        Status status = driveId.asDriveFile().delete(client).await();
        if (!status.isSuccess()) {
            throw new OperationErrorException();
        }
    }

    /**
     * Resolves the file by resourceId, or by the local file's name, and streams its contents into
     * that local file.
     */
    public DriveId downloadFile(GoogleApiClient client, String resourceId, File file) throws IOException, FetchDriveIdException, NetworkErrorException {
        if (!StashUtils.isNetworkConnected(StashApplication.getAppContext())) {
            throw new NetworkErrorException();
        }

        DriveId driveId = findDriveIdWithFallback(client, resourceId, file.getName());
        if (driveId == null) {
            throw new FetchDriveIdException();
        }

        DriveFile driveFile = driveId.asDriveFile();

        // read-only open mode
        DriveApi.DriveContentsResult contentsResult =
                driveFile.open(client,
                        DriveFile.MODE_READ_ONLY, null).await();

        if (!contentsResult.getStatus().isSuccess()) {
            throw new OperationErrorException();
        }

        DriveContents driveContents = contentsResult.getDriveContents();

        InputStream inputStream = driveContents.getInputStream();
        // Data is written to a sibling file with a ".download" suffix and only renamed onto the
        // target after the whole copy succeeds, so a failed read or write never leaves a partial
        // target; for example, photo.jpg is first written as photo.jpg.download.
        File tempFile = new File(file.getPath() + ".download");
        try (OutputStream outputStream = new FileOutputStream(tempFile)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            outputStream.flush();
        } catch (Exception exception) {
            // Any failure while copying deletes the partial temp file and is reported as
            // OperationErrorException.
            tempFile.delete();
            throw new OperationErrorException();
        }
        // If the rename fails, the temp file is removed so no stray ".download" files are left
        // behind.
        if (!tempFile.renameTo(file)) {
            tempFile.delete();
            throw new OperationErrorException();
        }

        // The read-only contents are discarded after the copy, since nothing is written back.
        driveContents.discard(client);
        // the id is only returned when it was looked up by name
        return resourceId == null ? driveId : null;
    }

    /**
     * Replaces any same-named file in Drive, then returns the id of the new file from the create
     * result.
     */
    public DriveId uploadFile(GoogleApiClient client, DriveId folderId, String resourceId, File file) throws IOException, NewDriveContentsException, OperationErrorException, NetworkErrorException {
        if (!StashUtils.isNetworkConnected(StashApplication.getAppContext())) {
            throw new NetworkErrorException();
        }

        // remove an existing file with the same name before uploading
        try {
            // A null resourceId makes the lookup search by the file's name; when nothing matches,
            // deleteFile throws FetchDriveIdException, which is ignored so a first upload proceeds
            // normally.
            deleteFile(client, null, file.getName());
        } catch (GoogleDriveAPI.FetchDriveIdException ignored) {
        }

        DriveApi.DriveContentsResult contentsResult = this.driveClient.newDriveContents(client).await();

        if (!contentsResult.getStatus().isSuccess()) {
            throw new NewDriveContentsException();
        }

        DriveContents driveContents = contentsResult.getDriveContents();

        OutputStream outputStream = driveContents.getOutputStream();
        // The local file is copied in 8 KB chunks into the new Drive contents before any metadata
        // is attached.
        InputStream inputStream = new FileInputStream(file);

        byte[] buffer = new byte[8192];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
        inputStream.close();
        outputStream.close();

        // The uploaded file keeps the local file name as its Drive title, which is what later
        // name-based lookups and the delete above rely on, and it is marked as starred.
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(file.getName())
                .setStarred(true)
                .build();

        // Creation happens in the given folder, so folderId must already refer to a folder, for
        // example one returned by getOrCreateVaultId.
        DriveFolder.DriveFileResult createFileResult = folderId.asDriveFolder()
                .createFile(client, changeSet, driveContents).await();

        if (!createFileResult.getStatus().isSuccess()) {
            throw new OperationErrorException();
        }

        return createFileResult.getDriveFile().getDriveId();
    }

    /**
     * Being unchecked, these exceptions can propagate from methods that do not declare them. As
     * inner classes, they are created from within a GoogleDriveAPI instance.
     */
    class GoogleDriveException extends RuntimeException {
        GoogleDriveException(String message) {
            super(message);
        }
    }

    /**
     * FetchDriveIdException, NewDriveContentsException, OperationErrorException and
     * NetworkErrorException all carry the same message, so only the exception type tells the
     * failures apart.
     */
    public class FetchDriveIdException extends GoogleDriveException {
        FetchDriveIdException() {
            super("Error retrieving file from drive");
        }
    }

    public class NewDriveContentsException extends GoogleDriveException {
        NewDriveContentsException() {
            super("Error retrieving file from drive");
        }
    }

    public class OperationErrorException extends GoogleDriveException {
        OperationErrorException() {
            super("Error retrieving file from drive");
        }
    }

    public class NetworkErrorException extends GoogleDriveException {
        NetworkErrorException() {
            super("Error retrieving file from drive");
        }
    }

    /**
     * Carries an empty message; callers distinguish it by type.
     */
    public class SignInRequiredException extends GoogleDriveException {
        SignInRequiredException() {
            super("");
        }
    }
}
