/*
 * Wraps a java.io.File as a GenericFile, passing every query, stream and delete straight to that
 * File. Only the absolute path goes into a Parcel, so a copy rebuilt from a Parcel always reports
 * isTempFile as false.
 */
package com.velvitra.stash.gallery.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class GenericCommonFile extends GenericFile {

    private static final long serialVersionUID = 1L;
    private File mFile;
    private boolean mIsTempFile = false;

    /**
     * Reads the single path string that writeToParcel writes; the two must stay in step.
     */
    public GenericCommonFile(Parcel parcel) {
        super();
        mFile = new File(parcel.readString());
    }

    /**
     * @param filePath path of the wrapped file
     */
    public GenericCommonFile(String filePath) {
        super();
        mFile = new File(filePath);
    }

    @Override
    public String getName() {
        return mFile.getName();
    }

    @Override
    public long length() {
        return mFile.length();
    }

    @Override
    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    @Override
    public boolean exists() {
        return mFile.exists();
    }

    /**
     * A missing or unreadable file prints the stack trace and returns null, so callers must check
     * for null and close any stream they get.
     */
    @Override
    public InputStream openInputStream() {
        try {
            return new FileInputStream(mFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getAbsolutePath() {
        return mFile.getAbsolutePath();
    }

    @Override
    public long lastModified() {
        return mFile.lastModified();
    }

    @Override
    public boolean delete() {
        return mFile.delete();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFile.getAbsolutePath());
    }

    @Override
    public boolean isTempFile() {
        return mIsTempFile;
    }

    /**
     * Setter for the temp flag. The flag is not parcelled and is lost when the object crosses a
     * Parcel.
     */
    public void isTempFile(boolean isTemp) {
        mIsTempFile = isTemp;
    }

    public static final Parcelable.Creator<GenericCommonFile> CREATOR = new Parcelable.Creator<GenericCommonFile>() {

        @Override
        public GenericCommonFile[] newArray(int size) {
            return new GenericCommonFile[size];
        }

        @Override
        public GenericCommonFile createFromParcel(Parcel source) {
            return new GenericCommonFile(source);
        }
    };
}
