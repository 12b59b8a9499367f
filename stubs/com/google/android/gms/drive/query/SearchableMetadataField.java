// Stand-in for Google Play services Drive (com.google.android.gms:play-services-drive), which no registry serves: a field a query can test.

package com.google.android.gms.drive.query;

public final class SearchableMetadataField<T> {
    private final String name;

    SearchableMetadataField(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
