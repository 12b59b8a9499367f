/*
 * Keeps per-device A/B test state in a file in the app's files directory. It stores a random
 * bucket number from 1 to 100 for each test name and the last variant name recorded for each test.
 * load reads the file, or starts empty when the file is absent or unreadable. The getters and
 * setters change the maps in memory and set a dirty flag. save writes the file back only when
 * something changed. A static lock stops concurrent load and save calls from touching the file at
 * the same time.
 */
package com.velvitra.updatemanager;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import unnamed.FileUtils;

public class AbTestData implements Externalizable {
    private static final String TAG = "AbTestData";
    /**
     * Static, so it serializes file access across every instance, not just within one.
     */
    private static final Object LOCK = new Object();
    private HashMap<String, Integer> mDistributionNumbers = new HashMap<>();
    private HashMap<String, String> mVariantNames = new HashMap<>();
    /**
     * Transient and false after load, so a freshly loaded object is never rewritten until it
     * changes.
     */
    private transient boolean dirty = false;
    private transient Random random;

    public AbTestData() {
        this.random = new SecureRandom();
    }

    public AbTestData(Random random) {
        this.random = random;
    }

    public static AbTestData load(Context context) {
        // Throws when called on the main thread, because the file read is blocking I/O. save has
        // no such check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Do not call this method on the main thread.");
        }
        synchronized (LOCK) {
            File storageFile = getStorageFile(context);
            if (!storageFile.exists()) {
                return new AbTestData();
            }
            ObjectInputStream objectInputStream = null;
            try {
                objectInputStream = new ObjectInputStream(new FileInputStream(storageFile));
                AbTestData data = new AbTestData();
                data.readExternal(objectInputStream);
                return data;
            } catch (Exception e) {
                Log.e(TAG, "", e);
                return new AbTestData();
            } finally {
                FileUtils.closeQuietly(objectInputStream);
            }
        }
    }

    public static Map<String, String> getAbTestVariants(Context context) {
        // Loads from disk on each call and returns a copy, so callers cannot change the loaded
        // maps.
        return new HashMap(load(context).mVariantNames);
    }

    private static File getStorageFile(Context context) {
        return new File(context.getFilesDir(), "abtestdata.data");
    }

    public int getDistributionNumber(String testName) {
        Integer num = this.mDistributionNumbers.get(testName);
        if (num == null) {
            // nextInt(100) yields 0 to 99, shifted to 1 to 100. For example, a draw of 0 gives 1
            // and a draw of 99 gives 100. The number stays fixed for that test once it is saved.
            num = Integer.valueOf(this.random.nextInt(100) + 1);
            this.mDistributionNumbers.put(testName, num);
            this.dirty = true;
        }
        return num.intValue();
    }

    public void setVariantName(String testName, String variantName) {
        // TextUtils.equals treats two nulls as equal, so setting an unchanged name, null included,
        // does not mark the data dirty.
        if (!TextUtils.equals(this.mVariantNames.get(testName), variantName)) {
            this.mVariantNames.put(testName, variantName);
            this.dirty = true;
        }
    }

    public void save(Context context) {
        if (this.dirty) {
            synchronized (LOCK) {
                ObjectOutputStream objectOutputStream = null;
                try {
                    objectOutputStream = new ObjectOutputStream(new FileOutputStream(getStorageFile(context)));
                    writeExternal(objectOutputStream);
                    // Cleared only after a successful write, so a failed save leaves the data
                    // dirty and the next save tries again.
                    this.dirty = false;
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                } finally {
                    FileUtils.closeQuietly(objectOutputStream);
                }
            }
        }
    }

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        // The format marker written by writeExternal is read and discarded. The two maps must be
        // read in the same order they were written.
        objectInput.readInt();
        this.mDistributionNumbers = (HashMap) objectInput.readObject();
        this.mVariantNames = (HashMap) objectInput.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        objectOutput.writeInt(1);
        objectOutput.writeObject(this.mDistributionNumbers);
        objectOutput.writeObject(this.mVariantNames);
    }
}
