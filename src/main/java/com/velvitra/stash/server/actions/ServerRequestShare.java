/*
 * Wraps the shared-folder server calls: each static method builds an anonymous ServerRequest named
 * after one Share action, whose onPrepare adds that call's parameters and whose onSuccess and
 * onError turn the raw response string into a typed callback, then hands the request to the queue
 * singleton. Where a reply is parsed with org.json, a parse failure goes down the same error path
 * as a failed request, so callers handle a single error outcome per call.
 */
package com.velvitra.stash.server.actions;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.velvitra.stash.share.data.SharedFolderChange;
import com.velvitra.stash.share.data.SharedFolderMetadata;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PermissionListener;
import unnamed.ServerRequest;
import unnamed.ServerRequestQueue;

/**
 * Static wrappers that each build one named server call, queue it on the shared ServerRequestQueue and
 * report back through a callback; every method returns at once and the result arrives later.
 */
public class ServerRequestShare {
    /**
     * Reports either the metadata parsed from the server's JSON object reply or a bare onError;
     * the callback is not told which step failed.
     */
    public static void createFolder(final String name, final CreateFolderCallback callback) {
        ServerRequest request = new ServerRequest("Share.createFolder") {
            @Override
            protected void onPrepare() {
                // The Object cast fixes which addParam overload the compiler picks for the name.
                addParam("name", (Object) name);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    SharedFolderMetadata newMetadata = SharedFolderMetadata.fromJson(new JSONObject(response));
                    // A null from fromJson is turned into a JSONException so it reaches the same
                    // catch, and onError, as malformed JSON.
                    if (newMetadata == null) {
                        throw new JSONException("Parser returned null");
                    }

                    callback.onSuccess(newMetadata);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    callback.onError();
                }
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                callback.onError();
            }
        };
        ServerRequestQueue.getInstance().enqueue(request);
    }

    /**
     * The reply body is ignored; reaching onSuccess at all is reported as success through the
     * PermissionListener.
     */
    public static void renameFolder(final int folderId, final String folderName, final PermissionListener listener) {
        ServerRequest request = new ServerRequest("Share.renameFolder") {
            @Override
            protected void onPrepare() {
                addParam("name", (Object) folderName);
                addParam("folderId", folderId);
            }

            @Override
            public void onSuccess(String response) {
                listener.onSuccess();
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                listener.onFailure();
            }
        };
        ServerRequestQueue.getInstance().enqueue(request);
    }
    
    /**
     * listener may be null, and both outcomes check for it; change must not be null, since its id
     * is read when onPrepare runs.
     */
    public static void notifyChanges(final int folderId, final SharedFolderChange change, @Nullable final PermissionListener listener) {
        ServerRequest request = new ServerRequest("Share.notifyChanges") {
            @Override
            protected void onPrepare() {
                addParam("type", change.getId());
                addParam("folderId", folderId);
            }

            @Override
            public void onSuccess(String response) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                if (listener != null) {
                    listener.onFailure();
                }
            }
        };
        ServerRequestQueue.getInstance().enqueue(request);
    }
    
    public static void createInvite(final int folderId, final CreateInviteCallback callback) {
        ServerRequest request = new ServerRequest("Share.createInvite") {
            @Override
            protected void onPrepare() {
                addParam("folderId", folderId);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    String code = obj.getString("inviteCode");
                    String link = obj.getString("inviteLink");

                    callback.onSuccess(code, link);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    callback.onError();
                }
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                callback.onError();
            }
        };
        ServerRequestQueue.getInstance().enqueue(request);
    }

    public static void useInvite(final String inviteCode, final UseInviteCallback callback) {
        ServerRequest request = new ServerRequest("Share.useInvite") {
            @Override
            protected void onPrepare() {
                addParam("inviteCode", (Object) inviteCode);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    // A refusal arrives as a normal reply carrying errorCode, which is checked
                    // before folderId; for example {"errorCode":2} maps to EXPIRED, while
                    // {"folderId":42} calls onSuccess(42).
                    if (obj.has("errorCode")) {
                        // fromId returns null for an id it does not know, such as 7, and that null
                        // is passed to onError unchanged.
                        INVITE_ERROR_CODE code = INVITE_ERROR_CODE.fromId(obj.getInt("errorCode"));
                        callback.onError(code);
                    } else {
                        int folderId = obj.getInt("folderId");
                        callback.onSuccess(folderId);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // Unparsable replies, and replies with neither key (getInt throws), are
                    // reported as UNKNOWN, the same as transport failures.
                    callback.onError(INVITE_ERROR_CODE.UNKNOWN);
                }
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                callback.onError(INVITE_ERROR_CODE.UNKNOWN);
            }
        };
        ServerRequestQueue.getInstance().enqueue(request);
    }

    /**
     * As in renameFolder, only whether the request succeeded matters; the reply body is not read.
     */
    public static void leaveFolder(final int folderId, final PermissionListener callback) {
        ServerRequest request = new ServerRequest("Share.leaveFolder") {
            @Override
            protected void onPrepare() {
                addParam("folderId", folderId);
            }

            @Override
            public void onSuccess(String response) {
                callback.onSuccess();
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                callback.onFailure();
            }
        };
        ServerRequestQueue.getInstance().enqueue(request);
    }

    /**
     * lastModified is sent as given; the reply must be a JSON array of folder objects.
     */
    public static void getFoldersList(final long lastModified, final GetFoldersCallback callback) {
        ServerRequest request = new ServerRequest("Share.getFoldersList") {
            @Override
            protected void onPrepare() {
                addParam("lastModified", lastModified);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    List<SharedFolderMetadata> list = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(response);
                    
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Entries that fromJson rejects with null are skipped rather than failing
                        // the call, unlike createFolder; an element that is not an object makes
                        // getJSONObject throw and the whole call fails. An empty array yields
                        // onSuccess with an empty list.
                        SharedFolderMetadata metadata = SharedFolderMetadata.fromJson(jsonArray.getJSONObject(i));
                        if (metadata != null) {
                            list.add(metadata);
                        }
                    }
                    
                    callback.onSuccess(list);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    callback.onError();
                }
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                callback.onError();
            }
        };
        ServerRequestQueue.getInstance().enqueue(request);
    }
    
    public interface CreateFolderCallback {
        void onSuccess(SharedFolderMetadata metadata);

        void onError();
    }

    public interface CreateInviteCallback {
        void onSuccess(@NonNull String inviteCode, @NonNull String inviteLink);

        void onError();
    }

    public interface UseInviteCallback {
        void onSuccess(int folderId);

        void onError(INVITE_ERROR_CODE errorCode);
    }
    
    public interface GetFoldersCallback {
        void onSuccess(List<SharedFolderMetadata> list);
        
        void onError();
    }

    /**
     * Invite refusal reasons keyed by the numeric id the server sends in errorCode; UNKNOWN (-1)
     * is also used locally for transport and parse failures.
     */
    public enum INVITE_ERROR_CODE {
        UNKNOWN(-1),
        
        INVALID(0),
        ALREADY_USED(1),
        EXPIRED(2),
        FULL_FOLDER(3);

        private int mId;

        INVITE_ERROR_CODE(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }

        /**
         * Linear scan over all constants; returns null, not UNKNOWN, when no id matches.
         */
        public static INVITE_ERROR_CODE fromId(int id) {
            for (INVITE_ERROR_CODE code : INVITE_ERROR_CODE.values()) {
                if (code.mId == id) {
                    return code;
                }
            }

            return null;
        }
    }
}
