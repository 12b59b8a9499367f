// Stand-in for Google Play services Drive (com.google.android.gms:play-services-drive), which no registry serves: the contents of a Drive file
// being read or written, kept in memory.

package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();
    private boolean discarded;

    public InputStream getInputStream() {
        return new ByteArrayInputStream(data.toByteArray());
    }

    public OutputStream getOutputStream() {
        return data;
    }

    public void discard(GoogleApiClient client) {
        discarded = true;
        data.reset();
    }
}
