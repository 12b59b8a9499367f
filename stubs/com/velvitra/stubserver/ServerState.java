// Part of the stand-in for the app's own backend (see StashServer): the users, their devices and
// sessions, profiles, cloud backup accounts, shared folders with their members and invites, and
// subscriptions, and the purchase reports of the purchase backend, kept in memory. Every answer is computed from this state. Subscriptions start
// unpaid: status free, no trial granted, no purchase validated; only a test's own call
// (addPlan, allowTrial, allowTrialToNewUsers, acceptPurchase, issueGoogleToken) changes that.
package com.velvitra.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ServerState {
    static final int STATUS_FREE = 0;
    static final int STATUS_TRIAL = 1;
    static final int STATUS_PAID = 2;
    /** Invite error codes of ServerRequestShare.INVITE_ERROR_CODE. */
    static final int INVITE_INVALID = 0;
    static final int INVITE_ALREADY_USED = 1;
    static final int INVITE_EXPIRED = 2;
    static final int INVITE_FULL_FOLDER = 3;
    static final long INVITE_LIFETIME_MS = 7L * 24 * 60 * 60 * 1000;
    static final int FOLDER_MAX_MEMBERS = 10;
    static final long DAY_MS = 24L * 60 * 60 * 1000;

    static final class Device {
        String uuid;
        String name;
        String pushToken;
    }

    static final class User {
        String id;
        String firebaseId;
        String email;
        String method;
        String language;
        String amazonId;
        String publicId;
        String nickname = "";
        final List<Device> devices = new ArrayList<>();
        final Map<String, JSONObject> backupAccounts = new LinkedHashMap<>();
        int status = STATUS_FREE;
        long trialUntil;
        boolean trialAllowed;
        boolean trialUsed;
        boolean payWallShown;
    }

    static final class Session {
        User user;
        String uuid;
        String key;
        String iv;
    }

    static final class Folder {
        int id;
        String bucketId;
        String name;
        String encryptionKey;
        String ownerPublicId;
        long lastModified;
        final List<String> participants = new ArrayList<>();
        final List<JSONObject> changes = new ArrayList<>();
    }

    static final class Invite {
        String code;
        int folderId;
        long created;
        String usedBy;
    }

    private final String baseUrl;
    private final Map<String, User> usersByFirebaseId = new HashMap<>();
    private final Map<String, User> usersByPublicId = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Integer, Folder> folders = new LinkedHashMap<>();
    private final Map<String, Invite> invites = new HashMap<>();
    private final Map<String, String> googleTokens = new HashMap<>();
    private final List<JSONObject> plans = new ArrayList<>();
    private final Set<String> acceptedPurchases = new HashSet<>();
    private final List<JSONObject> registeredPurchases = new ArrayList<>();
    private final Set<String> installs = new HashSet<>();
    private boolean trialForNewUsers;
    private int nextFolderId = 1;
    private long lastStamp;

    ServerState(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    // ---- a test's own calls ----

    /** Lists a plan in Subscription.getSubscriptionPlans, with the fields SubscriptionItem reads. */
    public synchronized void addPlan(String skuId, int planId, int groupId, int position, int trialDuration, int offerType) {
        try {
            plans.add(new JSONObject().put("skuId", skuId).put("planId", planId).put("groupId", groupId)
                    .put("position", position).put("trialDuration", trialDuration)
                    .put("offerType", offerType).put("status", 1));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the user with this server id start one trial. */
    public synchronized void allowTrial(String userId) {
        userById(userId).trialAllowed = true;
    }

    /** Lets each user registered from now on start one trial. */
    public synchronized void allowTrialToNewUsers() {
        trialForNewUsers = true;
    }

    /** Makes Subscription.validateSubscription accept the purchase with this token. */
    public synchronized void acceptPurchase(String purchaseToken) {
        acceptedPurchases.add(purchaseToken);
    }

    /** Makes Validator.getGoogleEmailByToken know this Google sign-in token. */
    public synchronized void issueGoogleToken(String token, String email) {
        googleTokens.put(token, email);
    }

    /**
     * Another user, on a device of their own: signs up, picks this nickname, shares a folder of their
     * own and makes an invite to it; returns the invite's link.
     */
    public synchronized String shareFolderOfOtherUser(String nickname, String folderName) {
        try {
            User other = newUser(Crypto.randomHex(14));
            other.nickname = nickname;
            Folder f = folders.get(new JSONObject(createFolder(other, folderName)).getInt("folderId"));
            return new JSONObject(createInvite(f)).getString("inviteLink");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The purchase reports the purchase backend has taken, in order. */
    public synchronized List<JSONObject> registeredPurchases() {
        return new ArrayList<>(registeredPurchases);
    }

    /** The installs (package/device id) install validation has been asked about. */
    public synchronized Set<String> installs() {
        return new HashSet<>(installs);
    }

    /** Records an install; true when it was not known yet. */
    synchronized boolean registerInstall(String install) {
        return installs.add(install);
    }

    synchronized void registerPurchase(JSONObject report) {
        registeredPurchases.add(report);
    }

    synchronized Session session(String token) {
        return sessions.get(token);
    }

    // ---- requests without a session ----

    synchronized String handlePlain(String action, JSONObject p) throws ApiError, JSONException {
        switch (action) {
            case "Login.register":
                return register(p);
            case "Device.getPreviousDevice":
                return previousDevice(p);
            case "Validator.getGoogleEmailByToken":
                return googleEmail(p);
            case "":
                throw new ApiError(ApiError.MISSING_PARAMS, "missing action");
            default:
                throw new ApiError(ApiError.INVALID_SESSION, action + " needs a session");
        }
    }

    private String register(JSONObject p) throws ApiError, JSONException {
        String firebaseId = required(p, "firebaseId");
        String uuid = required(p, "uuid");
        String publicKey = required(p, "publicKey");
        User user = usersByFirebaseId.get(firebaseId);
        if (user == null) {
            user = newUser(firebaseId);
        }
        user.email = p.optString("email", "").trim();
        user.method = p.optString("method", "");
        user.language = p.optString("language", "");

        Device device = new Device();
        device.uuid = uuid;
        device.name = p.optString("name", "");
        device.pushToken = p.optString("pushToken", "").trim();
        user.devices.removeIf(d -> d.uuid.equals(uuid));
        user.devices.add(device);

        Session session = new Session();
        session.user = user;
        session.uuid = uuid;
        session.iv = Crypto.randomHex(16);
        session.key = Crypto.hashPair(user.id, firebaseId);
        final User owner = user;
        sessions.values().removeIf(s -> s.user == owner && s.uuid.equals(uuid));
        sessions.put(Crypto.hashPair(firebaseId, uuid), session);

        String reply = new JSONObject().put("id", user.id).put("iv", session.iv)
                .put("amazonId", user.amazonId).put("publicId", user.publicId).toString();
        String encrypted = Crypto.rsaToClient(publicKey, reply);
        if (encrypted == null) {
            throw new ApiError(ApiError.MISSING_DATA, "publicKey is not a usable RSA key");
        }
        return encrypted;
    }

    private User newUser(String firebaseId) {
        User user = new User();
        user.id = Crypto.randomHex(16);
        user.firebaseId = firebaseId;
        user.amazonId = UUID.randomUUID().toString();
        user.trialAllowed = trialForNewUsers;
        do {
            user.publicId = Crypto.randomHex(4);
        } while (usersByPublicId.containsKey(user.publicId));
        usersByFirebaseId.put(firebaseId, user);
        usersByPublicId.put(user.publicId, user);
        return user;
    }

    /** The device this account registered last, or an empty object when there is none. */
    private String previousDevice(JSONObject p) throws ApiError, JSONException {
        User user = usersByFirebaseId.get(required(p, "firebaseId"));
        if (user == null || user.devices.isEmpty()) {
            return "{}";
        }
        Device last = user.devices.get(user.devices.size() - 1);
        return new JSONObject().put("uuid", last.uuid).put("name", last.name).toString();
    }

    /** The email of a known Google sign-in token, empty for an unknown one. */
    private String googleEmail(JSONObject p) throws ApiError, JSONException {
        String email = googleTokens.get(required(p, "token"));
        String encrypted = Crypto.rsaToClient(required(p, "publicKey"),
                new JSONObject().put("email", email == null ? "" : email).toString());
        if (encrypted == null) {
            throw new ApiError(ApiError.MISSING_DATA, "publicKey is not a usable RSA key");
        }
        return encrypted;
    }

    // ---- requests in a session ----

    synchronized String handleSession(Session s, String action, JSONObject p) throws ApiError, JSONException {
        User u = s.user;
        switch (action) {
            case "Login.handshake":
                return new JSONObject().put("id", u.id).put("amazonId", u.amazonId).put("publicId", u.publicId).toString();
            case "Login.getPublicId":
                return new JSONObject().put("publicId", u.publicId).toString();
            case "Profile.get": {
                User target = usersByPublicId.get(required(p, "targetId"));
                if (target == null) {
                    throw new ApiError(ApiError.MISSING_DATA, "no such profile");
                }
                return new JSONObject().put("nickname", target.nickname).toString();
            }
            case "Profile.changeNickname":
                u.nickname = required(p, "nickname");
                return new JSONObject().put("nickname", u.nickname).toString();
            case "CloudBackup.register":
                return registerBackup(u, p);
            case "CloudBackup.getAllBackupAccounts":
                return new JSONArray(u.backupAccounts.values()).toString();
            case "Share.createFolder":
                return createFolder(u, required(p, "name"));
            case "Share.getFoldersList":
                return foldersList(u, p.optLong("lastModified", 0));
            case "Share.renameFolder": {
                Folder f = memberFolder(u, p);
                f.name = required(p, "name");
                f.lastModified = stamp();
                return metadata(f).toString();
            }
            case "Share.leaveFolder": {
                Folder f = memberFolder(u, p);
                f.participants.remove(u.publicId);
                if (f.participants.isEmpty()) {
                    folders.remove(f.id);
                } else {
                    f.lastModified = stamp();
                }
                return new JSONObject().put("folderId", f.id).toString();
            }
            case "Share.notifyChanges": {
                Folder f = memberFolder(u, p);
                f.lastModified = stamp();
                f.changes.add(new JSONObject().put("type", p.getInt("type")).put("by", u.publicId).put("at", f.lastModified));
                return new JSONObject().put("folderId", f.id).put("lastModified", f.lastModified).toString();
            }
            case "Share.createInvite":
                return createInvite(memberFolder(u, p));
            case "Share.useInvite":
                return useInvite(u, required(p, "inviteCode"));
            case "Subscription.getSubscriptionPlans":
                return "com.velvitra.stash".equals(p.optString("packageName")) ? new JSONArray(plans).toString() : "[]";
            case "Subscription.validateSubscription":
                return validateSubscription(u, required(p, "subscriptionJSON"));
            case "Subscription.startTrial":
                return startTrial(u, required(p, "subscriptionId"));
            case "Subscription.getStatus":
                expireTrial(u);
                return new JSONObject().put("status", u.status).put("trialUntil", u.trialUntil)
                        .put("trialExpired", isTrialExpired(u)).put("payWall", isTrialExpired(u) && !u.payWallShown).toString();
            case "Subscription.setPayWallShown":
                u.payWallShown = true;
                return new JSONObject().put("payWall", false).toString();
            case "":
                throw new ApiError(ApiError.MISSING_PARAMS, "missing action");
            default:
                throw new ApiError(ApiError.MISSING_PARAMS, "unknown action " + action);
        }
    }

    private String registerBackup(User u, JSONObject p) throws ApiError, JSONException {
        String accountId = required(p, "accountId");
        int providerId = p.getInt("providerId");
        String key = providerId + "/" + accountId;
        JSONObject old = u.backupAccounts.get(key);
        JSONObject account = new JSONObject().put("providerId", providerId).put("accountId", accountId)
                .put("rootFolderId", p.optString("rootFolderId", "")).put("mapId", p.optString("mapId", ""))
                .put("providerKey", p.optString("providerKey", ""))
                .put("connectedTimestamp", old != null ? old.getLong("connectedTimestamp") : System.currentTimeMillis());
        u.backupAccounts.put(key, account);
        return account.toString();
    }

    private String createFolder(User u, String name) throws JSONException {
        Folder f = new Folder();
        f.id = nextFolderId++;
        f.bucketId = Crypto.randomHex(8);
        f.name = name;
        f.encryptionKey = Crypto.randomHex(32);
        f.ownerPublicId = u.publicId;
        f.participants.add(u.publicId);
        f.lastModified = stamp();
        folders.put(f.id, f);
        return metadata(f).toString();
    }

    /** The member's folders changed after lastModified. */
    private String foldersList(User u, long lastModified) throws JSONException {
        JSONArray list = new JSONArray();
        for (Folder f : folders.values()) {
            if (f.participants.contains(u.publicId) && f.lastModified > lastModified) {
                list.put(metadata(f));
            }
        }
        return list.toString();
    }

    private String createInvite(Folder f) throws JSONException {
        Invite invite = new Invite();
        do {
            invite.code = Crypto.randomHex(5);
        } while (invites.containsKey(invite.code));
        invite.folderId = f.id;
        invite.created = System.currentTimeMillis();
        invites.put(invite.code, invite);
        // The link the app opens: DynamicLink's shared folder invite, https://vault.share?code=CODE.
        return new JSONObject().put("inviteCode", invite.code).put("inviteLink", "https://vault.share?code=" + invite.code).toString();
    }

    /** Takes the code itself or an invite link ending in it (".../CODE" or "...?code=CODE"). */
    private String useInvite(User u, String codeOrLink) throws JSONException {
        String code = codeOrLink.substring(Math.max(codeOrLink.lastIndexOf('/'), codeOrLink.lastIndexOf('=')) + 1).trim().toUpperCase();
        Invite invite = invites.get(code);
        Folder f = invite == null ? null : folders.get(invite.folderId);
        int error = -1;
        if (f == null) {
            error = INVITE_INVALID;
        } else if (invite.usedBy != null) {
            error = INVITE_ALREADY_USED;
        } else if (System.currentTimeMillis() - invite.created > INVITE_LIFETIME_MS) {
            error = INVITE_EXPIRED;
        } else if (!f.participants.contains(u.publicId) && f.participants.size() >= FOLDER_MAX_MEMBERS) {
            error = INVITE_FULL_FOLDER;
        }
        if (error >= 0) {
            return new JSONObject().put("errorCode", error).toString();
        }
        invite.usedBy = u.publicId;
        if (!f.participants.contains(u.publicId)) {
            f.participants.add(u.publicId);
        }
        f.lastModified = stamp();
        return new JSONObject().put("folderId", f.id).toString();
    }

    private String validateSubscription(User u, String purchaseJson) throws JSONException {
        JSONObject purchase = new JSONObject(purchaseJson);
        if (acceptedPurchases.contains(purchase.optString("purchaseToken"))) {
            u.status = STATUS_PAID;
        }
        expireTrial(u);
        return new JSONObject().put("status", u.status).toString();
    }

    private String startTrial(User u, String subscriptionId) throws ApiError, JSONException {
        if (!u.trialAllowed || u.trialUsed || u.status != STATUS_FREE) {
            throw new ApiError(ApiError.DENIED, "no trial available");
        }
        int days = 0;
        for (JSONObject plan : plans) {
            if (plan.getString("skuId").equals(subscriptionId)) {
                days = plan.getInt("trialDuration");
            }
        }
        if (days <= 0) {
            throw new ApiError(ApiError.DENIED, "plan " + subscriptionId + " has no trial");
        }
        u.trialUsed = true;
        u.status = STATUS_TRIAL;
        u.trialUntil = System.currentTimeMillis() + days * DAY_MS;
        return new JSONObject().put("trialUntil", u.trialUntil).toString();
    }

    private void expireTrial(User u) {
        if (u.status == STATUS_TRIAL && System.currentTimeMillis() > u.trialUntil) {
            u.status = STATUS_FREE;
        }
    }

    private boolean isTrialExpired(User u) {
        return u.trialUsed && u.status == STATUS_FREE;
    }

    private Folder memberFolder(User u, JSONObject p) throws ApiError, JSONException {
        if (!p.has("folderId")) {
            throw new ApiError(ApiError.MISSING_PARAMS, "missing folderId");
        }
        Folder f = folders.get(p.getInt("folderId"));
        if (f == null) {
            throw new ApiError(ApiError.MISSING_DATA, "no such folder");
        }
        if (!f.participants.contains(u.publicId)) {
            throw new ApiError(ApiError.DENIED, "not a member of this folder");
        }
        return f;
    }

    private JSONObject metadata(Folder f) throws JSONException {
        return new JSONObject().put("folderId", f.id).put("bucketId", f.bucketId).put("name", f.name)
                .put("encryptionKey", f.encryptionKey).put("ownerPublicId", f.ownerPublicId)
                .put("lastModified", f.lastModified).put("participants", new JSONArray(f.participants))
                .put("status", 0);
    }

    private User userById(String userId) {
        for (User user : usersByFirebaseId.values()) {
            if (user.id.equals(userId)) {
                return user;
            }
        }
        throw new IllegalArgumentException("no user " + userId);
    }

    /** A modification time that always moves forward, so a change is never hidden by one in the same ms. */
    private long stamp() {
        lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
        return lastStamp;
    }

    private static String required(JSONObject p, String key) throws ApiError {
        String value = p.optString(key, "").trim();
        if (value.isEmpty()) {
            throw new ApiError(ApiError.MISSING_PARAMS, "missing " + key);
        }
        return value;
    }
}
