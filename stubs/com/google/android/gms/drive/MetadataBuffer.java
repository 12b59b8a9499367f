// Stand-in for Google Play services Drive (com.google.android.gms:play-services-drive), which no registry serves: the metadata a query found.

package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.List;

public class MetadataBuffer {
    private final List<Metadata> items = new ArrayList<>();
    private boolean released;

    public int getCount() {
        return released ? 0 : items.size();
    }

    public Metadata get(int index) {
        if (released) throw new IllegalStateException("Buffer is released");
        return items.get(index);
    }

    public void release() {
        released = true;
        items.clear();
    }
}
