/*
 * Abstract file contract that lets gallery code inspect, read and delete either a plain file or a
 * storage document the same way, and pass either through a Parcel.
 */
package com.velvitra.stash.gallery.core;

import android.os.Parcelable;

import java.io.InputStream;
import java.io.Serializable;

public abstract class GenericFile implements Parcelable, Serializable {
    public abstract String getName();
    public abstract long length();
    public abstract boolean isDirectory();
    public abstract boolean exists();
    public abstract InputStream openInputStream();
    public abstract String getAbsolutePath();
    public abstract long lastModified();
    public abstract boolean delete();
    public abstract boolean isTempFile();
}
