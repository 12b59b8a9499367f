/*
 * Lists four app features, each with a fixed integer id from 0 to 3.
 */
package com.velvitra.stash.launch;

public enum Feature
{
    GALLERY(0),
    APPLOCK(1),
    FACIAL_RECOGNITION(2),
    RECOVER(3);

    private final int mId;

    Feature(int id)
    {
        mId = id;
    }

    public int getId()
    {
        return mId;
    }
}
