package unnamed;

import android.util.Pair;

import com.velvitra.stash.share.data.SharedFolderMetadata;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;

/**
 * The local side of one shared folder: its metadata and every member's item list, kept under
 * <base>/<bucket>/<member id>, one file per member, encrypted with the folder's key (AES-CBC,
 * key = SHA-256 of the folder key, random IV in front). Parts and thumbnails go up encrypted
 * with the same key.
 */
public class SharedFolderStorage3 {
    private final String ownerId;
    private final String basePath;
    private final SharedFolderMetadata metadata;
    private final SharedFolder folder;

    public SharedFolderStorage3(String ownerId, String basePath, SharedFolderMetadata metadata) {
        this.ownerId = ownerId;
        this.basePath = basePath;
        this.metadata = metadata;
        this.folder = new SharedFolder(metadata);
        reload();
    }

    public SharedFolder getSharedFolder() {
        return folder;
    }

    public SharedFolderMetadata getMetadata() {
        return metadata;
    }

    private File folderDir() {
        return new File(basePath, metadata.getBucketId());
    }

    private File memberFile(String memberId) {
        return new File(folderDir(), memberId);
    }

    /**
     * Reads every member's item list from disk; an unreadable list is skipped.
     */
    public void reload() {
        File[] files = folderDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            try {
                Pair<String, byte[]> plain = readEncryptedFile(file);
                if (plain == null) {
                    continue;
                }
                JSONArray array = new JSONArray(new String(plain.second, StandardCharsets.UTF_8));
                Map<String, SharedFileItem> items = new LinkedHashMap<>();
                for (int i = 0; i < array.length(); i++) {
                    SharedFileItem item = SharedFileItem.fromJson(array.getJSONObject(i));
                    items.put(item.getUniqueKey(), item);
                }
                folder.putFiles(file.getName(), items);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes this user's item list, encrypted.
     */
    public void saveItems() {
        try {
            JSONArray array = new JSONArray();
            for (SharedFileItem item : folder.ownFiles(ownerId).values()) {
                array.put(item.toJson());
            }
            byte[] encrypted = encrypt(array.toString().getBytes(StandardCharsets.UTF_8));
            File file = memberFile(ownerId);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(encrypted);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds this user's item; false when an item with its key is already there.
     */
    public boolean addItem(SharedFileItem item) {
        Map<String, SharedFileItem> own = folder.ownFiles(ownerId);
        if (own.containsKey(item.getUniqueKey())) {
            return false;
        }
        own.put(item.getUniqueKey(), item);
        return true;
    }

    public boolean removeItem(SharedFileItem item) {
        return folder.ownFiles(ownerId).remove(item.getUniqueKey()) != null;
    }

    /**
     * Forgets a member who left: its item list and list file go.
     */
    public void deleteFolder(String memberId) {
        folder.removeOwner(memberId);
        memberFile(memberId).delete();
    }

    public void setMembers(List<String> members) {
        metadata.setParticipants(members);
    }

    public FileInputStream openItemStream() throws FileNotFoundException {
        return new FileInputStream(memberFile(ownerId));
    }

    public List<Pair<String, byte[]>> encryptPairs(List<Pair<String, byte[]>> pairs) throws Exception {
        List<Pair<String, byte[]>> result = new ArrayList<>();
        for (Pair<String, byte[]> pair : pairs) {
            result.add(encryptPair(pair));
        }
        return result;
    }

    public Pair<String, byte[]> encryptPair(Pair<String, byte[]> pair) throws Exception {
        return new Pair<>(pair.first, encrypt(pair.second));
    }

    /**
     * The file's name and its decrypted bytes, or null when it cannot be read or decrypted.
     */
    public Pair<String, byte[]> readEncryptedFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                data.write(buffer, 0, n);
            }
            return new Pair<>(file.getName(), decrypt(data.toByteArray()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(metadata.getEncryptionKey().getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }

    private byte[] encrypt(byte[] plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain);
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return out;
    }

    private byte[] decrypt(byte[] data) throws Exception {
        if (data.length < 16) {
            throw new IOException("Not an encrypted file");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }
}
